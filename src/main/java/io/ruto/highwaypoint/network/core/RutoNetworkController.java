/*
 * Sends the app's API calls through RutoAPIRequester and routes each asynchronous reply back to
 * the listener that made the call. request() stamps a fresh id into the caller's Bundle, adds a
 * RutoRequestModel to mWaitingRequestList, and starts the requester with this controller as the
 * callback. The reply comes back through onResponse, which matches it to the waiting entry by API
 * code and id. validateResponse retries status 500 replies while the retry budget lasts, and fails
 * replies whose result code is not "0" or whose body is empty. AsyncResponseParser parses accepted
 * replies on the thread pool, and onPostExecute removes the entry and calls onControlSuccess or
 * onControlFail.
 */
package io.ruto.highwaypoint.network.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.ruto.highwaypoint.Model.EditProfileModel;
import io.ruto.highwaypoint.Model.FacebookLoginModel;
import io.ruto.highwaypoint.Model.FacebookOTPModel;
import io.ruto.highwaypoint.Model.FacebookVerifyModel;
import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.network.jsonmodel.AlertDataModelJs;
import io.ruto.highwaypoint.network.jsonmodel.DataModelJs;
import io.ruto.highwaypoint.network.jsonmodel.OfferModelJs;
import io.ruto.highwaypoint.network.jsonmodel.PromoModelJs;
import io.ruto.highwaypoint.network.jsonmodel.RouteValidModelJs;
import io.ruto.highwaypoint.network.jsonmodel.ShopModelJs;
import io.ruto.highwaypoint.network.jsonmodel.TermsPolicyModelJs;
import io.ruto.highwaypoint.network.jsonmodel.WayPointModelJs;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.Feature;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Implementing ResponseCallback lets the controller pass itself as the callback in every requester
 * call, so every reply arrives at onResponse and is matched against mWaitingRequestList.
 */
public class RutoNetworkController implements ResponseCallback {
    public static final String TAG = "RutoNetworkController";

    /**
     * The API codes are offsets from 1000, so API_GET_ALERTS is 1001 and API_FB_VERIFY is 1028.
     * One value picks both the requester method in request() and the JSON model class in
     * AsyncResponseParser.
     */
    public static final int API_BASE = 1000;
    public static final int API_GET_ALERTS = API_BASE + 1;
    public static final int API_GET_WAY_POINTS = API_BASE + 2;
    /**
     * This code is sent through getWayPointsForLineData or getWayPointsNonBlocking, chosen by a
     * feature flag at send time. Both replies are parsed as WayPointModelJs, just like
     * API_GET_WAY_POINTS.
     */
    public static final int API_GET_WAY_POINTS_NON_BLOCKING = API_BASE + 3;
    public static final int API_GET_PROMO = API_BASE + 4;
    public static final int API_ADD_RPOINT = API_BASE + 5;
    public static final int API_RMV_RPOINT = API_BASE + 6;
    public static final int API_GET_DISTANCE = API_BASE + 7;
    public static final int API_GET_OFFERS = API_BASE + 8;
    public static final int API_SHOP_DETAILS = API_BASE + 9;
    public static final int API_OFFER_TERMS = API_BASE + 10;
    public static final int API_UPDATE_PAYTM = API_BASE + 11;
    public static final int API_TOLL_UPDATE = API_BASE + 12;
    /**
     * Besides reaching the listener, a parsed reply for this code writes the app-update flag and
     * message into SettingsUtils from the background thread.
     */
    public static final int API_VERSION_CHECK = API_BASE + 13;
    public static final int API_USAGE_STATS = API_BASE + 14;
    public static final int API_UPDATE_DOB = API_BASE + 15;
    public static final int API_UPDATE_GENDER = API_BASE + 16;
    public static final int API_REWARDS_POINTS = API_BASE + 17;
    public static final int API_RATE_US = API_BASE + 18;
    public static final int API_RATING_REVIEW = API_BASE + 19;
    public static final int API_EDIT_NAME = API_BASE + 20;
    public static final int API_EDIT_EMAIL = API_BASE + 21;
    public static final int API_TRIP_COMPLETE = API_BASE + 22;
    public static final int API_UPDATE_ROUTE_DETAILS = API_BASE + 23;
    public static final int API_TERMS_POLICY = API_BASE + 24;
    public static final int API_FUEL_RATE = API_BASE + 25;


    /**
     * The Facebook login flow codes, parsed into FacebookLoginModel, FacebookOTPModel and
     * FacebookVerifyModel respectively.
     */
    public static final int API_FB_LOGIN = API_BASE + 26;
    public static final int API_FB_OTP = API_BASE + 27;
    public static final int API_FB_VERIFY = API_BASE + 28;


    /**
     * Retry budget used by the four-argument request(); it is read at call time, so changing it
     * affects only later requests. With 3, and if getMaxNumRetries() returns the value passed at
     * construction, a call answered with status 500 every time is sent 4 times in all (budgets 3,
     * 2, 1, 0) before onControlFail gets error code "500".
     */
    public static int defaultMaxRetries = 3;

    /**
     * Bundle keys shared with callers; of these, this class itself writes EXTRA_STATUS_CODE and
     * EXTRA_REQUEST_ID.
     */
    public static final String EXTRA_RESULT_CODE = "RESULT_CODE";
    public static final String EXTRA_RESULT_MSG = "RESULT_MESSAGE";
    /**
     * validateResponse sets this in the request's own Bundle for every reply it does not retry, so
     * listeners can read the reply's status code from the Bundle they get back.
     */
    public static final String EXTRA_STATUS_CODE = "STATUS_CODE";
    /**
     * request() stores the generated id in the outgoing Bundle under this key, and onResponse and
     * validateResponse read it back from the reply Bundle. A reply can only be tied to its request
     * if it carries this key with the same value.
     */
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_USER_ID = "user_id";

    public DBHandler dbHandler;

