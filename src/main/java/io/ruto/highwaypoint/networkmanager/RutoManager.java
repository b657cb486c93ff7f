/*
 * Builds and queues every backend call of the app on one Volley RequestQueue, held by a lazily
 * created singleton. Callers run initialize with a Context first. After that, each static request
 * method builds a typed request, adds it through getInstance and returns it so the caller can keep
 * or cancel it. Results reach the caller through the request's own success listener, and failures
 * reach it through the Volley ErrorListener. destroy stops the queue, and the next getInstance
 * rebuilds it from the context that initialize last stored.
 */
package io.ruto.highwaypoint.networkmanager;

import android.content.Context;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import io.ruto.highwaypoint.networkmanager.request.BaseRutoRequest;
import io.ruto.highwaypoint.networkmanager.request.CategoryListRequest;
import io.ruto.highwaypoint.networkmanager.request.LoginRequest;
import io.ruto.highwaypoint.networkmanager.request.LoginVerificationRequest;
import io.ruto.highwaypoint.networkmanager.request.NearByCustomPlacesListRequest;
import io.ruto.highwaypoint.networkmanager.request.NearByPlacesListRequest;
import io.ruto.highwaypoint.networkmanager.request.PlannedTripInfoRequest;
import io.ruto.highwaypoint.networkmanager.request.PlannedTripListRequest;
import io.ruto.highwaypoint.networkmanager.request.RegistrationRequest;
import io.ruto.highwaypoint.networkmanager.request.UpdateFcmTokenRequest;
import io.ruto.highwaypoint.networkmanager.request.WeatherRequest;
import io.ruto.highwaypoint.utils.ISessionExp;
import io.ruto.highwaypoint.utils.SettingsUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class RutoManager {

    /**
     * Read once at class load from the system property highwaypoint.api.base, with the given
     * default. The URL constants below are joined at the same moment, so assigning SERVER_URL
     * later leaves them unchanged.
     */
    public static String SERVER_URL = System.getProperty("highwaypoint.api.base", "https://www.trip-api.example/server/");

    //Login
    public static String URL_LOGIN_REQUEST = SERVER_URL + "user/otp-login";
    public static String URL_LOGIN_VERIFY = SERVER_URL + "user/otp-verify";

    //registerUser
    public static String URL_REGISTER = SERVER_URL + "user/otp-register";

    public static String URL_UPDATE_FCM_TOKEN = SERVER_URL + "master/token-register";

    /**
     * Every request method reaches this field only through getInstance, so requests always go to
     * the queue of the current instance.
     */
    public RequestQueue mRequestQueue;
    public static RutoManager sSingleTon;

    /**
     * Kept so getInstance can rebuild the manager after destroy. Each initialize call overwrites
     * it, even when the singleton already exists.
     */
    public static Context sContext;

    /**
     * Creates the Volley request queue for the given context
     *
     * @param context context used to create the request queue
     */
    public RutoManager(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);

    }

    /**
     * Must run before the first request, because getInstance builds the instance from sContext.
     * Only the first call, or the first call after destroy, creates a queue; later calls just
     * replace sContext.
     */
    public static void initialize(Context context) {
        sContext = context;

        if (sSingleTon == null) {
            synchronized (RutoManager.class) {
                if (sSingleTon == null) {
                    sSingleTon = new RutoManager(context);
                }
            }
        }
    }

    /**
     * Stops the old queue and clears the reference; requests still queued on it are never sent and
     * their listeners are not called.
     */
    public static void destroy() {
        if (sSingleTon != null) {
            synchronized (RutoManager.class) {
                if (sSingleTon != null) {
                    sSingleTon.mRequestQueue.stop();
                    sSingleTon = null;
                }
            }
        }
    }

    /**
     * Creates the instance on demand from sContext. A request made after destroy therefore gets a
     * fresh queue, while a call made before any initialize builds it from a null context.
     */
    public static RutoManager getInstance() {
        if (sSingleTon == null) {
            synchronized (RutoManager.class) {
                if (sSingleTon == null) {
                    sSingleTon = new RutoManager(sContext);
                }
            }
        }

        return sSingleTon;
    }



    /**
     * Sends the same LoginRequest, with the same fields and URL, as requestLogin, so the server
     * cannot tell a first OTP request from a resent one.
     */
    public static BaseRutoRequest regenerateOtp(String mobileNumber, String isRooted,
                                             LoginRequest.OnSuccessListener successListener,
                                             Response.ErrorListener errorListener) {
        LoginRequest request=new LoginRequest(URL_LOGIN_REQUEST,mobileNumber,isRooted,successListener,errorListener);
        getInstance().mRequestQueue.add(request);

        return request;
    }

    public static BaseRutoRequest requestLogin(String mobileNumber, final String isRooted,
                                            final LoginRequest.OnSuccessListener successListener,
                                            Response.ErrorListener errorListener) {

        LoginRequest request=new LoginRequest(URL_LOGIN_REQUEST,mobileNumber,isRooted,successListener,errorListener);
        getInstance().mRequestQueue.add(request);

        return request;
    }

    /**
     * The argument order differs from the LoginVerificationRequest constructor below. There,
     * mobileNumber comes before enteredOtp and mRegKey is last, so any edit must keep that
     * mapping.
     */
    public static BaseRutoRequest requestLoginVerification(String deviceName, String deviceManufacturer, String deviceCPU
            , String device, String devicePLatform, String deviceRAM, String deviceOsVersion, String deviceDisplaySize,
                                                                    String enteredOtp, String mRegKey, String mobileNumber,
                                                                    LoginVerificationRequest.OnSuccessListener successListener,
            Response.ErrorListener errorListener) {

        LoginVerificationRequest request=new LoginVerificationRequest(URL_LOGIN_VERIFY,deviceName,deviceManufacturer,deviceCPU,device,
                devicePLatform,deviceRAM,deviceOsVersion,deviceDisplaySize,
                mobileNumber,enteredOtp,successListener,errorListener,mRegKey);

        getInstance().mRequestQueue.add(request);

        return request;
    }

    public static BaseRutoRequest requestRegister(final String mobileNumber,
                                                      final String firstName,
                                                      final String lastName,
                                                      final String email,
                                                      final String referralCode,
                                                      RegistrationRequest.OnSuccessListener successListener,
                                                      Response.ErrorListener errorListener) {

        RegistrationRequest request=new RegistrationRequest(URL_REGISTER,mobileNumber,firstName,lastName,email,
                referralCode,successListener,errorListener);

        getInstance().mRequestQueue.add(request);

        return request;
    }

    /**
     * url is used exactly as given; the caller supplies the full trip-list endpoint.
     */
    public static BaseRutoRequest requestPlannedTripList(String url,
                                                                PlannedTripListRequest.OnSuccessListener successListener,
                                                                Response.ErrorListener errorListener) {
        PlannedTripListRequest request=new PlannedTripListRequest(url,successListener,errorListener);
        getInstance().mRequestQueue.add(request);

        return request;
    }

    public static BaseRutoRequest requestNearbyPlacesList(String url, List<NameValuePair> params,
                                                                  NearByPlacesListRequest.OnSuccessListener successListener,
                                                                  Response.ErrorListener errorListener) {

        if(null != params){
            // URLEncodedUtils form-encodes each pair and joins the pairs with '&'. For example,
            // lat=12.5 and name="a b" give url + "?lat=12.5&name=a+b". A null list leaves the URL
            // as passed.
            url += "?" + URLEncodedUtils.format(params, "utf-8");
        }
        NearByPlacesListRequest request=new NearByPlacesListRequest(url,successListener,errorListener);
        getInstance().mRequestQueue.add(request);

        return request;
    }

    public static BaseRutoRequest requestNearbyCustomPlacesList(String url, List<NameValuePair> params,
                                                                              ISessionExp sessionExp,
                                                                              NearByCustomPlacesListRequest.OnSuccessListener successListener,
                                                                              Response.ErrorListener errorListener) {

        // Builds the query the same way as requestNearbyPlacesList, and also passes sessionExp so
        // the request can report an expired session.
        if(null != params){
            url += "?" + URLEncodedUtils.format(params, "utf-8");
        }
        NearByCustomPlacesListRequest request=new NearByCustomPlacesListRequest(url,successListener,errorListener,sessionExp);
        getInstance().mRequestQueue.add(request);

        return request;
    }

    public static BaseRutoRequest requestPlannedTripDetail(String url,
                                                                  PlannedTripInfoRequest.OnSuccessListener successListener,
                                                                  Response.ErrorListener errorListener) {

        PlannedTripInfoRequest request=new PlannedTripInfoRequest(url,successListener,errorListener);
        getInstance().mRequestQueue.add(request);

        return request;
    }

    public static BaseRutoRequest requestCategoryList(CategoryListRequest.OnSuccessListener successListener,
                                                          ISessionExp sessionExp, Response.ErrorListener errorListener) {

        // The stored user id is appended directly to the category path, so id "42" gives
        // SettingsUtils.Categories + "42". With no stored id, the default "" leaves the bare path.
        String Id = SettingsUtils.getInstance().getValue("id", "");
        CategoryListRequest request = new CategoryListRequest(SettingsUtils.Categories + Id, successListener, errorListener, sessionExp);
        getInstance().mRequestQueue.add(request);

        return request;
    }

    public static BaseRutoRequest requestQuickCategoryList(CategoryListRequest.OnSuccessListener successListener,
                                                               ISessionExp sessionExp, Response.ErrorListener errorListener ) {

        String Id = SettingsUtils.getInstance().getValue("id", "");
        // Differs from requestCategoryList only in the quick-category path. Both build a
        // CategoryListRequest, so parsing and the listener callback are the same.
        CategoryListRequest request = new CategoryListRequest(SettingsUtils.QuickCategories + Id, successListener, errorListener,sessionExp);
        getInstance().mRequestQueue.add(request);

        return request;
    }

    public static BaseRutoRequest requestWeatherInfo(String city,
                                                    WeatherRequest.OnSuccessListener successListener,
                                                    Response.ErrorListener errorListener) {

        // The city is URL encoded before concatenation, so spaces or '&' in the name keep the
        // query intact.
        String cityName = System.getProperty("highwaypoint.weather.base", "https://api.openweathermap.org") + "/data/2.5/weather?q=" + Uri.encode(city) + "&APPID=YOUR_OPENWEATHERMAP_APPID";

        // The weather base address is read from the highwaypoint.weather.base system property on
        // every call, whereas SERVER_URL is fixed at class load.
        WeatherRequest request=new WeatherRequest(cityName, successListener, errorListener);
        getInstance().mRequestQueue.add(request);

        return request;
    }

    public static BaseRutoRequest updateFcmToken(String isreg, String token,
                                                        UpdateFcmTokenRequest.OnSuccessListener successListener,
                                                        Response.ErrorListener errorListener) {

        // isreg and token are passed unchanged to the request, together with the fixed
        // token-register URL.
        UpdateFcmTokenRequest request=new UpdateFcmTokenRequest(URL_UPDATE_FCM_TOKEN,isreg,token,successListener,errorListener);
        getInstance().mRequestQueue.add(request);

        return request;
    }
}
