/*
 * Builds and queues the app's server calls through Volley. Each public request method first checks
 * the context and callback, then builds a URL from CommonNetworkUtil's base builder, a path
 * constant and any path segments. It then wraps the callback in a RutoVolleyListener, applies the
 * 90000/1/0.0F retry values, stamps the shared headers, optionally attaches a form body, and adds
 * the request to the queue from RequestManager. Input comes from the caller's Bundle or from the
 * SettingsUtils singleton, which also feeds setDefaultHeader. A true return only means the request
 * was queued, and the server's answer arrives later through the listener.
 */
package io.ruto.highwaypoint.network.core;

import shared.support.common.helpers.MessageBuilder;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import io.ruto.highwaypoint.utils.EncryptMD5;
import io.ruto.highwaypoint.utils.Feature;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SettingsUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Holds no instance fields, only static path constants, so one instance can issue any number of
 * requests and calls do not affect each other.
 */
public class RutoAPIRequester {
	/**
	 * Log tag for most failures here; updateToll logs under "final" instead, and several methods
	 * also log their built URI under their own method name.
	 */
	public static final String TAG = "RutoAPIRequester";

	/**
	 * Paths are relative to the base builder. Some end in a slash and some do not;
	 * Uri.Builder.appendEncodedPath adds a separator only when the current path lacks a trailing
	 * one, so "user/rewards/" plus "42" gives user/rewards/42 and "routes/distance" plus "7" gives
	 * routes/distance/7, each with a single slash.
	 */
	public static final String API_VERSION_CHECK = "master/user-version";
	public static final String API_REWARDS_POINTS = "user/rewards/";
	public static final String API_UPDATE_DOB = "user/edit-dob/";
	/**
	 * The three fb paths get no extra path segments; updateFacebookOTP, updateFacebookLogin and
	 * updateFacebookVerify send everything in a POST body.
	 */
	public static final String API_FB_OTP = "user/fb-otp";
	public static final String API_FB_LOGIN = "user/fb-login";
	public static final String API_FB_VERIFY = "user/fb-verify";
	public static final String API_UPDATE_PAYTM = "user/edit-paytm/";
	public static final String API_UPDATE_GENDER = "user/edit-gender/";
	public static final String API_UPDATE_NAME = "user/edit-profile/";

	public static final String API_UPDATE_USER_RATE = "master/rated/";
	/**
	 * Used by updateRouteDetails as a bare POST path; the route data travels in the body.
	 */
	public static final String API_UPDATE_ROUTE_DETAILS = "routes/search-route";
	public static final String API_USAGE_STATS = "master/welcome-screen/";
	public static final String API_ADD_RPOINT = "routes/save-rest-point/";
	public static final String API_REM_RPOINT = "routes/remove-rest-point/";
	/**
	 * Alert path used by getAlerts when Feature.WAYPOINTS_FOR_LINEDATA is off, followed by the
	 * route id.
	 */
	public static final String API_PATH_GET_ALERTS = "routes/alerts/";
	public static final String API_GET_WAY_PROMO = "routes/location-update/";
	/**
	 * Alert path used by getAlerts when Feature.WAYPOINTS_FOR_LINEDATA is on, followed by the
	 * stored user id and the toll waypoint ids.
	 */
	public static final String API_PATH_GET_ALERTS_FOR_WAYPOINTS = "routes/alerts-for-waypoints/";
	public static final String API_TERMS_POLICY = "master/settings";
	public static final String API_UPDATE_EMAIL = "user/otp-update-email/";
	public static final String API_OFFER_TERMS = "review/use-terms/";
	public static final String API_RATING_REVIEW = "review/review-submit/";
	public static final String API_SHOP_DETAILS = "master/shop/";
	public static final String API_TOLL_UPDATE = "review/toll/";
	public static final String API_TRIP_COMPLETE = "routes/complete/";
	public static final String API_GET_DISTANCE = "routes/distance";
	public static final String API_GET_WAY_POINTS_NON_BLOCKING = "routes/non-blocking/";
    /**
     * Both waypoint download paths below are posted to with no path segments; the route ids and
     * line data go in the body.
     */
    public static final String API_GET_WAY_POINTS_FOR_LINEDATA = "routes/waypoints-for-line-data-all";
    public static final String API_PATH_GET_WAY_POINTS_ASYNC = "routes/asynchronous";
	public static final String API_FUEL_PRICE = "master/fuel-price";
	public static final String API_GET_OFFERS = "master/offer/";

	/**
	 * Queues a GET to routes/save-rest-point/{route_id}/{user_id}/{shop_id}. It returns false
	 * without sending anything when context or resCb is null; userData may be null.
	 */
	public boolean addRestPoints(Context context, int what , ResponseCallback resCb, Bundle userData) {
		if(context == null || resCb == null) {
			LogUtil.e(TAG, "addRestPoints. Invalid context | cb | userData.");
			return false;
		}
		// When no bundle is given, each path segment is the literal "dummy" and the request is
		// still sent.
		String user_id = "dummy", route_id = "dummy", shop_id = "dummy";
		// Bundle.getString returns null for a missing key, so a bundle that lacks one of these
		// keys replaces the "dummy" value with null.
		if(userData != null){
			user_id = userData.getString("user_id");
			route_id = userData.getString("route_id");
			shop_id = userData.getString("shop_id");
		}

		// Segment order is route, user, shop; removeRestPoints uses the same path shape without
		// the user.
		String url = CommonNetworkUtil.getWalletBaseUrlBuilder()
				.appendEncodedPath(API_ADD_RPOINT)
				.appendEncodedPath(route_id)
				.appendEncodedPath(user_id)
				.appendEncodedPath(shop_id)
				.build()
				.toString();

		// The listener receives the request code what, the callback and the bundle, so those
		// values travel with the request to the response handler.
		RutoVolleyListener listener = new RutoVolleyListener( what, resCb, userData);

		RutoTextRequest grRequest = new RutoTextRequest(Request.Method.GET, url, listener);
		// These are the same three values the fb methods pass straight to Volley's
		// DefaultRetryPolicy: a 90000 ms timeout, 1 retry and a backoff multiplier of 0.
		MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
		// Headers are added after construction because setDefaultHeader reads the request's method
		// to decide on Content-Type.
		setDefaultHeader(context, grRequest);
		RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
		queue.add(grRequest);
		return true;
	}