    /**
     * Passed unchanged to every requester call; it is also the Context used to obtain dbHandler.
     */
    public Context mContext;
    /**
     * Requests that have been sent but not yet finished, in the order they were added. getRequest
     * and removeRequest lock on this list and scan it from the front, so when two entries match,
     * the oldest one wins. An entry stays here from just before the requester call until sending
     * fails or its reply is rejected, retried or delivered by onPostExecute.
     */
    public final LinkedList<RutoRequestModel> mWaitingRequestList = new LinkedList<>();
    /**
     * Each requester method used in request() returns a boolean; false makes request() drop the
     * new entry and return false.
     */
    public RutoAPIRequester mApiRequester = null;
    /**
     * The counter is static, so every controller instance shares it, and ids stay distinct even
     * across controllers that issue calls in the same millisecond.
     */
    private static final AtomicLong sRequestSeq = new AtomicLong();

    /**
     * The requester is created per controller, while the DBHandler comes from DBHandler.getHelper
     * for the given Context.
     */
    public RutoNetworkController(Context context) {
        mApiRequester = new RutoAPIRequester();
        mContext = context;
        dbHandler = DBHandler.getHelper(mContext);
    }

    /**
     * Finds, without removing it, the first waiting request with the given API code whose id
     * matches: either both ids are empty (null or "") or they are equal as text. Requests made
     * through request() always carry a non-empty id, so a reply with no id matches none of those.
     * Returns null when nothing matches.
     */
    public RutoRequestModel getRequest(int apiCode, String requestId) {
        // Holding the list's lock keeps a concurrent removeRequest from changing the list during
        // the scan.
        synchronized (mWaitingRequestList) {
            Iterator<RutoRequestModel> iter = mWaitingRequestList.iterator();

            while (iter.hasNext()) {
                RutoRequestModel request = iter.next();
                // Null entries are skipped rather than compared.
                if (request == null)
                    continue;

                if (apiCode == request.getApiCode()) {
                    // TextUtils.isEmpty treats null and "" alike, so a missing id on one side and
                    // an empty id on the other still count as a match.
                    if (TextUtils.isEmpty(requestId) && TextUtils.isEmpty(request.getId())) {
                        LogUtil.v(TAG, "getRequest. request=" + request + "(token:" + apiCode + ")");
                        return request;
                    } else if (TextUtils.equals(requestId, request.getId())) {
                        LogUtil.v(TAG, "getRequest. request=" + request + "(token:" + apiCode + ")"
                                + ", requestId(" + requestId + ")");
                        return request;
                    }
                }
            }

            LogUtil.v(TAG, "getRequest. request is not exist. (token:" + apiCode + ")"
                    + ", requestId(" + requestId + ")");
            return null;
        }
    }

