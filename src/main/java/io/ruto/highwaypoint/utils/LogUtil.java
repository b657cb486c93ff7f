package io.ruto.highwaypoint.utils;

import android.util.Log;

import io.ruto.highwaypoint.network.core.CommonNetworkUtil;

/**
 * Wrapper around android.util.Log. Debug, info and verbose lines are written only while
 * Util.DEBUG is on; warnings and errors are always written.
 */
public class LogUtil {

    private static final boolean ENABLED = Util.DEBUG;

    /**
     * Guards the verbose dump of request bodies (CommonBodyParams), driven by the network debug flag.
     */
    public static boolean V_ENABLED = CommonNetworkUtil.DEBUG;

    public static void d(String tag, String msg) {
        if (ENABLED) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, Throwable tr) {
        if (ENABLED) {
            Log.d(tag, "", tr);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (ENABLED) {
            Log.d(tag, String.valueOf(msg), tr);
        }
    }

    public static void i(String tag, String msg) {
        if (ENABLED) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (ENABLED) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