	/**
	 * Queues a GET for route alerts, choosing one of two URL shapes by feature flag. It returns
	 * false without queuing if context or resCb is null, or if the feature branch lacks a user id
	 * or toll ids.
	 */
	public boolean getAlerts(Context context, int what , ResponseCallback resCb, Bundle userData) {
		if(context == null || resCb == null) {
			LogUtil.e(TAG, "getAlerts. Invalid context | cb | userData.");
			return false;
		}
		// route_id falls back to "dummy" with no bundle, while toll_waypointids stays null so that
		// the feature branch below rejects the call.
		String route_id = "dummy";
        String toll_waypointids = null;
		Uri.Builder waitUriBuilder;
		if(userData != null){
			route_id = userData.getString("route_id");
            // The two-argument getString returns the given default, here null, when the key is
            // absent.
            toll_waypointids = userData.getString("toll_waypointids",null);
		}
        // With the flag on, the user id comes from SettingsUtils rather than the bundle, and the
        // route id is ignored.
        if(Feature.isEnabled(Feature.WAYPOINTS_FOR_LINEDATA)) {
            String user_id = SettingsUtils.getInstance().getValue("id", "");
            // Both values must be non-null and non-empty. For example, a stored id "15" with no
            // toll_waypointids returns false before any request is built.
            if (user_id==null||user_id.isEmpty()||toll_waypointids==null||toll_waypointids.isEmpty()) {
                return false;
            }
            // With id "15" and toll ids "3,9" the path is routes/alerts-for-waypoints/15/3,9;
            // appendEncodedPath leaves the comma unescaped.
            waitUriBuilder = CommonNetworkUtil.getWalletBaseUrlBuilder()
                    .appendEncodedPath(API_PATH_GET_ALERTS_FOR_WAYPOINTS)
                    .appendEncodedPath(user_id)
                    .appendEncodedPath(toll_waypointids);
        } else {
            // Without the flag the URL is routes/alerts/{route_id}, e.g. routes/alerts/27 for
            // route "27".
            waitUriBuilder = CommonNetworkUtil.getWalletBaseUrlBuilder()
                .appendEncodedPath(API_PATH_GET_ALERTS)
                .appendEncodedPath(route_id);
        }
		String url = waitUriBuilder
				.build()
				.toString();

		RutoVolleyListener listener = new RutoVolleyListener( what, resCb, userData);

		RutoTextRequest grRequest = new RutoTextRequest(Request.Method.GET, url, listener);
		MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
		setDefaultHeader(context, grRequest);
		RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
		queue.add(grRequest);
		return true;
	}

	/**
	 * Queues a GET to routes/distance/{route_id}/{lat}/{lng} and reports to a
	 * RutoNetworkController instead of a ResponseCallback. Unlike the other methods, it logs a
	 * rejected call at debug level.
	 */
	public boolean getCurrentDistance(Context context, int what, RutoNetworkController nwCb, Bundle userData) {
		if(context == null || nwCb == null) {
			LogUtil.d(TAG, "getCurrentDistance. Invalid context | cb | userData");
			return false;
		}

		String route_id = "dummy";
		String lat = "dummy";
		String lng = "dummy";
		if(userData != null){
			route_id = userData.getString("route_id");
			lat = userData.getString("lat");
			lng = userData.getString("lng");
		}

		// Coordinates are placed in the path as given, so lat "12.97" and lng "77.59" give
		// routes/distance/{route}/12.97/77.59.
		String url = CommonNetworkUtil.getWalletBaseUrlBuilder()
				.appendEncodedPath(API_GET_DISTANCE)
				.appendEncodedPath(route_id)
				.appendEncodedPath(lat)
				.appendEncodedPath(lng)
				.build()
				.toString();

		RutoVolleyListener listener = new RutoVolleyListener( what, nwCb, userData);
		RutoTextRequest grRequest = new RutoTextRequest(Request.Method.GET, url, listener);
		MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
		setDefaultHeader(context, grRequest);
		RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
		queue.add(grRequest);

		return true;
	}
	/**
	 * Posts to master/fuel-price with user id and coordinates in the form body; no values are put
	 * in the path.
	 */
	public boolean getFuelPrice(Context context, int what, RutoNetworkController nwCb, Bundle userData) {

		if(context == null || nwCb == null) {
			LogUtil.e(TAG, "getFuelPrice. Invalid context | cb | userData.");
			return false;
		}
		// All three body values are "dummy" when no bundle is passed.
		String user_id = "dummy";
		String lat = "dummy";
		String lng = "dummy";

		if(userData != null){
			user_id =userData.getString("user_id");
			lat = userData.getString("lat");
			lng = userData.getString("lng");
		}

		String url = CommonNetworkUtil.getWalletBaseUrlBuilder()
				.appendEncodedPath(API_FUEL_PRICE)
				.build()
				.toString();

		RutoVolleyListener listener = new RutoVolleyListener( what, nwCb, userData);
		// POST means setDefaultHeader also adds the form-urlencoded Content-Type header.
		RutoTextRequest grRequest = new RutoTextRequest(Request.Method.POST, url, listener);
		MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
		setDefaultHeader(context, grRequest);
		// CommonBodyParams collects the key/value pairs that setBody attaches to the request.
		final CommonBodyParams values = new CommonBodyParams("UPDATE_FUEL");
		values.add("user_id", user_id);
		values.add("lat", lat);
		values.add("lng", lng);
		grRequest.setBody(values);


		RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
		queue.add(grRequest);

		return true;
	}


	/**
	 * Queues a GET to review/use-terms/{user_id}, with user_id taken from the bundle or "dummy".
	 */
	public boolean getOfferTerms(Context context, int what , ResponseCallback resCb, Bundle userData) {
		if(context == null || resCb == null) {
			LogUtil.e(TAG, "getOfferTerms. Invalid context | cb | userData.");
			return false;
		}
		String user_id = "dummy";
        if(userData!=null) {
            user_id = userData.getString("user_id");
        }

		Uri.Builder terms_uri=  CommonNetworkUtil.getWalletBaseUrlBuilder()
				.appendEncodedPath(API_OFFER_TERMS)
				.appendEncodedPath(user_id);
		// Logs the builder's string form at error level before the URI is built.
		LogUtil.e("getOfferTerms", String.valueOf(terms_uri));
		String url = terms_uri
				.build()
				.toString();

		RutoVolleyListener listener = new RutoVolleyListener( what, resCb, userData);

		RutoTextRequest grRequest = new RutoTextRequest(Request.Method.GET, url, listener);
		MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
		setDefaultHeader(context, grRequest);
		RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
		queue.add(grRequest);
		return true;
	}

