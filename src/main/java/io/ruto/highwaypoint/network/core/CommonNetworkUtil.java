/*
 * Static helpers that read device and network details from Android system services, plus constants
 * used when setting up requests. API_BASE_URL is read once from a system property when the class
 * loads, falling back to the built-in default. getWalletBaseUrlBuilder starts every URI from that
 * value. Several lookups return null or a fallback string when the detail is unavailable, instead
 * of failing.
 */
package io.ruto.highwaypoint.network.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import io.ruto.highwaypoint.utils.LogUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class CommonNetworkUtil {
    public static final int DEFAULT_MAX_RETRIES = 1;

    public static final String DEVICE_TYPE_TABLET = "tablet";
    public static final boolean DEBUG = false;
    public static final String PATH_WALLET_PREFIX = "v1";
    public static final String DEVICE_TYPE_PHONE = "MOB";
    public static final int DEFAULT_TIMEOUT_MS = 90000;
    public static final float DEFAULT_BACKOFF_MULT = (float) 0;
    public static final String NO_NETWORK = "NA";
    public static final String NETWORK_TYPE_WIFI = "WIFI";
    public static final String NETWORK_TYPE_MOBILE = "MOBILE";
    public static final boolean MOCK_LOCATION_FLAG = true;
    public static final boolean LEFT_RIGHT = false;
    public static final String TAG = "CommonNetworkUtil";

    /**
     * Not final, so reassigning it at runtime changes the base of every later
     * getWalletBaseUrlBuilder call.
     */
    public static String API_BASE_URL = System.getProperty("highwaypoint.api.base", "https://www.service.example/server/");
    public static final String API_BASE = "https://www.service.example/api/";


    public static String getDeviceImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId is called twice, once to test and once to return. The result is null when
        // the service reports no id.
        if (telephonyManager.getDeviceId() != null) {
            return telephonyManager.getDeviceId();
        }
        return null;
    }


    public static String getDeviceMsisdn(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The line number is read only when a non-empty SIM serial is present.
        if (!(telManager == null || telManager.getSimSerialNumber() == null || telManager.getSimSerialNumber().isEmpty())) {
            String msisdn_raw = telManager.getLine1Number();
            LogUtil.v(TAG, "msisdn_raw " + msisdn_raw);
            // Only numbers longer than three characters are returned: "123" gives null, "1234" is
            // returned.
            if (msisdn_raw != null && msisdn_raw.length() > 3) {
                return msisdn_raw;
            }
        }
        return null;
    }

    public static String getDeviceName(Context context) {
        // Checks Settings.System first, then Settings.Global. If both are null or empty, it falls
        // back to the fixed name below.
        String deviceName = Settings.System.getString(context.getContentResolver(), "device_name");
        if (deviceName == null || deviceName.isEmpty()) {
            deviceName = android.provider.Settings.Global.getString(context.getContentResolver(), "device_name");
        }
        if (deviceName == null || deviceName.isEmpty()) {
            return "SAMSUNG";
        }
        return deviceName;
    }

    public static final String getDeviceType(Context context) {
        // The screen's smallest width in dp decides the type: 600 returns "tablet", 411 returns
        // "MOB".
        if (context.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            return DEVICE_TYPE_TABLET;
        }
        return DEVICE_TYPE_PHONE;
    }

    public static String getIPv4Address() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            // Scans interfaces and their addresses in enumeration order and returns the first
            // non-loopback IPv4 address. It returns null if none is found or if anything throws,
            // for example when no interfaces are listed.
            while (en.hasMoreElements()) {
                Enumeration<InetAddress> enumIpAddr = en.nextElement().getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception :" + e.getMessage());
        }
        return null;
    }

    public static String getMacAddress(Context context) {
        WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        // Returns null when the Wi-Fi service has no connection info.
        if (wifiInfo != null) {
            return wifiInfo.getMacAddress();
        }
        return null;
    }

    public static String getNetworkType(Context context) {
        String networkType = NO_NETWORK;
        try {
            NetworkInfo netInfo = ((ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
                networkType = NO_NETWORK;
            } else {
                // 0 and 1 match ConnectivityManager.TYPE_MOBILE and TYPE_WIFI. Any other connected
                // type hits the default branch and keeps "NA".
                switch (netInfo.getType()) {
                    case 0:
                        networkType = NETWORK_TYPE_MOBILE;
                        break;
                    case 1:
                        networkType = NETWORK_TYPE_WIFI;
                        break;
                    default:
                        break;
                }
            }
            return networkType;
        } catch (Exception e) {
            // Any failure, including a missing connectivity service, is reported as no network.
            return NO_NETWORK;
        }
    }

    public static Uri.Builder getWalletBaseUrlBuilder() {
        // Callers append path segments and query parameters to the returned builder.
        return Uri.parse(API_BASE_URL).buildUpon();
    }
}