    /**
     * Entry point for every requester reply. The data object must be the reply Bundle or null;
     * anything else fails the cast below with a ClassCastException. The reply is then handled in
     * three steps: validation on the calling thread, JSON parsing on
     * AsyncTask.THREAD_POOL_EXECUTOR, and delivery to the listener in onPostExecute on the main
     * thread.
     */
    @Override
    public void onResponse(int apiCode, ResultInfo result, Object data) {
        LogUtil.v(TAG, "onResponse. apiCode: " + apiCode + " time: " + System.currentTimeMillis());

        Bundle responseData = (Bundle) data;

        // Validate the response information.
        if (!validateResponse(apiCode, result, responseData)) {
            LogUtil.v(TAG, "onResponse. validateResponse false Return: ");
            // A false from validateResponse means the request has already been dealt with: either
            // it was removed and reported, or it was handed to retry after a 500. Nothing more is
            // done here.
            return;
        }

        // Get the request id.
        String requestId = null;

        // The id is read again here because validateResponse does not return it. With no Bundle it
        // stays null, and only an entry with an empty id can match.
        if (data != null) {
            requestId = responseData.getString(EXTRA_REQUEST_ID, null);
        }

        // Get the request information.
        RutoRequestModel request = getRequest(apiCode, requestId);
        // validateResponse leaves an accepted request in the list, so this lookup normally finds
        // the same entry. The entry stays waiting while it is parsed and is removed only in
        // onPostExecute.
        if (request == null) {
            LogUtil.v(TAG, "onResponse. RutoRequestModel is null ");
            return;
        }

        // Parse the data.
        new AsyncResponseParser(apiCode, request, result, requestId)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Removes and returns the first waiting request matched by the same rules as getRequest, or
     * returns null when none matches. It is called when sending fails, when validation fails,
     * before a retry, and after parsing.
     */
    public RutoRequestModel removeRequest(int apiCode, String requestId) {
        synchronized (mWaitingRequestList) {
            Iterator<RutoRequestModel> iter = mWaitingRequestList.iterator();

            while (iter.hasNext()) {
                RutoRequestModel request = iter.next();
                if (request == null)
                    continue;

                if (apiCode == request.getApiCode()) {
                    if (TextUtils.isEmpty(requestId) && TextUtils.isEmpty(request.getId())) {
                        LogUtil.v(TAG, "remove. request=" + request + "(token:" + apiCode + ")");
                        // The method returns right after the removal, so the iterator is never
                        // advanced past the structural change and no
                        // ConcurrentModificationException can arise.
                        mWaitingRequestList.remove(request);  ///Note: Make sure that "RutoRequestModel.equals()" works as intended.
                        return request;
                    } else if (TextUtils.equals(requestId, request.getId())) {
                        LogUtil.v(TAG, "remove. request=" + request + "(token:" + apiCode + ")"
                                + ", requestId(" + requestId + ")");
                        mWaitingRequestList.remove(request);  ///Note: Make sure that "RutoRequestModel.equals()" works as intended.
                        return request;
                    }
                }
            }

            LogUtil.v(TAG, "remove. request is not exist");
            // A null return is expected from some callers, such as validateResponse after
            // getRequest has already found nothing.
            return null;
        }
    }

    /**
     * Same as the five-argument form, using the current defaultMaxRetries as the retry budget.
     */
    public boolean request(int apiCode, RutoControllerListener listener, Bundle data, boolean needErrorDialog) {
        return request(apiCode, listener, data, needErrorDialog, defaultMaxRetries);
    }

    /**
     * Sends one API call and returns whether the requester accepted it; the reply itself reaches
     * the listener later through onControlSuccess or onControlFail. data must not be null, because
     * the id is written into it, and the same Bundle is later handed back to the listener.
     * maxRetries is how many more times a status 500 reply may cause a resend.
     */
    public boolean request(int apiCode, RutoControllerListener listener, Bundle data, boolean needErrorDialog, int maxRetries) {

        // The id is built from the clock in milliseconds and a running counter, so two requests
        // for the same API made in the same millisecond still get distinct ids.
        String requestId = "RutoReqID" + System.currentTimeMillis() + "_" + sRequestSeq.incrementAndGet();
        // This writes into the caller's Bundle. On a retry the same Bundle comes back here and
        // gets a new id in place of the old one, so from then on only replies with the new id
        // match.
        data.putString(EXTRA_REQUEST_ID, requestId);

        // The model keeps the listener, the Bundle, the error-dialog flag and the retry budget, so
        // retry and the response path can resend or answer the call without the caller.
        RutoRequestModel request = new RutoRequestModel(apiCode, listener, requestId, data, needErrorDialog, maxRetries);

        LogUtil.d(TAG, "request. ApiCode: " + apiCode + " time: " + System.currentTimeMillis());

        // Request
        switch (apiCode) {

            // Each branch follows the same order: add the entry first, then start the requester,
            // and remove the entry again if the requester returns false. Adding first means a
            // reply that arrives before the requester call returns still finds its waiting
            // request.
            case RutoNetworkController.API_GET_ALERTS: {
                mWaitingRequestList.add(request);

                if (!mApiRequester.getAlerts(mContext, apiCode, this, data)) {
                    removeRequest(apiCode, requestId);
                    LogUtil.e(TAG, "request. Failed to request.");
                    // When sending fails, the listener is not called; the caller learns of the
                    // failure only from this return value.
                    return false;
                }
            }
            break;
            case RutoNetworkController.API_ADD_RPOINT: {
                mWaitingRequestList.add(request);

                if (!mApiRequester.addRestPoints(mContext, apiCode, this, data)) {
                    removeRequest(apiCode, requestId);
                    LogUtil.e(TAG, "request. Failed to request.");
                    return false;
                }
            }
            break;
            case RutoNetworkController.API_RMV_RPOINT: {
                mWaitingRequestList.add(request);

                if (!mApiRequester.removeRestPoints(mContext, apiCode, this, data)) {
                    removeRequest(apiCode, requestId);
                    LogUtil.e(TAG, "request. Failed to request.");
                    return false;
                }
            }
            break;
            case RutoNetworkController.API_GET_DISTANCE: {
                mWaitingRequestList.add(request);

                // The requester result is kept in a local so it can be logged before the check;
                // the failure handling is the same as in the other branches.
                boolean apiGetDistance = mApiRequester.getCurrentDistance(mContext, apiCode, this, data);
                LogUtil.d(TAG, "API_GET_DISTANCE: " + apiGetDistance);
                if (!apiGetDistance) {
                    removeRequest(apiCode, requestId);
                    LogUtil.e(TAG, "request. Failed to request.");
                    return false;
                }
            }
            break;
            case RutoNetworkController.API_GET_OFFERS: {
                mWaitingRequestList.add(request);

                boolean apiRequestAllOffers = mApiRequester.getOffers(mContext, apiCode, this, data);
                LogUtil.d(TAG, "API_GET_OFFERS: " + apiRequestAllOffers);
                if (!apiRequestAllOffers) {
                    removeRequest(apiCode, requestId);
                    LogUtil.e(TAG, "request. Failed to request.");
                    return false;
                }
            }
            break;
            case RutoNetworkController.API_SHOP_DETAILS: {
                mWaitingRequestList.add(request);

                boolean apiRequestAllOffers = mApiRequester.getShopDetails(mContext, apiCode, this, data);
                LogUtil.d(TAG, "API_SHOP_DETAILS: " + apiRequestAllOffers);
                if (!apiRequestAllOffers) {
                    removeRequest(apiCode, requestId);
                    LogUtil.e(TAG, "request. Failed to request.");
                    return false;
                }
            }
            break;
            case RutoNetworkController.API_OFFER_TERMS: {
                mWaitingRequestList.add(request);

                boolean apiRequestAllOffers = mApiRequester.getOfferTerms(mContext, apiCode, this, data);
                LogUtil.d(TAG, "API_OFFER_TERMS: " + apiRequestAllOffers);
                if (!apiRequestAllOffers) {
                    removeRequest(apiCode, requestId);
                    LogUtil.e(TAG, "request. Failed to request.");
                    return false;
                }
            }
            break;
            case RutoNetworkController.API_UPDATE_PAYTM: {
                mWaitingRequestList.add(request);

                boolean apiRequestUpdatePaytm = mApiRequester.updatePaytm(mContext, apiCode, this, data);
                LogUtil.d(TAG, "API_UPDATE_PAYTM: " + apiRequestUpdatePaytm);
                if (!apiRequestUpdatePaytm) {
                    removeRequest(apiCode, requestId);
                    LogUtil.e(TAG, "request. Failed to request.");
                    return false;
                }
            }
            break;
            case RutoNetworkController.API_TOLL_UPDATE: {
                mWaitingRequestList.add(request);

                boolean apiTollUpdate = mApiRequester.updateToll(mContext, apiCode, this, data);
                LogUtil.d(TAG, "API_TOLL_UPDATE: " + apiTollUpdate);
                if (!apiTollUpdate) {
                    removeRequest(apiCode, requestId);
                    LogUtil.e(TAG, "request. Failed to request.");
                    return false;
                }
            }
            break;
            case RutoNetworkController.API_VERSION_CHECK: {
                mWaitingRequestList.add(request);

                if (!mApiRequester.versionCheck(mContext, apiCode, this, data)) {
                    removeRequest(apiCode, requestId);
                    LogUtil.e(TAG, "request. Failed to request.");
                    return false;
                }
            }
            break;
            case RutoNetworkController.API_USAGE_STATS: {
                mWaitingRequestList.add(request);

                if (!mApiRequester.updateUsage(mContext, apiCode, this, data)) {
                    removeRequest(apiCode, requestId);
                    LogUtil.e(TAG, "request. Failed to request.");
                    return false;
                }
            }
            break;
            case RutoNetworkController.API_UPDATE_DOB: {
                mWaitingRequestList.add(request);

                boolean apiRequestUpdateDob = mApiRequester.updateDob(mContext, apiCode, this, data);
                LogUtil.d(TAG, "API_UPDATE_DOB: " + apiRequestUpdateDob);
                if (!apiRequestUpdateDob) {
                    removeRequest(apiCode, requestId);
                    LogUtil.e(TAG, "request. Failed to request.");
                    return false;
                }
            }
            break;
            case RutoNetworkController.API_UPDATE_GENDER: {
                mWaitingRequestList.add(request);

                boolean apiRequestUpdateGender = mApiRequester.updateGender(mContext, apiCode, this, data);
                LogUtil.d(TAG, "API_UPDATE_GENDER: " + apiRequestUpdateGender);
                if (!apiRequestUpdateGender) {
                    removeRequest(apiCode, requestId);
                    LogUtil.e(TAG, "request. Failed to request.");
                    return false;
                }
            }
            break;
            case RutoNetworkController.API_REWARDS_POINTS: {
                mWaitingRequestList.add(request);

                if (!mApiRequester.updateRewards(mContext, apiCode, this, data)) {
                    removeRequest(apiCode, requestId);
                    LogUtil.e(TAG, "request. Failed to request.");
                    return false;
                }
            }
            break;
            case RutoNetworkController.API_RATE_US: {
                mWaitingRequestList.add(request);

                if (!mApiRequester.updateRateUs(mContext, apiCode, this, data)) {
                    removeRequest(apiCode, requestId);
                    LogUtil.e(TAG, "request. Failed to request.");
                    return false;
                }
            }
            break;
            case RutoNetworkController.API_RATING_REVIEW: {
                mWaitingRequestList.add(request);

                boolean apiRequestUpdateRating = mApiRequester.updateRating(mContext, apiCode, this, data);
                LogUtil.d(TAG, "API_RATING_REVIEW: " + apiRequestUpdateRating);
                if (!apiRequestUpdateRating) {
                    removeRequest(apiCode, requestId);
                    LogUtil.e(TAG, "request. Failed to request.");
                    return false;
                }
            }
            break;
            case RutoNetworkController.API_EDIT_NAME: {
                mWaitingRequestList.add(request);

                boolean apiRequestUpdateName = mApiRequester.updateName(mContext, apiCode, this, data);
                LogUtil.d(TAG, "API_UPDATE_NAME: " + apiRequestUpdateName);
                if (!apiRequestUpdateName) {
                    removeRequest(apiCode, requestId);
                    LogUtil.e(TAG, "request. Failed to request.");
                    return false;
                }
            }
            break;
            case RutoNetworkController.API_EDIT_EMAIL: {
                mWaitingRequestList.add(request);

                boolean apiRequestUpdateEmailId = mApiRequester.updateEmail(mContext, apiCode, this, data);
                LogUtil.d(TAG, "API_UPDATE_EMAIL: " + apiRequestUpdateEmailId);
                if (!apiRequestUpdateEmailId) {
                    removeRequest(apiCode, requestId);
                    LogUtil.e(TAG, "request. Failed to request.");
                    return false;
                }
            }
            break;
            case RutoNetworkController.API_TRIP_COMPLETE: {
                mWaitingRequestList.add(request);

                boolean apiRequestTripComplete = mApiRequester.updateTripComplete(mContext, apiCode, this, data);
                LogUtil.d(TAG, "API_TRIP_COMPLETE: " + apiRequestTripComplete);
                if (!apiRequestTripComplete) {
                    removeRequest(apiCode, requestId);
                    LogUtil.e(TAG, "request. Failed to request.");
                    return false;
                }
            }
            break;
            case RutoNetworkController.API_UPDATE_ROUTE_DETAILS: {
                mWaitingRequestList.add(request);

                boolean apiRequestValidRoute = mApiRequester.updateRouteDetails(mContext, apiCode, this, data);
                LogUtil.d(TAG, "API_UPDATE_ROUTE_DETAILS: " + apiRequestValidRoute);
                if (!apiRequestValidRoute) {
                    removeRequest(apiCode, requestId);
                    LogUtil.e(TAG, "request. Failed to request.");
                    return false;
                }
            }
            break;
            case RutoNetworkController.API_TERMS_POLICY: {
                mWaitingRequestList.add(request);

                if (!mApiRequester.getTermsPolicy(mContext, apiCode, this, data)) {
                    removeRequest(apiCode, requestId);
                    LogUtil.e(TAG, "request. Failed to request.");
                    return false;
                }
            }
            break;
            case RutoNetworkController.API_FUEL_RATE: {
                mWaitingRequestList.add(request);

                boolean apiFuelRateUpdate = mApiRequester.getFuelPrice(mContext, apiCode, this, data);
                LogUtil.d(TAG, "API_FUEL_RATE: " + apiFuelRateUpdate);
                if (!apiFuelRateUpdate) {
                    removeRequest(apiCode, requestId);
                    LogUtil.e(TAG, "request. Failed to request.");
                    return false;
                }

            }
            break;
            // As in the other branches, the entry is removed when sending fails, but the three
            // Facebook branches log no error.
            case RutoNetworkController.API_FB_LOGIN: {
                mWaitingRequestList.add(request);

                if (!mApiRequester.updateFacebookLogin(mContext, apiCode, this, data)) {
                    removeRequest(apiCode, requestId);
                    return false;
                }
            }
            break;
            case RutoNetworkController.API_FB_OTP: {
                mWaitingRequestList.add(request);

                if (!mApiRequester.updateFacebookOTP(mContext, apiCode, this, data)) {
                    removeRequest(apiCode, requestId);
                    return false;
                }
            }
            break;
            case RutoNetworkController.API_FB_VERIFY: {
                mWaitingRequestList.add(request);

                if (!mApiRequester.updateFacebookVerify(mContext, apiCode, this, data)) {
                    removeRequest(apiCode, requestId);
                    return false;
                }

            }
            break;
            case RutoNetworkController.API_GET_PROMO: {
                mWaitingRequestList.add(request);

                if (!mApiRequester.getPromo(mContext, apiCode, this, data)) {
                    removeRequest(apiCode, requestId);
                    LogUtil.e(TAG, "request. Failed to request.");
                    return false;
                }

            }
            break;


            // Blocking way point calls use getWayPoints; the non-blocking code below uses
            // different requester methods but shares the parser.
            case RutoNetworkController.API_GET_WAY_POINTS: {
                mWaitingRequestList.add(request);

                if (!mApiRequester.getWayPoints(mContext, apiCode, this, data)) {
                    removeRequest(apiCode, requestId);
                    LogUtil.e(TAG, "request. Failed to request.");
                    return false;
                }

            }
            break;
            // The feature flag is read on every call, so toggling Feature.WAYPOINTS_FOR_LINEDATA
            // changes which requester method the next request uses. The reply is parsed the same
            // way either way.
            case RutoNetworkController.API_GET_WAY_POINTS_NON_BLOCKING: {
                mWaitingRequestList.add(request);

                if (Feature.isEnabled(Feature.WAYPOINTS_FOR_LINEDATA)) {
                    if (!mApiRequester.getWayPointsForLineData(mContext, apiCode, this, data)) {
                        removeRequest(apiCode, requestId);
                        LogUtil.e(TAG, "request. Failed to request.");
                        return false;
                    }
                } else {
                    if (!mApiRequester.getWayPointsNonBlocking(mContext, apiCode, this, data)) {
                        removeRequest(apiCode, requestId);
                        LogUtil.e(TAG, "request. Failed to request.");
                        return false;
                    }
                }

            }
            break;
            // An API code with no branch here adds no entry, starts no call and returns true, so
            // no listener callback follows.
            default: {
                break;
            }
        }
        // true only means the requester accepted the call; the call's own success or failure is
        // reported later through the listener.
        return true;
    }


    /**
     * Called by validateResponse when a reply has status 500. For a non-null request it always
     * takes the old entry out of the waiting list. It then either reports final failure to the
     * listener, or sends the same call again through request() with one less retry, which gives
     * the resend a fresh id.
     */
    public void retry(RutoRequestModel request, String errorCode) {
        if (request == null) {
            LogUtil.e(TAG, "retry. Invalid request.");
            return;
        }

        // Removing the entry first keeps it from being matched again. A late reply carrying the
        // old id is then dropped by validateResponse as an unknown request, with no listener call.
        removeRequest(request.getApiCode(), request.getId());
        LogUtil.e(TAG, "retry. token: " + request.getApiCode()
                + ", id: " + request.getId()
                + ", maxNumRetries: " + request.getMaxNumRetries());

        // The budget counts remaining resends. For example, a request built with 1 is resent once
        // with 0, and a 500 reply to that resend arrives here with 0 < 1 and ends the call.
        if (request.getMaxNumRetries() < 1) {
            LogUtil.e(TAG, "retry. No more retry.");

            RutoControllerListener listener = request.getListener();
            if (listener != null) {
                // The error code is the one passed in ("500" from validateResponse), and the
                // message is null.
                listener.onControlFail(request.getApiCode(), request.getRequestData(), errorCode, null, request.getNeedErrorDialog());
            }
            return;
        }

        // The resend reuses the listener, Bundle and error-dialog flag; request() gives it a new
        // id in that Bundle and a new waiting entry.
        request(request.getApiCode(), request.getListener(), request.getRequestData(), request.getNeedErrorDialog(), request.getMaxNumRetries() - 1);
    }

    /**
     * Parses one accepted reply off the main thread and reports it to the listener on the main
     * thread. It keeps everything it needs from the request, so the JSON work in doInBackground
     * never touches the waiting list; the entry is removed only in onPostExecute.
     */
    private class AsyncResponseParser extends AsyncTask<Void, Void, Object> {
        /**
         * apiCode and requestId come from onResponse. requestId is the id read from the reply
         * Bundle, and onPostExecute uses it to remove the entry.
         */
        public final int apiCode;
        public String requestId;
        public RutoRequestModel request;
        /**
         * The request's own Bundle, which validateResponse has already stamped with
         * EXTRA_STATUS_CODE; it is handed back to the listener in both outcomes.
         */
        public final Bundle requestData;
        /**
         * Captured in the constructor on the thread that called onResponse, so doInBackground
         * reads only this field and not the ResultInfo.
         */
        public final Object resultObject;

        /**
         * request must not be null, since its Bundle is read here; onResponse builds the parser
         * only after getRequest has returned a non-null entry.
         */
        public AsyncResponseParser(int apiCode, RutoRequestModel request, ResultInfo result, String id) {
            this.request = request;
            this.apiCode = apiCode;
            this.requestData = request.getRequestData();
            this.resultObject = result.getResultObject();
            requestId = id;
        }

        @Override
        public void onPreExecute() {
        }

        /**
         * Turns the reply text into the model class for apiCode and returns it. It returns null
         * when Gson throws JsonSyntaxException, when the parse yields null, or, for some codes,
         * when the model's data field is null. validateResponse has already cast the reply object
         * to String and rejected empty text, so the casts below see non-empty strings.
         */
        @Override
        public Object doInBackground(Void... params) {
            LogUtil.d(TAG, "doInBackground : apiCode: " + apiCode);

            LogUtil.v(TAG, " resultObject: " + resultObject);

            Object resultObj = null;
            Gson gson = new Gson();

            // Only codes with a case here can produce a result. Any other code leaves resultObj
            // null, and onPostExecute reports that as a failure.
            switch (apiCode) {
                case RutoNetworkController.API_GET_ALERTS:
                    try {
                        resultObj = gson.fromJson((String) resultObject, AlertDataModelJs.class);
                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG, "onResponse Error. " + e.getMessage());
                        return null;
                    }

                    // Casting a null reference is allowed in Java, and the || below tests
                    // resultObj first, so data is read only from a parsed object. This code, like
                    // offers, shop details, way points and promo, also fails when data is null.
                    AlertDataModelJs alertDataModelJs = (AlertDataModelJs) resultObj;
                    if (resultObj == null || alertDataModelJs.data == null) {
                        LogUtil.d(TAG, "onResponse. Invalid resp.");
                        return null;
                    }
                    break;
                // This code accepts any non-null AlertDataModelJs without looking at its fields;
                // the later cases that parse into AlertDataModelJs do the same.
                case RutoNetworkController.API_ADD_RPOINT:
                    try {
                        resultObj = gson.fromJson((String) resultObject, AlertDataModelJs.class);
                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG, "onResponse Error. " + e.getMessage());
                        return null;
                    }

                    if (resultObj == null) {
                        LogUtil.d(TAG, "onResponse. Invalid resp.");
                        return null;
                    }
                    break;
                case RutoNetworkController.API_RMV_RPOINT:
                    try {
                        resultObj = gson.fromJson((String) resultObject, AlertDataModelJs.class);
                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG, "onResponse Error. " + e.getMessage());
                        return null;
                    }

                    if (resultObj == null) {
                        LogUtil.d(TAG, "onResponse. Invalid resp.");
                        return null;
                    }
                    break;
                case RutoNetworkController.API_GET_DISTANCE:
                    try {
                        resultObj = gson.fromJson((String) resultObject, AlertDataModelJs.class);
                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG, "onResponse Error. " + e.getMessage());
                        return null;
                    }