	/**
	 * Posts to master/offer/{stored id}. The user id comes from SettingsUtils under "id", while
	 * "state" is read from userData, which must therefore be non-null.
	 */
	public boolean getOffers(Context context, int what , ResponseCallback resCb, Bundle userData) {
		if(context == null || resCb == null) {
			LogUtil.e(TAG, "getOffers. Invalid context | cb | userData.");
			return false;
		}

        // version_code is sent as the fixed string "88" and version_name as "1.0.47", not taken
        // from the bundle.
        String code = String.valueOf(88);
        SettingsUtils settingsUtils = SettingsUtils.getInstance();
        String userid = settingsUtils.getValue("id","");
		String url = CommonNetworkUtil.getWalletBaseUrlBuilder()
				.appendEncodedPath(API_GET_OFFERS)
                .appendEncodedPath(userid)
				.build()
				.toString();

		RutoVolleyListener listener = new RutoVolleyListener( what, resCb, userData);

		RutoTextRequest grRequest = new RutoTextRequest(Request.Method.POST, url, listener);
		MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
		setDefaultHeader(context, grRequest);
        // The body carries state, version_code and version_name; the bundle's "state" value is
        // also written to the error log.
        final CommonBodyParams values = new CommonBodyParams("state");

        LogUtil.e(TAG,"getOffers "+userData.getString("state"));
        values.add("state", userData.getString("state"));

        values.add("version_code", code);
        values.add("version_name", "1.0.47");
        grRequest.setBody(values);
		RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
		queue.add(grRequest);
		return true;
	}
    /**
     * Posts to routes/location-update/{route_id}/{user_id} with position data in the body. The
     * body reads userData directly, so a non-null bundle is required even though the path has
     * "dummy" fallbacks.
     */
    public boolean getPromo(Context context, int what , ResponseCallback resCb, Bundle userData) {
        if(context == null || resCb == null) {
            LogUtil.e(TAG, "getPromo. Invalid context | cb | userData.");
            return false;
        }

        String route_id = "dummy";
        String user_id = "dummy";
        if(userData != null){
            user_id = userData.getString("user_id");
            route_id = userData.getString("route_id");
        }
        String url = CommonNetworkUtil.getWalletBaseUrlBuilder()
                .appendEncodedPath(API_GET_WAY_PROMO)
                .appendEncodedPath(route_id)
                .appendEncodedPath(user_id)
                .build()
                .toString();


        RutoVolleyListener listener = new RutoVolleyListener( what, resCb, userData);
        RutoTextRequest grRequest = new RutoTextRequest(Request.Method.POST, url, listener);
        MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
        setDefaultHeader(context, grRequest);
        final CommonBodyParams values = new CommonBodyParams("DOWNLOAD_PROMO");
        values.add("latitude", userData.getString("latitude"));
        values.add("longitude", userData.getString("longitude"));
        // The bundle key "loc_history" is sent under the body key "loc_data".
        values.add("loc_data", userData.getString("loc_history"));
        grRequest.setBody(values);
        RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
        queue.add(grRequest);
        return true;
    }
    /**
     * Queues a GET to master/shop/{shop_id}/{user_id}; the user id comes from SettingsUtils under
     * "id", not from the bundle.
     */
    public boolean getShopDetails(Context context, int what , ResponseCallback resCb, Bundle userData) {
        if(context == null || resCb == null) {
            LogUtil.e(TAG, "getShopDetails. Invalid context | cb | userData.");
            return false;
        }
        SettingsUtils settingsUtils = SettingsUtils.getInstance();
        String user_id = settingsUtils.getValue("id","");

        String shop_id = "dummy";
        // Without braces, the if covers only the next statement, so shop_id stays "dummy" only
        // when no bundle is passed.
        if(userData!=null)
        shop_id = userData.getString("shop_id");

     Uri.Builder shop_uri=   CommonNetworkUtil.getWalletBaseUrlBuilder()
				.appendEncodedPath(API_SHOP_DETAILS)
             .appendEncodedPath(shop_id)
             .appendEncodedPath(user_id);

		String url = shop_uri
				.build()
				.toString();

		RutoVolleyListener listener = new RutoVolleyListener( what, resCb, userData);

		RutoTextRequest grRequest = new RutoTextRequest(Request.Method.GET, url, listener);
		MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
		setDefaultHeader(context, grRequest);
		RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
		queue.add(grRequest);
		return true;
	}

	/**
	 * Queues a GET to master/settings with no path segments. userData is only handed to the
	 * listener, so it may be null here.
	 */
	public boolean getTermsPolicy(Context context, int what , RutoNetworkController cb, Bundle userData) {
		if(context == null || cb == null) {
			LogUtil.e(TAG, "getTermsPolicy. Invalid context | cb | userData.");
			return false;
		}

        Uri.Builder terms_uri=  CommonNetworkUtil.getWalletBaseUrlBuilder()
                .appendEncodedPath(API_TERMS_POLICY);
        LogUtil.e("getTermsPolicy",String.valueOf(terms_uri));
        String url = terms_uri
                .build()
                .toString();

		RutoVolleyListener listener = new RutoVolleyListener( what, cb, userData);

		RutoTextRequest grRequest = new RutoTextRequest(Request.Method.GET, url, listener);
        MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
		setDefaultHeader(context, grRequest);
		RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
		queue.add(grRequest);
		return true;
	}

	/**
	 * Posts the route's waypoint data to routes/asynchronous. Every body value is read from
	 * userData, so the bundle must be non-null; absent keys are passed to add as null.
	 */
	public boolean getWayPoints(Context context, int what , ResponseCallback resCb, Bundle userData) {
		if(context == null || resCb == null) {
			LogUtil.e(TAG, "getWayPoints. Invalid context | cb | userData.");
			return false;
		}
        String code = String.valueOf(88);
		String url = CommonNetworkUtil.getWalletBaseUrlBuilder()
				.appendEncodedPath(API_PATH_GET_WAY_POINTS_ASYNC)
				.build()
				.toString();

		RutoVolleyListener listener = new RutoVolleyListener(what, resCb, userData);

		RutoTextRequest grRequest = new RutoTextRequest(Request.Method.POST, url, listener);
		MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
		setDefaultHeader(context, grRequest);
		// The body mixes the bundle fields with the fixed version values "88" and "1.0.47".
		final CommonBodyParams values = new CommonBodyParams("DOWNLOAD_WAYPOINTS");

		values.add("user_id", userData.getString("user_id"));
		values.add("route_id", userData.getString("route_id"));
		values.add("wArr", userData.getString("wArr"));
        values.add("wLineData", userData.getString("wLineData"));
		values.add("kms", userData.getString("kms"));
		values.add("via", userData.getString("via"));
		values.add("lat",userData.getString("lat") );
		values.add("lng",userData.getString("lng") );
        values.add("version_code", code);
        values.add("version_name", "1.0.47");
        grRequest.setBody(values);
		RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
		queue.add(grRequest);
		return true;
	}
    /**
     * Posts to routes/waypoints-for-line-data-all with user, route, loop count, rooted flag and
     * line data in the body. The body reads userData directly, so a non-null bundle is required.
     */
    public boolean getWayPointsForLineData(Context context, int what , ResponseCallback resCb, Bundle userData) {
        if(context == null || resCb == null) {
            LogUtil.e(TAG, "getWayPointsForLineData. Invalid context | cb | userData.");
            return false;
        }
        String route_id = "dummy";
        String user_id = "dummy";
        int loopCount = 0;
        if(userData != null){
            route_id = userData.getString("route_id");
            user_id = userData.getString("user_id");
            // Bundle.getInt returns 0 for a missing key.
            loopCount = userData.getInt("loop_count");
        }

        Uri.Builder waitUriBuilder = CommonNetworkUtil.getWalletBaseUrlBuilder()
                        .appendEncodedPath(API_GET_WAY_POINTS_FOR_LINEDATA);
        final CommonBodyParams values = new CommonBodyParams("DOWNLOAD_WAYPOINTS");
        	values.add("user_id", userData.getString("user_id"));
		    values.add("route_id", userData.getString("route_id"));
                // The int is turned into a string by concatenation, so loop_count 3 is sent as "3"
                // and a missing key as "0".
                values.add("loop_count", userData.getInt("loop_count") + "");
        values.add("is_rooted", userData.getString("is_rooted"));
        values.add("wLineData", userData.getString("wLineData"));
                String url = waitUriBuilder
                        .build()
                        .toString();

        RutoVolleyListener listener = new RutoVolleyListener( what, resCb, userData);

        RutoTextRequest grRequest = new RutoTextRequest(Request.Method.POST, url, listener);
        MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
        setDefaultHeader(context, grRequest);
        grRequest.setBody(values);

        RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
        queue.add(grRequest);
        return true;
    }
	/**
	 * Queues a GET to routes/non-blocking/{route_id}/{user_id}/{loop_count}, with all three values
	 * in the path and no body.
	 */
	public boolean getWayPointsNonBlocking(Context context, int what , ResponseCallback resCb, Bundle userData) {
		if(context == null || resCb == null) {
			LogUtil.e(TAG, "getWayPointsNonBlocking. Invalid context | cb | userData.");
			return false;
		}
		String route_id = "dummy";
		String user_id = "dummy";
		// loopCount stays 0 with no bundle, giving a final segment of "0".
		int loopCount = 0;
		if(userData != null){
			route_id = userData.getString("route_id");
			user_id = userData.getString("user_id");
			loopCount = userData.getInt("loop_count");
		}

		// For route "5", user "9" and loop_count 2 the path is routes/non-blocking/5/9/2.
		Uri.Builder waitUriBuilder = CommonNetworkUtil.getWalletBaseUrlBuilder()
				.appendEncodedPath(API_GET_WAY_POINTS_NON_BLOCKING)
				.appendEncodedPath(route_id)
				.appendEncodedPath(user_id)
				.appendEncodedPath(String.valueOf(loopCount));

		String url = waitUriBuilder
				.build()
				.toString();

		RutoVolleyListener listener = new RutoVolleyListener( what, resCb, userData);

		RutoTextRequest grRequest = new RutoTextRequest(Request.Method.GET, url, listener);
		MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
		setDefaultHeader(context, grRequest);
		RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
		queue.add(grRequest);
		return true;
	}


	/**
	 * Queues a GET to routes/remove-rest-point/{route_id}/{shop_id}; unlike addRestPoints, the
	 * user id is not part of the path.
	 */
	public boolean removeRestPoints(Context context, int what , ResponseCallback resCb, Bundle userData) {

		if(context == null || resCb == null) {
			LogUtil.e(TAG, "removeRestPoints. Invalid context | cb | userData.");
			return false;
		}
		String route_id = "dummy", shop_id = "dummy";
		if(userData != null){
			route_id = userData.getString("route_id");
			shop_id = userData.getString("shop_id");
		}

		String url = CommonNetworkUtil.getWalletBaseUrlBuilder()
				.appendEncodedPath(API_REM_RPOINT)
				.appendEncodedPath(route_id)
				.appendEncodedPath(shop_id)
				.build()
				.toString();

		RutoVolleyListener listener = new RutoVolleyListener( what, resCb, userData);

		RutoTextRequest grRequest = new RutoTextRequest(Request.Method.GET, url, listener);
		MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
		setDefaultHeader(context, grRequest);
		RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
		queue.add(grRequest);
		return true;

	}


	/**
	 * Posts the date of birth to user/edit-dob/{user_id}. The path falls back to "dummy" and the
	 * body's dob to "dummy" when no bundle is passed.
	 */
	public boolean updateDob(Context context, int what , RutoNetworkController cb, Bundle userData) {
		if(context == null || cb == null) {
			LogUtil.e(TAG, "updateDob. Invalid context | cb | userData.");
			return false;
		}

		String dob = "dummy";
		String user_id = "dummy";
        String code = String.valueOf(88);
        if(userData != null){
            user_id = userData.getString("user_id");
			dob = userData.getString("dob");
		}

        Uri.Builder gender_uri=  CommonNetworkUtil.getWalletBaseUrlBuilder()
				.appendEncodedPath(API_UPDATE_DOB)
                .appendEncodedPath(user_id);
        LogUtil.e("updateDob",String.valueOf(gender_uri));
		String url = gender_uri
				.build()
				.toString();


		RutoVolleyListener listener = new RutoVolleyListener( what, cb, userData);
		RutoTextRequest grRequest = new RutoTextRequest(Request.Method.POST, url, listener);
        MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
        setDefaultHeader(context, grRequest);
		// The body holds dob plus the fixed version values "88" and "1.0.47".
		final CommonBodyParams values = new CommonBodyParams("UPDATE_DOB");
		values.add("dob", dob);
        values.add("version_code", code);
        values.add("version_name", "1.0.47");
        grRequest.setBody(values);
		RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
		queue.add(grRequest);

		return true;
	}