                    if (resultObj == null) {
                        LogUtil.d(TAG, "onResponse. Invalid resp.");
                        return null;
                    }
                    break;
                case RutoNetworkController.API_GET_OFFERS:
                    try {
                        resultObj = gson.fromJson((String) resultObject, OfferModelJs.class);
                        LogUtil.d("API_GET_OFFERS", "gson " + resultObj);

                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG, "onResponse Error. " + e.getMessage());
                        return null;
                    }

                    OfferModelJs offerModelJs = (OfferModelJs) resultObj;
                    if (resultObj == null || offerModelJs.data == null) {
                        LogUtil.d(TAG, "onResponse. Invalid resp.");
                        return null;
                    }
                    break;
                case RutoNetworkController.API_SHOP_DETAILS:
                    try {
                        resultObj = gson.fromJson((String) resultObject, ShopModelJs.class);
                        LogUtil.d("API_GET_OFFERS", "gson " + resultObj);
                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG, "onResponse Error. " + e.getMessage());
                        return null;
                    }

                    ShopModelJs shopModelJs = (ShopModelJs) resultObj;
                    if (resultObj == null || shopModelJs.data == null) {
                        LogUtil.d(TAG, "onResponse. Invalid resp.");
                        return null;
                    }
                    break;
                // Parsed into the generic DataModelJs; as with usage stats and reward points, only
                // a null result is rejected.
                case RutoNetworkController.API_OFFER_TERMS:
                    try {
                        resultObj = gson.fromJson((String) resultObject, DataModelJs.class);
                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG, "onResponse Error. " + e.getMessage());
                        return null;
                    }

                    if (resultObj == null) {
                        LogUtil.d(TAG, "onResponse. Invalid resp.");
                        return null;
                    }
                    break;
                case RutoNetworkController.API_UPDATE_PAYTM:
                    try {
                        resultObj = gson.fromJson((String) resultObject, AlertDataModelJs.class);
                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG, "onResponse Error. " + e.getMessage());
                        return null;
                    }

                    if (resultObj == null) {
                        LogUtil.d(TAG, "API_UPDATE_PAYTM:- onResponse. Invalid resp.");
                        return null;
                    }
                    break;
                // Applies the version result to SettingsUtils before returning. Status 0 stores
                // key_update_app as "true" together with the reply's msg, status 1 stores "false",
                // and any other status changes nothing. The model is still returned, so the
                // listener sees the status too.
                case RutoNetworkController.API_VERSION_CHECK:
                    try {
                        resultObj = gson.fromJson((String) resultObject, DataModelJs.class);
                        // A null parse returns at once, before any setting is written.
                        if (resultObj == null)
                            return null;
                        DataModelJs version_check = ((DataModelJs) resultObj);
                        int status = version_check.status;

                        if (status == 0) {
                            String message_update = version_check.msg;
                            SettingsUtils.getInstance().putServiceValues("key_update_app", "true");
                            SettingsUtils.getInstance().putServiceValues("key_update_msg", message_update);
                        } else if (status == 1) {
                            SettingsUtils.getInstance().putServiceValues("key_update_app", "false");
                        }
                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG, "onResponse Error. " + e.getMessage());
                        return null;
                    }
                    break;
                case RutoNetworkController.API_USAGE_STATS:
                    try {
                        resultObj = gson.fromJson((String) resultObject, DataModelJs.class);
                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG, "onResponse Error. " + e.getMessage());
                        return null;
                    }

                    if (resultObj == null) {
                        LogUtil.d(TAG, "API_USAGE_STATS:- onResponse. Invalid resp.");
                        return null;
                    }
                    break;
                case RutoNetworkController.API_UPDATE_DOB:
                    try {
                        resultObj = gson.fromJson((String) resultObject, AlertDataModelJs.class);
                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG, "onResponse Error. " + e.getMessage());
                        return null;
                    }

                    if (resultObj == null) {
                        LogUtil.d(TAG, "API_UPDATE_DOB:- onResponse. Invalid resp.");
                        return null;
                    }
                    break;
                case RutoNetworkController.API_UPDATE_GENDER:
                    try {
                        resultObj = gson.fromJson((String) resultObject, AlertDataModelJs.class);
                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG, "onResponse Error. " + e.getMessage());
                        return null;
                    }

                    if (resultObj == null) {
                        LogUtil.d(TAG, "API_UPDATE_GENDER:- onResponse. Invalid resp.");
                        return null;
                    }
                    break;
                case RutoNetworkController.API_REWARDS_POINTS:
                    try {
                        resultObj = gson.fromJson((String) resultObject, DataModelJs.class);
                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG, "onResponse Error. " + e.getMessage());
                        return null;
                    }

                    if (resultObj == null) {
                        LogUtil.d(TAG, "API_USAGE_STATS:- onResponse. Invalid resp.");
                        return null;
                    }
                    break;
                // There is no explicit null check here, but a null parse still falls through to
                // the final return and onPostExecute treats it as a failure.
                case RutoNetworkController.API_RATE_US:
                    try {
                        resultObj = gson.fromJson((String) resultObject, DataModelJs.class);
                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG, "onResponse Error. " + e.getMessage());
                        return null;
                    }
                    break;
                case RutoNetworkController.API_RATING_REVIEW:
                    try {
                        resultObj = gson.fromJson((String) resultObject, AlertDataModelJs.class);
                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG, "onResponse Error. " + e.getMessage());
                        return null;
                    }

                    if (resultObj == null) {
                        LogUtil.d(TAG, "API_RATING_REVIEW:- onResponse. Invalid resp.");
                        return null;
                    }
                    break;
                // Name and email edits both parse into EditProfileModel from the Model package
                // rather than into a network JSON model.
                case RutoNetworkController.API_EDIT_NAME:
                    try {
                        resultObj = gson.fromJson((String) resultObject, EditProfileModel.class);
                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG, "onResponse Error. " + e.getMessage());
                        return null;
                    }

                    if (resultObj == null) {
                        LogUtil.d(TAG, "API_UPDATE_NAME:- onResponse. Invalid resp.");
                        return null;
                    }
                    break;
                case RutoNetworkController.API_EDIT_EMAIL:
                    try {
                        resultObj = gson.fromJson((String) resultObject, EditProfileModel.class);
                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG, "onResponse Error. " + e.getMessage());
                        return null;
                    }

                    if (resultObj == null) {
                        LogUtil.d(TAG, "API_UPDATE_NAME:- onResponse. Invalid resp.");
                        return null;
                    }
                    break;
                case RutoNetworkController.API_TRIP_COMPLETE:
                    LogUtil.d(TAG, "API_TRIP_COMPLETE:- ");
                    try {
                        resultObj = gson.fromJson((String) resultObject, AlertDataModelJs.class);
                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG, "API_TRIP_COMPLETE onResponse Error. " + e.getMessage());
                        return null;
                    }

                    if (resultObj == null) {
                        LogUtil.d(TAG, "API_TRIP_COMPLETE:- onResponse. Invalid resp.");
                        return null;
                    }
                    break;
                // Route details replies use RouteValidModelJs, and only a null parse is rejected.
                case RutoNetworkController.API_UPDATE_ROUTE_DETAILS:
                    LogUtil.d(TAG, "API_UPDATE_ROUTE_DETAILS:- ");
                    try {
                        resultObj = gson.fromJson((String) resultObject, RouteValidModelJs.class);
                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG, "API_UPDATE_ROUTE_DETAILS onResponse Error. " + e.getMessage());
                        return null;
                    }
                    if (resultObj == null) {
                        LogUtil.d(TAG, "API_UPDATE_ROUTE_DETAILS:- onResponse. Invalid resp.");
                        return null;
                    }
                    break;
                case RutoNetworkController.API_TERMS_POLICY:
                    LogUtil.d(TAG, "API_TERMS_POLICY:- ");
                    try {
                        resultObj = gson.fromJson((String) resultObject, TermsPolicyModelJs.class);
                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG, "API_TERMS_POLICY onResponse Error. " + e.getMessage());
                        return null;
                    }

                    if (resultObj == null) {
                        LogUtil.d(TAG, "API_TERMS_POLICY:- onResponse. Invalid resp.");
                        return null;
                    }
                    break;

                // A way point reply must parse and have a non-null data list; an empty list is
                // accepted.
                case RutoNetworkController.API_GET_WAY_POINTS:
                    try {
                        resultObj = gson.fromJson((String) resultObject, WayPointModelJs.class);
                        if(resultObj!=null){
                            ArrayList<WayPointsModel> wayPointModel = ((WayPointModelJs) resultObj).data;
                        }

                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG, "onResponse Error. " + e.getMessage());
                        return null;
                    }

                    WayPointModelJs wayPointModelObj = (WayPointModelJs) resultObj;
                    if (resultObj == null || wayPointModelObj.data == null) {
                        LogUtil.d(TAG, "onResponse. Invalid resp.");
                        return null;
                    }
                    break;
                case RutoNetworkController.API_FUEL_RATE:
                    try {
                        resultObj = gson.fromJson((String) resultObject, AlertDataModelJs.class);
                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG, "onResponse Error. " + e.getMessage());
                        return null;
                    }

                    if (resultObj == null) {
                        LogUtil.d(TAG, "API_FUEL_RATE:- onResponse. Invalid resp.");
                        return null;
                    }
                    break;
                // A promo reply needs a non-null data field, like alerts and offers.
                case RutoNetworkController.API_GET_PROMO:
                    try {
                        resultObj = gson.fromJson((String) resultObject, PromoModelJs.class);
                        LogUtil.d("finall", "reswaa " + resultObj);
                        if (resultObj != null && ((PromoModelJs) resultObj).data != null) {
                            LogUtil.d("finall", "resww " + ((PromoModelJs) resultObj).data);
                        }

                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG, "onResponse Error. " + e.getMessage());
                        return null;
                    }

                    PromoModelJs promoModelJs = (PromoModelJs) resultObj;
                    if (resultObj == null || promoModelJs.data == null) {
                        LogUtil.d(TAG, "onResponse. Invalid resp.");
                        return null;

                    }
                    break;
                // Both senders used for this code get the same WayPointModelJs parsing and the
                // same non-null data rule as API_GET_WAY_POINTS.
                case RutoNetworkController.API_GET_WAY_POINTS_NON_BLOCKING:
                    try {
                        resultObj = gson.fromJson((String) resultObject, WayPointModelJs.class);
                        if(resultObj!=null){
                            ArrayList<WayPointsModel> wayPointModel = ((WayPointModelJs) resultObj).data;
                        }

                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG, "onResponse Error. " + e.getMessage());
                        return null;
                    }

                    WayPointModelJs wayPointModelObjObj = (WayPointModelJs) resultObj;
                    if (resultObj == null || wayPointModelObjObj.data == null) {
                        LogUtil.d(TAG, "onResponse. Invalid resp.");
                        return null;
                    }
                    break;
                // The three Facebook cases return null on a JsonSyntaxException without logging
                // it, and otherwise reject only a null parse.
                case RutoNetworkController.API_FB_LOGIN:
                    try {
                        resultObj = gson.fromJson((String) resultObject, FacebookLoginModel.class);
                    } catch (JsonSyntaxException e) {
                        return null;
                    }
                    if (resultObj == null) {
                        LogUtil.d(TAG, "API_UPDATE_NAME:- onResponse. Invalid resp.");
                        return null;
                    }
                    break;
                case RutoNetworkController.API_FB_OTP:
                    try {
                        resultObj = gson.fromJson((String) resultObject, FacebookOTPModel.class);
                    } catch (JsonSyntaxException e) {
                        return null;
                    }
                    if (resultObj == null) {
                        LogUtil.d(TAG, "API_UPDATE_NAME:- onResponse. Invalid resp.");
                        return null;
                    }
                    break;
                case RutoNetworkController.API_FB_VERIFY:
                    try {
                        resultObj = gson.fromJson((String) resultObject, FacebookVerifyModel.class);
                    } catch (JsonSyntaxException e) {
                        return null;
                    }
                    if (resultObj == null) {
                        LogUtil.d(TAG, "API_UPDATE_NAME:- onResponse. Invalid resp.");
                        return null;
                    }
                    break;
            }
            // Reached with the parsed model, or with null for a null API_RATE_US parse or a code
            // with no case above.
            return resultObj;
        }

        /**
         * Runs on the main thread after doInBackground. In both outcomes the request is removed
         * before the listener is called, so a listener that immediately sends the same API again
         * starts from a list without this entry.
         */
        @Override
        public void onPostExecute(Object resultObj) {
            LogUtil.v(TAG, "onPostExecute. apiCode: " + apiCode);
            RutoControllerListener listener = request.getListener();

            // A null result covers JSON errors, null parses, a null data field and codes with no
            // parser case. All of them reach the listener with a null error code and the same
            // message.
            if (resultObj == null) {
                LogUtil.e(TAG, "onPostExecute. Invalid results.");
                removeRequest(apiCode, requestId);

                if (listener != null) {
                    listener.onControlFail(apiCode, requestData, null, "Invalid server response data.", request.getNeedErrorDialog());
                }
                return;
            }
            int code = apiCode;
            // The request leaves the list only now, after parsing, so it counted as waiting for
            // the whole background step.
            removeRequest(apiCode, requestId);
            if (listener != null) {
                // The listener gets the original request Bundle and the parsed model. The model's
                // class depends on the API code, so the listener must cast resultObj to match.
                listener.onControlSuccess(code, requestData, resultObj);
            }
        }
    }

    /**
     * Returns true only when all of the following hold: a waiting request matches, the result is
     * non-null, the status code is not 500, the result code is exactly "0", and the result object
     * is a non-empty String. Every false path first removes the request and then notifies the
     * listener, except the 500 path, where retry removes it and only notifies the listener once
     * the budget is used up.
     */
    public boolean validateResponse(int apiCode, ResultInfo result, Bundle data) {
        // The id comes from the reply Bundle; a null Bundle leaves it null, which can only match
        // an entry with an empty id.
        String requestId = null;

        if (data != null) {
            requestId = data.getString(EXTRA_REQUEST_ID, null);
        }

        LogUtil.d(TAG, "validateResponse. + requestId: + " + requestId);

        // Looks the request up without removing it; on success the entry must still be in the list
        // for onResponse to find it again.
        RutoRequestModel request = getRequest(apiCode, requestId);

        // An unknown reply, for example one whose request was already retried or removed, is
        // dropped without any listener call, because no listener is known for it.
        if (request == null) {
            LogUtil.e(TAG, "onResponse. Invalid request.");
            removeRequest(apiCode, requestId);
            return false;
        }

        RutoControllerListener listener = request.getListener();
        Bundle requestData = request.getRequestData();

        // A null result reaches the listener with a null error code and a generic message.
        if (result == null) {
            LogUtil.e(TAG, "onResponse. Invalid result.");
            removeRequest(apiCode, requestId);

            if (listener != null) {
                listener.onControlFail(apiCode, requestData, null, "Invalid server response.", request.getNeedErrorDialog());
            }
            return false;
        }

        LogUtil.v(TAG, "validateResponse. resultCode: " + result.getResultCode() + " resultMessage: " + result.getResultMessage() + " statusCode :" + result.getStatusCode());

        // The status is checked before the result code, so every 500 reply is retried whatever its
        // body says, and EXTRA_STATUS_CODE is not written for it.
        if (result.getStatusCode() == 500) {   //Retry for error code 500
            retry(request, "500");
            return false;
        }

        // From here on the Bundle carries the status in both outcomes. For example, a reply with
        // status 200 and result code "2" reaches onControlFail with status 200 in the Bundle and
        // error code "2".
        requestData.putInt(EXTRA_STATUS_CODE, result.getStatusCode());

        // Only the exact string "0" counts as success; null, "00" and " 0" all fail. The server's
        // result code and message are passed to the listener unchanged.
        if (!TextUtils.equals(result.getResultCode(), "0")) {
            LogUtil.v(TAG, "onResponse. resultCode: " + result.getResultCode() + " resultMessage: " + result.getResultMessage());

            removeRequest(apiCode, requestId);
            if (listener != null) {

                listener.onControlFail(apiCode, requestData, result.getResultCode(), result.getResultMessage(), request.getNeedErrorDialog());
            }

            return false;
        }

        // The cast fails with a ClassCastException if the result object is not a String, while
        // null or "" leads to the no-data failure.
        if (TextUtils.isEmpty((String) result.getResultObject())) {
            LogUtil.e(TAG, "onResponse. Invalid resultObject.");
            removeRequest(apiCode, requestId);

            if (listener != null) {
                listener.onControlFail(apiCode, requestData, null, "Server response has no data.", request.getNeedErrorDialog());
            }
            return false;
        }
        // On true the request is still waiting, and onResponse goes on to parse the reply.
        return true;
    }
}