	/**
	 * Queues a GET to user/otp-update-email/{user_id}/{email}/{imei}, with the email in the path
	 * and no body.
	 */
	public boolean updateEmail(Context context, int what , RutoNetworkController cb, Bundle userData) {
		if(context == null || cb == null) {
			LogUtil.e(TAG, "updateEmail. Invalid context | cb | userData.");
			return false;
		}
        SettingsUtils settingsUtils = SettingsUtils.getInstance();
        // The device id comes from SettingsUtils under "imei_id", independent of the bundle.
        String imei = settingsUtils.getValue("imei_id", "");
        String user_id = "dummy", email = "dummy";
        String url;
        if(userData != null) {
            user_id = userData.getString("user_id");
            email = userData.getString("emailid");
        }
           url = CommonNetworkUtil.getWalletBaseUrlBuilder()
                    .appendEncodedPath(API_UPDATE_EMAIL)
                    .appendEncodedPath(user_id)
                    .appendEncodedPath(email)
                    .appendEncodedPath(imei)
                    .build()
                    .toString();

		RutoVolleyListener listener = new RutoVolleyListener( what, cb, userData);
		RutoTextRequest grRequest = new RutoTextRequest(Request.Method.GET, url, listener);
		MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
		setDefaultHeader(context, grRequest);
		RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
		queue.add(grRequest);
		return true;
	}


    /**
     * Posts the social profile and device details to user/fb-login. The bundle keys id, f_name and
     * l_name are renamed to social_id, first_name and last_name in the body.
     */
    public boolean updateFacebookLogin(Context context, int what, ResponseCallback resCb, Bundle userData) {
        if(context == null || resCb == null) {
            LogUtil.e(TAG, "updateFacebookLogin. Invalid context | cb | userData.");
            return false;
        }
        // Every field is "dummy" when no bundle is passed, and the request is still sent.
        String fn = "dummy";
        String ln= "dummy";
        String fbId = "dummy";
		String email="dummy";
		String gender="dummy";
		String deviceName="dummy";
		String deviceManufacturer="dummy";
		String deviceCPU="dummy";
		String device="dummy";
		String devicePLatform="dummy";
		String deviceRAM="dummy";
		String deviceOsVersion="dummy";
		String deviceDisplaySize="dummy";
        if(userData != null){
            fbId = userData.getString("id");
            fn = userData.getString("f_name");
            ln = userData.getString("l_name");
			email = userData.getString("email");
			gender = userData.getString("gender");
			deviceName=userData.getString("deviceName");
			deviceManufacturer=userData.getString("deviceManufacturer");
			deviceCPU=userData.getString("deviceCPU");
			device=userData.getString("device");
			devicePLatform=userData.getString("devicePLatform");
			deviceRAM=userData.getString("deviceRAM");
			deviceOsVersion=userData.getString("deviceOsVersion");
			deviceDisplaySize=userData.getString("deviceDisplaySize");

        }

        String url = CommonNetworkUtil.getWalletBaseUrlBuilder()
                .appendEncodedPath(API_FB_LOGIN)
                .build()
                .toString();

        RutoVolleyListener listener = new RutoVolleyListener( what, resCb, userData);

        RutoTextRequest grRequest = new RutoTextRequest(Request.Method.POST, url, listener);
		// A DefaultRetryPolicy with a 90000 ms timeout, 1 retry and backoff multiplier 0 keeps the
		// retry's timeout at 90000 ms, so one call can wait up to about two 90-second attempts.
		grRequest.setRertyPolicy(new DefaultRetryPolicy(90000, 1, 0.0F));
        setDefaultHeader(context, grRequest);
        final CommonBodyParams values = new CommonBodyParams("updateFacebookLogin");
        values.add("social_id", fbId);
        values.add("first_name",fn);
        values.add("last_name",ln);
		values.add("email",email);
		values.add("gender",gender);
		values.add("deviceName",deviceName);
		values.add("deviceManufacturer",deviceManufacturer);
		values.add("deviceCPU",deviceCPU);
		values.add("device",device);
		values.add("devicePLatform",devicePLatform);
		values.add("deviceRAM",deviceRAM);
		values.add("deviceOsVersion",deviceOsVersion);
		values.add("deviceDisplaySize",deviceDisplaySize);
        grRequest.setBody(values);

        RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
        queue.add(grRequest);

        return true;
    }

    /**
     * Posts mobile number, referral id, rooted flag, names and social id to user/fb-otp. Unlike
     * the login and verify calls, there are no "dummy" fallbacks, so userData must be non-null.
     */
    public boolean updateFacebookOTP(Context context, int what, ResponseCallback resCb, Bundle userData) {
        if(context == null || resCb == null) {
            LogUtil.e(TAG, "updateFacebookOTP. Invalid context | cb | userData.");
            return false;
        }
        String mob, referral,isRooted,fn,ln,fbId;
        mob = userData.getString("mobile");
        referral = userData.getString("referralId");
        isRooted = userData.getString("isRooted");
        fn = userData.getString("first_name");
        ln = userData.getString("last_name");
        // The bundle key "facebookId" is sent as "social_id".
        fbId = userData.getString("facebookId");
        String url = CommonNetworkUtil.getWalletBaseUrlBuilder()
                .appendEncodedPath(API_FB_OTP)
                .build()
                .toString();

        RutoVolleyListener listener = new RutoVolleyListener( what, resCb, userData);

        RutoTextRequest grRequest = new RutoTextRequest(Request.Method.POST, url, listener);
        grRequest.setRertyPolicy(new DefaultRetryPolicy(90000, 1, 0.0F));
        setDefaultHeader(context, grRequest);
        final CommonBodyParams values = new CommonBodyParams("updateFacebookOTP");
        values.add("mobile", mob);
        values.add("referralId", referral);
        values.add("isRooted",isRooted);
        values.add("first_name",fn);
        values.add("last_name",ln);
        values.add("social_id",fbId);
        grRequest.setBody(values);

        RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
        queue.add(grRequest);

        return true;
    }

    /**
     * Posts the OTP, mobile number and the same profile and device fields as the login call to
     * user/fb-verify. The social id is read from "facebookId" here, where updateFacebookLogin
     * reads "id".
     */
    public boolean updateFacebookVerify(Context context, int what, ResponseCallback resCb, Bundle userData) {
        if(context == null || resCb == null) {
            LogUtil.e(TAG, "updateFacebookVerify. Invalid context | cb | userData.");
            return false;
        }

        String fn = "dummy";
        String ln = "dummy";
        String mob = "dummy";
        String otp = "dummy";
        String fbId = "dummy";
        String email="dummy";
        String gender="dummy";
        String deviceName="dummy";
        String deviceManufacturer="dummy";
        String deviceCPU="dummy";
        String device="dummy";
        String devicePLatform="dummy";
        String deviceRAM="dummy";
        String deviceOsVersion="dummy";
        String deviceDisplaySize="dummy";
        // When the bundle is present, a missing key becomes null rather than "dummy", because
        // getString without a default returns null.
        if(userData != null){
            fbId = userData.getString("facebookId");
            fn = userData.getString("f_name");
            ln = userData.getString("l_name");
            mob = userData.getString("mobile");
            otp = userData.getString("otp");
            email = userData.getString("email");
            gender = userData.getString("gender");
            deviceName=userData.getString("deviceName");
            deviceManufacturer=userData.getString("deviceManufacturer");
            deviceCPU=userData.getString("deviceCPU");
            device=userData.getString("device");
            devicePLatform=userData.getString("devicePLatform");
            deviceRAM=userData.getString("deviceRAM");
            deviceOsVersion=userData.getString("deviceOsVersion");
            deviceDisplaySize=userData.getString("deviceDisplaySize");

        }
        String url = CommonNetworkUtil.getWalletBaseUrlBuilder()
                .appendEncodedPath(API_FB_VERIFY)
                .build()
                .toString();

        RutoVolleyListener listener = new RutoVolleyListener( what, resCb, userData);

        RutoTextRequest grRequest = new RutoTextRequest(Request.Method.POST, url, listener);
        grRequest.setRertyPolicy(new DefaultRetryPolicy(90000, 1, 0.0F));
        setDefaultHeader(context, grRequest);
        final CommonBodyParams values = new CommonBodyParams("updateFacebookVerify");
        values.add("social_id", fbId);
        values.add("first_name",fn);
        values.add("last_name",ln);
        values.add("otp",otp);
        values.add("mobile",mob);
        values.add("email",email);
        values.add("gender",gender);
        values.add("deviceName",deviceName);
        values.add("deviceManufacturer",deviceManufacturer);
        values.add("deviceCPU",deviceCPU);
        values.add("device",device);
        values.add("devicePLatform",devicePLatform);
        values.add("deviceRAM",deviceRAM);
        values.add("deviceOsVersion",deviceOsVersion);
        values.add("deviceDisplaySize",deviceDisplaySize);
        grRequest.setBody(values);

        RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
        queue.add(grRequest);

        return true;
    }


	/**
	 * Posts the gender to user/edit-gender/{user_id}, with the fixed version values added to the
	 * body.
	 */
	public boolean updateGender(Context context, int what , RutoNetworkController cb, Bundle userData) {
		if(context == null || cb == null) {
			LogUtil.e(TAG, "updateGender. Invalid context | cb | userData.");
			return false;
		}

		String gender = "dummy";
		String user_id = "dummy";
        String code = String.valueOf(88);
		if(userData != null){
			user_id = userData.getString("user_id");
			gender = userData.getString("gender");
		}

        Uri.Builder gender_uri=  CommonNetworkUtil.getWalletBaseUrlBuilder()
				.appendEncodedPath(API_UPDATE_GENDER)
				.appendEncodedPath(user_id);
        LogUtil.e("updateGender",String.valueOf(gender_uri));
		String url = gender_uri
				.build()
				.toString();


		RutoVolleyListener listener = new RutoVolleyListener( what, cb, userData);

		RutoTextRequest grRequest = new RutoTextRequest(Request.Method.POST, url, listener);
		MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
		setDefaultHeader(context, grRequest);
		final CommonBodyParams values = new CommonBodyParams("UPDATE_GENDER");
		values.add("gender", gender);
        values.add("version_code", code);
        values.add("version_name", "1.0.47");
        grRequest.setBody(values);
		RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
		queue.add(grRequest);
		return true;
	}


	/**
	 * Posts first and last name plus the stored device id to user/edit-profile/{user_id}.
	 */
	public boolean updateName(Context context, int what , RutoNetworkController cb, Bundle userData) {
		if (context == null || cb == null) {
			LogUtil.e(TAG, "updateName. Invalid context | cb | userData.");
			return false;
		}

		String user_id = "dummy";
        String fn = "dummy";
        String ln = "dummy";
        String imei = "dummy";
		if (userData != null) {
            user_id = userData.getString("user_id");
            fn = userData.getString("first_name");
            ln = userData.getString("last_name");
            // The device id is read from SettingsUtils only inside this branch, so without a
            // bundle the body's imei is "dummy".
            SettingsUtils settingsUtils = SettingsUtils.getInstance();
            imei = settingsUtils.getValue("imei_id", "");
		}

        Uri.Builder gender_uri = CommonNetworkUtil.getWalletBaseUrlBuilder()
				.appendEncodedPath(API_UPDATE_NAME)
				.appendEncodedPath(user_id);

		String url = gender_uri
				.build()
				.toString();


		RutoVolleyListener listener = new RutoVolleyListener(what, cb, userData);

		RutoTextRequest grRequest = new RutoTextRequest(Request.Method.POST, url, listener);
		MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
		setDefaultHeader(context, grRequest);
		final CommonBodyParams values = new CommonBodyParams("UPDATE_GENDER");
        values.add("first_name",fn);
        values.add("last_name", ln);
        values.add("imei", imei);
		grRequest.setBody(values);
		RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
		queue.add(grRequest);
		return true;
	}

	/**
	 * Queues a GET to user/edit-paytm/{user_id}/{number}. Both values are read with "dummy"
	 * defaults, which apply to a missing key or an explicit null; the bundle itself must be
	 * non-null.
	 */
	public boolean updatePaytm(Context context, int what, ResponseCallback resCb, Bundle userData) {
		if (context == null || resCb == null) {
			LogUtil.e(TAG, "updatePaytm. Invalid context | cb | userData.");
			return false;
		}
        String user_id = userData.getString("user_id", "dummy" );
        String mobile = userData.getString("number", "dummy");
        Uri.Builder paytm_uri = CommonNetworkUtil.getWalletBaseUrlBuilder()
                .appendEncodedPath(API_UPDATE_PAYTM)
                .appendEncodedPath(user_id)
                .appendEncodedPath(mobile);
        LogUtil.e("updatePaytm", String.valueOf(paytm_uri));

        String url = paytm_uri
                .build()
                .toString();


        RutoVolleyListener listener = new RutoVolleyListener(what, resCb, userData);
        RutoTextRequest grRequest = new RutoTextRequest(Request.Method.GET, url, listener);
		MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
        setDefaultHeader(context, grRequest);
        RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
        queue.add(grRequest);
        return true;
    }

	/**
	 * Posts the bundle's "user_rated" value to master/rated/{user_id}. The body reads userData
	 * directly, so a non-null bundle is required.
	 */
	public boolean updateRateUs(Context context, int what , RutoNetworkController cb, Bundle userData) {
		if(context == null || cb == null) {
			LogUtil.e(TAG, "updateRateUs. Invalid context | cb | userData.");
			return false;
		}

		String user_id = "dummy";
		if(userData != null){
			user_id = userData.getString("user_id");
		}

        Uri.Builder gender_uri=  CommonNetworkUtil.getWalletBaseUrlBuilder()
				.appendEncodedPath(API_UPDATE_USER_RATE)
				.appendEncodedPath(user_id);
        LogUtil.e("updateGender",String.valueOf(gender_uri));
		String url = gender_uri
				.build()
				.toString();


		RutoVolleyListener listener = new RutoVolleyListener( what, cb, userData);

		RutoTextRequest grRequest = new RutoTextRequest(Request.Method.POST, url, listener);
		MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
		setDefaultHeader(context, grRequest);
		final CommonBodyParams values = new CommonBodyParams("UPDATE_USER_RATED");
		values.add("user_rated", userData.getString("user_rated"));
		grRequest.setBody(values);
		RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
		queue.add(grRequest);
		return true;
	}

	/**
	 * Posts a shop review to review/review-submit/{shop_id}/{user_id}. The body carries the fixed
	 * version values plus rating, review, offer, visit_type and bill_image from the bundle, which
	 * must be non-null.
	 */
	public boolean updateRating(Context context, int what , RutoNetworkController cb, Bundle userData) {
		if(context == null || cb == null) {
			LogUtil.e(TAG, "updateRating. Invalid context | cb | userData.");
			return false;
		}
        String code = String.valueOf(88);
		String user_id = "dummy";
		String shop_id = "dummy";

		if(userData != null){

			user_id = userData.getString("user_id");
			shop_id =userData.getString("shop_id");

		}

		Uri.Builder rating_uri = CommonNetworkUtil.getWalletBaseUrlBuilder()
                .appendEncodedPath(API_RATING_REVIEW)
                .appendEncodedPath(shop_id)
                .appendEncodedPath(user_id);
        LogUtil.e("updaterating",String.valueOf(rating_uri));
		String url = rating_uri
				.build()
				.toString();


		RutoVolleyListener listener = new RutoVolleyListener( what, cb, userData);

		RutoTextRequest grRequest = new RutoTextRequest(Request.Method.POST, url, listener);
		MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
		setDefaultHeader(context, grRequest);
		final CommonBodyParams values = new CommonBodyParams("UPDATE_RATING");
		values.add("version_code", code);
		values.add("version_name", "1.0.47");
		values.add("rating", userData.getString("rating"));
		values.add("review", userData.getString("review"));
        values.add("offer", userData.getString("offer"));
        values.add("visit_type", userData.getString("visit_type"));
        values.add("bill_image", userData.getString("bill_image"));
        grRequest.setBody(values);

		RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
		queue.add(grRequest);

		return true;
	}

	/**
	 * Posts to user/rewards/{stored id}. The user id comes from SettingsUtils under "id", and
	 * version_code and version_name come from the bundle.
	 */
	public boolean updateRewards(Context context, int what , ResponseCallback resCb, Bundle userData) {

		if(context == null || resCb == null) {
			LogUtil.e(TAG, "updateRewards. Invalid context | cb | userData.");
			return false;
		}
		String user_id = SettingsUtils.getInstance().getValue("id","");

		String url = CommonNetworkUtil.getWalletBaseUrlBuilder()
				.appendEncodedPath(API_REWARDS_POINTS)
				.appendEncodedPath(user_id)
				.build()
				.toString();

		RutoVolleyListener listener = new RutoVolleyListener( what, resCb, userData);

		RutoTextRequest grRequest = new RutoTextRequest(Request.Method.POST, url, listener);
		MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
		setDefaultHeader(context, grRequest);

		final CommonBodyParams values = new CommonBodyParams("VERSION");

		values.add("version_code", userData.getString("version_code"));
		values.add("version_name", userData.getString("version_name"));

		grRequest.setBody(values);
		RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
		queue.add(grRequest);

		return true;
	}

	/**
	 * Posts a route search to routes/search-route. The body carries the fixed version values, the
	 * stored user id, and the bundle's source, destination, coordinate, waypoint and planning
	 * fields under their bundle key names.
	 */
	public boolean updateRouteDetails(Context context, int what , ResponseCallback resCb, Bundle userData) {
		if(context == null || resCb == null) {
			LogUtil.e(TAG, "updateRouteDetails. Invalid context | cb | userData.");
			return false;
		}
        SettingsUtils settingsUtils = SettingsUtils.getInstance();
        String user_id = settingsUtils.getValue("id", "");
        String code = String.valueOf(88);
		String url = CommonNetworkUtil.getWalletBaseUrlBuilder()
				.appendEncodedPath(API_UPDATE_ROUTE_DETAILS)
				.build()
				.toString();

		RutoVolleyListener listener = new RutoVolleyListener( what, resCb, userData);

		RutoTextRequest grRequest = new RutoTextRequest(Request.Method.POST, url, listener);
		MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
		setDefaultHeader(context, grRequest);
		final CommonBodyParams values = new CommonBodyParams("ROUTE");
        values.add("version_code", code);
        values.add("version_name", "1.0.47");
        values.add("user_id", user_id);
		values.add("source", userData.getString("source"));
		values.add("destination",userData.getString("destination"));
		values.add("_srcLT", userData.getString("_srcLT"));
		values.add("_srcLG", userData.getString("_srcLG"));
		values.add("_dstLT", userData.getString("_dstLT"));
        values.add("_dstLG", userData.getString("_dstLG"));
		values.add("_ALT", userData.getString("_ALT"));
		values.add("_WPArr", userData.getString("_WPArr"));
		values.add("is_planned", userData.getString("is_planned"));
		grRequest.setBody(values);
		RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
		queue.add(grRequest);

		return true;
	}
	/**
	 * Queues a GET to review/toll/{toll_id}/{user_id}, with defaults 0 and "0" for missing keys;
	 * the bundle must be non-null. For toll_id 12 and user "7", the path is review/toll/12/7.
	 */
	public boolean updateToll(Context context, int what , ResponseCallback resCb, Bundle userData) {
		if (context == null || resCb == null) {
			LogUtil.e("final", "updateToll. Invalid context | cb | userData.");
			return false;
		}

		String user_id = userData.getString("user_id", "0");
        int toll_id = userData.getInt("toll_id", 0);
        Uri.Builder toll_uri = CommonNetworkUtil.getWalletBaseUrlBuilder()
                .appendEncodedPath(API_TOLL_UPDATE)
                .appendEncodedPath(String.valueOf(toll_id))
                .appendEncodedPath(user_id);

        String url = toll_uri
                .build()
                .toString();


		RutoVolleyListener listener = new RutoVolleyListener(what, resCb, userData);

        RutoTextRequest grRequest = new RutoTextRequest(Request.Method.GET, url, listener);
        MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
		setDefaultHeader(context, grRequest);
		RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
		queue.add(grRequest);
		return true;
	}
	/**
	 * Queues a GET to routes/complete/{route_id}/{user_id}, using "dummy" for both when no bundle
	 * is passed, and logs the builder before sending.
	 */
	public boolean updateTripComplete(Context context, int what , RutoNetworkController cb, Bundle userData) {
		if(context == null || cb == null) {
			LogUtil.e(TAG, "updateTripComplete. Invalid context | cb | userData.");
			return false;
		}
		String user_id = "dummy";
		String route_id ="dummy";
		if(userData != null){
			user_id = userData.getString("user_id");
			route_id = userData.getString("route_id");
		}

		Uri.Builder trip_uri= CommonNetworkUtil.getWalletBaseUrlBuilder()
                .appendEncodedPath(API_TRIP_COMPLETE)
                .appendEncodedPath(route_id)
                .appendEncodedPath(user_id);
        LogUtil.e("updateTripComplete",String.valueOf(trip_uri));
		String url = trip_uri
				.build()
				.toString();

		RutoVolleyListener listener = new RutoVolleyListener( what, cb, userData);
		RutoTextRequest grRequest = new RutoTextRequest(Request.Method.GET, url, listener);
		MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
		setDefaultHeader(context, grRequest);
		RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
		queue.add(grRequest);
		return true;
	}


	/**
	 * Posts to master/welcome-screen/{stored id} with version, coordinates, rooted flag and screen
	 * name from the bundle in the body, so the bundle must be non-null.
	 */
	public boolean updateUsage(Context context, int what , ResponseCallback resCb, Bundle userData) {
		if(context == null || resCb == null) {
			LogUtil.e(TAG, "updateUsage. Invalid context | cb | userData.");
			return false;
		}
        SettingsUtils settingsUtils = SettingsUtils.getInstance();
        String userid = settingsUtils.getValue("id", "");
		String url = CommonNetworkUtil.getWalletBaseUrlBuilder()
				.appendEncodedPath(API_USAGE_STATS)
                .appendEncodedPath(userid)
				.build()
				.toString();

		RutoVolleyListener listener = new RutoVolleyListener( what, resCb, userData);

		RutoTextRequest grRequest = new RutoTextRequest(Request.Method.POST, url, listener);
		MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
		setDefaultHeader(context, grRequest);
		final CommonBodyParams values = new CommonBodyParams("USAGE");
		values.add("version_code", userData.getString("version_code"));
		values.add("version_name", userData.getString("version_name"));
		values.add("latitude",userData.getString("latitude") );
		values.add("longitude", userData.getString("longitude"));
		values.add("is_rooted", userData.getString("is_rooted"));
		values.add("screen", userData.getString("screen"));
		grRequest.setBody(values);
		RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
		queue.add(grRequest);

		return true;
	}
	/**
	 * Posts to master/user-version with the bundle's version_code and version_name. The stored
	 * user id is sent in the body, not in the path as in updateRewards.
	 */
	public boolean versionCheck(Context context, int what , ResponseCallback resCb, Bundle userData) {
		if(context == null || resCb == null) {
			LogUtil.e(TAG, "versionCheck. Invalid context | cb | userData.");
			return false;
		}

		String key_user_id;
		SettingsUtils settingsUtils = SettingsUtils.getInstance();
		key_user_id = settingsUtils.getValue("id", "");

		String url = CommonNetworkUtil.getWalletBaseUrlBuilder()
				.appendEncodedPath(API_VERSION_CHECK)
				.build()
				.toString();

		RutoVolleyListener listener = new RutoVolleyListener( what, resCb, userData);


		RutoTextRequest grRequest = new RutoTextRequest(Request.Method.POST, url, listener);
		MessageBuilder.applyRetryPolicy(90000, 1, 0.0F, grRequest);
		setDefaultHeader(context, grRequest);

		final CommonBodyParams values = new CommonBodyParams("VERSION");

		values.add("version_code", userData.getString("version_code"));
		values.add("version_name", userData.getString("version_name"));
		values.add("user_id", key_user_id);
		grRequest.setBody(values);
		RequestQueue queue = RequestManager.getRequestQueue(context).getVolleyQueue();
		queue.add(grRequest);

		return true;
	}


	/**
	 * Adds authToken, id and userId headers to every request built here, plus a form Content-Type
	 * for POST. Because it calls getMethod, it must run after the request is constructed.
	 */
	public void setDefaultHeader(Context context, RutoTextRequest textRequest){


		SettingsUtils settingsUtils = SettingsUtils.getInstance();
		// userId falls back to "0" and the id header to "" when nothing is stored.
		String keyId = settingsUtils.getValue("id", "0");
		// Only the exact stored string "true" counts as logged in; any other value takes the
		// hashed-token path below.
		String keyLoggedIn = settingsUtils.getValue("key_logged_in", "false");
		String imeiId=settingsUtils.getValue("imei_id", "");
		// For a logged-in user, the token sent is whatever is stored under "imei", with no further
		// hashing.
		String hashkey = settingsUtils.getValue("imei","");
		// Before login the token is a daily hash derived from the device id
		if(!keyLoggedIn.equals("true")){
			// The date uses the device's default time zone, so the computed token changes at local
			// midnight; the server must compute the same day for the token to match.
			Calendar calendar = Calendar.getInstance();
			// Locale.US keeps the eight date digits in ASCII whatever the device locale is.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
			String formattedDate = df.format(calendar.getTime());
			// The hash input is the device id, a plus sign, the eight-digit date, a plus sign and
			// a fixed suffix, passed to EncryptMD5.md5.
			hashkey=EncryptMD5.md5(imeiId+"+"+formattedDate+"+YOUR_APP_KEY_SALT");
		}


		// Logged-in requests send the stored token bare; others send "Request " followed by the
		// daily hash, so the server can tell the two kinds apart by the prefix.
		textRequest.addHeader("authToken", keyLoggedIn.equals("true")?hashkey:"Request "+hashkey);
		textRequest.addHeader("id",imeiId);
		textRequest.addHeader("userId", keyId);


		// Only POST requests carry form bodies here, so only they get the form-urlencoded UTF-8
		// Content-Type header.
		if (textRequest.getMethod() == Request.Method.POST) {
			textRequest.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		}
	}
}
