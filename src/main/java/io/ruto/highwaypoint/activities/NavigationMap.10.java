/*
 * Reacts to server responses for a map screen that shows a travel route, waypoint markers and
 * alerts. A single callback switches on the request id and updates several shared stores: the
 * Singleton, the static waypoint lists, the local database and the screen. Waypoints arrive in
 * pages. The first response (1002) carries page 0 and a loop count, and each later page (1003) is
 * stored under its loop index in mWpOrder. When the last page arrives, all pages are merged,
 * sorted by distance and de-duplicated by id. Other request ids handle trip completion, alert
 * settings, rest point add and remove, promo data and travelled distance.
 */
package io.ruto.highwaypoint.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import io.ruto.highwaypoint.Model.AlertDataModel;
import io.ruto.highwaypoint.Model.RouteDatasModel;
import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.jsonmodel.AlertDataModelJs;
import io.ruto.highwaypoint.network.jsonmodel.WayPointModelJs;
import io.ruto.highwaypoint.networkmanager.request.CategoryListRequest;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.ConnectivityReceiver;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.Feature;
import io.ruto.highwaypoint.utils.ISessionExp;
import io.ruto.highwaypoint.utils.IWayPointListener;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SessionExpired;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Screen to display travel path in google map, which display markers for alerting user and allow user
 * to tap and show waypoint detail
 */
public class NavigationMap extends FragmentActivity implements LocationListener,
        IWayPointListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, ISessionExp,
        GoogleApiClient.OnConnectionFailedListener, TextToSpeech.OnInitListener, DialogInterface.OnDismissListener,
        ConnectivityReceiver.ConnectivityReceiverListener, RutoControllerListener,
        View.OnClickListener, GoogleMap.OnCameraMoveStartedListener,
        AdapterView.OnItemClickListener,
        CategoryListRequest.OnSuccessListener,
        LocationSource
{

    // coordinate list for way point which are received from server
    public static ArrayList<WayPointsModel> wayPoints = new ArrayList<>();
    /**
     * Static like wayPoints, so both lists are shared by every instance of the screen and outlive
     * it. It is cleared before the first page of a new waypoint download is filtered.
     */
    public static ArrayList<WayPointsModel> filteredWayPoints = new ArrayList<>();
    public LatLng startLatLng;
    public Marker currentMarker;
    public RouteDatasModel routeDatasModel;
    public String mResponseMsg, mServerMsg;
    public Context mContext;
    public String alertMessage;
    /**
     * mStartService and mNoData gate the navigation service start after the alert settings
     * response. It starts only when mStartService is true and mNoData is false, and mNoData
     * becomes true once the user accepts the no-data dialog.
     */
    public boolean mStartService, mNoData;
    /**
     * Collects the ids of waypoints whose category_id is "12" during the final merge, each
     * followed by a comma. For example, ids 7 and 9 give "7,9,". It is appended to and never reset
     * here, so mTollWaypointIds must be created before the merge runs.
     */
    public StringBuilder mTollWaypointIds;
    public DBHandler dbHandler;
    public Animation animation;
    public ImageView progress_image;
    public LinearLayout mDataFetchingLay;
    public Dialog dialog;
    public ProgressDialog progressDialog;
    public ProgressDialog progressDialog2;
    public TextView mRatingText, distanceText;
    public int mPromoTime;
    /**
     * After a distance response succeeds, mTotalDist is reduced by mTotalTravelledDist, which is
     * the same value as mCrossedDist.
     */
    public double mTotalDist;
    public double mTotalTravelledDist;
    public double mCrossedDist;
    public UIHandler mUiHandler;
    /**
     * The two loading timers are cancelled and set to null whenever a paged download ends with no
     * waypoints or no status.
     */
    public CountDownTimer mLoading;
    public CountDownTimer mLastLoading;
    /**
     * Counts the page responses (1003) received. When WAYPOINTS_FOR_LINEDATA is on, reaching
     * Singleton.loopCount marks the last page, whatever order the pages came in.
     */
    public int mLoopCounter;
    /**
     * Maps a loop index to that page's waypoints. Key 0 holds the first response's page. The map
     * is created only when loopCount > 0 and is set back to null after the merge, so a null map
     * means no paged download is in progress.
     */
    public HashMap<Integer, ArrayList<WayPointsModel>> mWpOrder;

    /**
     * Called with the request id, the request bundle and the parsed result. The result is cast to
     * the model type each id expects: AlertDataModelJs for most ids and WayPointModelJs for 1002
     * and 1003. A mismatched type throws ClassCastException, because none of the casts are
     * guarded.
     */
    @Override
    public void onControlSuccess(int requestId, Bundle request, Object result) {

        LogUtil.d("NavigationMap", "onControlSuccess() resultObject: " + result);

        switch (requestId) {
            case 1022:

                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                LogUtil.d("NavigationMap", "onControlSuccess() API_TRIP_COMPLETE: ");
                AlertDataModelJs tripCompModel = (AlertDataModelJs) result;

                // status is turned into a String here, so the checks below compare text. Statuses
                // 1, 0 and 3 show the server message as a toast. Status 5 opens the
                // session-expired dialog, status 4 shows an alert dialog, and any other value
                // shows the generic error string.
                alertMessage = String.valueOf(tripCompModel.status);
                mResponseMsg = tripCompModel.msg;
                if (alertMessage.equals("1") || alertMessage.equals("0") || alertMessage.equals("3")) {
                    Toast toast = Toast.makeText(NavigationMap.this, mResponseMsg, Toast.LENGTH_SHORT);
                    toast.show();
                } else if (alertMessage.equals("5")) {
                    new SessionExpired().showSessionDialog(mResponseMsg, NavigationMap.this);
                } else if (alertMessage.equals("4")) {
                    showAlertDialog(mResponseMsg);
                } else {
                    Toast.makeText(NavigationMap.this, io.ruto.highwaypoint.R.string.errormsgs, Toast.LENGTH_SHORT).show();
                }

                // The local data is wiped whatever the status was. Route, path, waypoint and rest
                // point tables are deleted before the alert waypoint list is cleared and the
                // screen is left.
                dbHandler = DBHandler.getHelper(this);
                dbHandler.deleteAllRoute();
                dbHandler.deleteAllPath();

                dbHandler.deleteAllWaypoints();
                dbHandler.deleteAllRestPoints();

                // clearing a-z alert waypoints
                Singleton.getInstance().mAlertWaypoints.clear();


                // finishAffinity closes this activity and those below it in the task, and then the
                // home screen is started. As a result, Back cannot return to the finished trip.
                finishAffinity();

                Intent intent = new Intent(mContext, HomeActionBarActivity.class);
                startActivity(intent);

                break;

            case 1001:
                LogUtil.d("NavigationMap", "onControlSuccess() API_GET_ALERTS: ");
                AlertDataModelJs alertModelReceived = (AlertDataModelJs) result;

                // Status 5 opens the session dialog but does not return. The rest of this branch
                // still runs and stores whatever fields the response carries.
                int status = alertModelReceived.status;
                mResponseMsg = alertModelReceived.msg;
                String fRating = alertModelReceived.fRating;
                String promoTc = alertModelReceived.promoTc;
                String cashBackTc = alertModelReceived.cashBackTc;
                if (status == 5) {
                    new SessionExpired().showSessionDialog(mResponseMsg, this);

                }
                // Each optional field is copied into the Singleton only when present, so a missing
                // field keeps the previous value rather than clearing it.
                if (promoTc != null)
                    Singleton.getInstance().mPromoTc = promoTc;
                if (cashBackTc != null)
                    Singleton.getInstance().mCashBackTc = cashBackTc;
                if (fRating != null) {
                    try {
                        // A non-numeric rating is logged and the Singleton keeps its old value.
                        // The label below still shows the raw string, for example "Rated 4.2+" for
                        // "4.2".
                        Singleton.getInstance().fRating = Double.parseDouble(fRating);
                    } catch (NumberFormatException e) {
                        LogUtil.d("NavigationMap", e);
                    }
                    mRatingText.setText("Rated " + fRating + "+");
                }
                try {
                    // rTime is parsed the same way. A null value is skipped, and text that is not
                    // a number is logged and ignored.
                    String rTime = alertModelReceived.rTime;
                    if (rTime != null)
                        Singleton.getInstance().rTime = Integer.parseInt(rTime);
                } catch (NumberFormatException e) {
                    LogUtil.d("NavigationMap", e);
                }
                // A promo time of 0 means no promo timer is scheduled. Any other value, including
                // a negative one, schedules the timer.
                mPromoTime = alertModelReceived.time;
                if (mPromoTime != 0) {
                    schedulePromoTimer();
                }

                if (alertModelReceived.data != null) {
                    LogUtil.d("NavigationMap", "onControlSuccess() API_GET_ALERTS: " + alertModelReceived
                            .data.size());

                    // Each alert is tagged as a toll plaza when its type is "1". label_1 and
                    // label_2 are copied into the single and round trip amounts, and the alert is
                    // appended to the shared settings list. The list is not cleared first, so a
                    // repeated response adds entries again.
                    for (AlertDataModel alertDataModel : alertModelReceived.data) {
                        if (alertDataModel.type.equals("1")) {
                            alertDataModel.isTollPlaza = true;
                        } else {
                            alertDataModel.isTollPlaza = false;
                        }

                        alertDataModel.SingleTripAmount = alertDataModel.label_1;
                        alertDataModel.RoundTripAmount = alertDataModel.label_2;

                        Singleton.getInstance().mAlertSettingsArray.add(alertDataModel);
                    }
                }

                if (Feature.isEnabled(Feature.WAYPOINTS_FOR_LINEDATA)) {
                    clearMaplineData();
                }

                // The navigation service is started at most once per trigger. Resetting
                // tiggerService stops a later alert response from starting it again.
                Singleton.getInstance().isWaypointFetched = true;
                boolean tiggerService = Singleton.getInstance().tiggerService;
                if (mStartService && !mNoData && tiggerService) {
                    getNavigationService();
                    Singleton.getInstance().tiggerService = false;
                }

                break;

            case 1005:

                LogUtil.d("NavigationMap", "onControlSuccess() API_ADD_RPOINT: ");
                AlertDataModelJs addROPointModel = (AlertDataModelJs) result;

                alertMessage = String.valueOf(addROPointModel.status);
                mResponseMsg = addROPointModel.msg;
                if (alertMessage.equals("1") || alertMessage.equals("0") || !alertMessage.equals("5")) {
                    Toast.makeText(NavigationMap.this, mResponseMsg, Toast.LENGTH_LONG).show();
                } else {
                    new SessionExpired().showSessionDialog(addROPointModel.msg, NavigationMap.this);
                }


                break;

            case 1002:
                LogUtil.d("NavigationMap", "onControlSuccess() API_GET_WAY_POINTS: ");
                WayPointModelJs wayPointModelJs = (WayPointModelJs) result;

                // For 1002, status stays a String straight from the response, so a null status
                // would fail at equals below.
                alertMessage = wayPointModelJs.status;
                mResponseMsg = wayPointModelJs.msg;
                if (alertMessage.equals("1")) {

                    Singleton.getInstance().loopCount = wayPointModelJs.loopCount;
                    LogUtil.d("NavigationMap", "DownloadWayPointJsonDataasync doinBackground loopCount: " +
                            Singleton.getInstance().loopCount);
                    // This page is kept on routeDatasModel and appended to the static wayPoints
                    // list. Any waypoints already in that list from an earlier load stay in front
                    // of these.
                    routeDatasModel.wayPoints = wayPointModelJs.data;
                    wayPoints.addAll(routeDatasModel.wayPoints);
                    LogUtil.d("NavigationMap", "DownloadWayPointJsonDataasync doinBackground mRouteDatasModel: "
                            + routeDatasModel.toString());
                    try {
                        LogUtil.d("NavigationMap", "DownloadWayPointJsonData onPostExecute result: " + alertMessage);
                        if (alertMessage.equals("1")) {

                            LogUtil.d("NavigationMap", "DownloadWayPointJsonData onPostExecute mRouteDatas.wayPoints: "
                                    + wayPoints.size());

                            if (wayPoints.size() > 0) {

                                filteredWayPoints.clear();

                                // The shared filter selection is reset to a fixed default of three
                                // ids with matching positions before filtering starts. The same
                                // reset happens again before the final merge.
                                Singleton.getInstance().mfilterPosition.clear();
                                Singleton.getInstance().mfilterId.clear();
                                Singleton.getInstance().mfilterId.add("1");
                                Singleton.getInstance().mfilterId.add("3");
                                Singleton.getInstance().mfilterId.add("11");

                                Singleton.getInstance().mfilterPosition.add(0);
                                Singleton.getInstance().mfilterPosition.add(2);
                                Singleton.getInstance().mfilterPosition.add(10);

                                new FilterData(true, false, wayPoints).execute();

                                // The filter task has already started at this point, but the paged
                                // download is skipped if the activity is finishing.
                                if (isFinishing())
                                    return;

                                final int loopCount = Singleton.getInstance().loopCount;

                                LogUtil.d("NavigationMap", "DownloadWayPointJsonData onPostExecute loopCount: " + loopCount);
                                // With more pages (loopCount > 0), page 0 is stored under key 0
                                // and the rest are requested through Parallelism, or snack 13 is
                                // shown when offline. With no more pages, downloadLastLoopCount
                                // runs and UI message 14 is posted after 300 ms.
                                if (loopCount > 0) {
                                    mWpOrder = new HashMap<>();
                                    mWpOrder.put(0, wayPointModelJs.data);

                                    if (Connectivity.isConnected(this)) {
                                        Parallelism(loopCount);
                                    } else {
                                        showSnack(13, -1, false, false);
                                    }
                                } else {
                                    LogUtil.d("NavigationMap", "else part in DownloadWayPointJsonData=onPostExecute()" + loopCount);
                                    downloadLastLoopCount();
                                    mUiHandler.sendEmptyMessageDelayed(14, 300);
                                }
                            } else {
                                LogUtil.d("NavigationMap", "DownloadWayPointJsonData onPostExecute else LoopCounthasValue: ");
                                // Status was "1" but the list is empty, so handling passes to
                                // LoopCounthasValue instead of filtering.
                                LoopCounthasValue();
                            }

                        } else {

                            if (alertMessage != null) {
                                if (alertMessage.equals("2") || alertMessage.equals("0")) {
                                    Singleton.getInstance().noRouteData = false;
                                    showNoRouteDialog("The rest points for this route is currently not available. We will update soon!");

                                } else if (alertMessage.equals("4")) {
                                    // Status 4 keeps the server message in mServerMsg and hands it
                                    // to the UI handler as message 17. It is not shown directly
                                    // from this callback.
                                    mServerMsg = mResponseMsg;
                                    Message message = Message.obtain();
                                    message.what = 17;
                                    mUiHandler.sendMessage(message);
                                }

                            } else {
                                Toast.makeText(mContext, "No route data available", Toast.LENGTH_LONG)
                                        .show();

                            }
                        }
                    } catch (Exception e) {
                        LogUtil.d("NavigationMap", "DownloadWayPointJsonData=onPostExecute" + e
                                .getLocalizedMessage());
                    }
                } else if (alertMessage.equals("5")) {
                    // A status other than 1 or 5 hides the loading animation and shows a dialog
                    // that cannot be cancelled. The user must press OK, which sets mNoData, opens
                    // the home screen, clears the stored data and closes this task's activities.
                    new SessionExpired().showSessionDialog(mResponseMsg, this);
                } else {
                    // dismissing progress dialog
                    progress_image.clearAnimation();
                    mDataFetchingLay.setVisibility(View.GONE);

                    android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
                    alertDialog.setTitle("No Data from Server");
                    alertDialog.setMessage("Try different route!").setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface,
                                                            int which) {
                                            mNoData = true;

                                            Intent homeIntent = new Intent(NavigationMap.this,
                                                    HomeActionBarActivity.class);
                                            startActivity(homeIntent);

                                            clearAllData();

                                            finishAffinity();
                                        }
                                    });

                    alertDialog.create().show();
                }
                break;
            case 1003:
                Bundle loopBundle = request;
                // The request bundle carries this page's loop index under "loop_count", so each
                // page is filed under its own key no matter when it arrives.
                int loop = loopBundle.getInt("loop_count");
                ++mLoopCounter;
                WayPointModelJs wayPointModelJs1 = (WayPointModelJs) result;
                alertMessage = wayPointModelJs1.status;
                mResponseMsg = wayPointModelJs1.msg;

                LogUtil.d("NavigationMap", "onControlSuccess() API_GET_WAY_POINTS_NON_BLOCKING: loopCount: "
                        + loop + " Data Size: " + wayPointModelJs1.data.size());

                // The page is appended to wayPoints right away. It is also stored in mWpOrder so
                // the final merge can rebuild the list in loop order.
                wayPoints.addAll(wayPointModelJs1.data);
                if (mWpOrder != null) {
                    mWpOrder.put(loop, wayPointModelJs1.data);
                }

                if (!isFinishing()) {
                    if (alertMessage != null) {
                        if (alertMessage.equals("1")) {

                            // Which check finds the last page depends on the feature flag. With
                            // WAYPOINTS_FOR_LINEDATA on, it compares the count of received pages
                            // with loopCount; otherwise it compares the stored "currentloop"
                            // setting. For example, with loopCount 3 and the flag on, the third
                            // page response completes the set.
                            int currentloop = SettingsUtils.getInstance().getValue("currentloop", 0);
                            boolean isCurrentLoop = false;
                            if (Feature.isEnabled(Feature.WAYPOINTS_FOR_LINEDATA)) {
                                isCurrentLoop = (Singleton.getInstance().loopCount == mLoopCounter)
                                        ? true : false;
                            } else {
                                isCurrentLoop = (Singleton.getInstance().loopCount == currentloop) ? true : false;
                            }

                            LogUtil.d("NavigationMap", "onControlSuccess() API_GET_WAY_POINTS_NON_BLOCKING: currentloop: "
                                    + currentloop);

                            // the last loop rebuilds the sorted waypoint list from all loops
                            if (isCurrentLoop) {
                                if (wayPoints.size() > 0) {

                                    Singleton.getInstance().mfilterPosition.clear();
                                    Singleton.getInstance().mfilterId.clear();
                                    Singleton.getInstance().mfilterId.add("1");
                                    Singleton.getInstance().mfilterId.add("3");
                                    Singleton.getInstance().mfilterId.add("11");

                                    Singleton.getInstance().mfilterPosition.add(0);
                                    Singleton.getInstance().mfilterPosition.add(2);
                                    Singleton.getInstance().mfilterPosition.add(10);

                                    if (Feature.isEnabled(Feature.WAYPOINTS_FOR_LINEDATA)) {
                                        getCurrentDistanceForWaypoints();
                                    }

                                    LogUtil.d("NavigationMap", "onControlSuccess() API_GET_WAY_POINTS_NON_BLOCKING: updating and sorting last waypoint :" + wayPoints.size());
                                    ArrayList<WayPointsModel> tmpWaypoints = new ArrayList<>();
                                    if (mWpOrder != null) {

                                        // Pages are collected for keys 0 to loopCount inclusive.
                                        // With loopCount 3 that is keys 0, 1, 2 and 3, and any
                                        // page missing or empty is skipped.
                                        for (int loopCount = 0; loopCount <= Singleton.getInstance().loopCount; loopCount++) {
                                            ArrayList<WayPointsModel> wpTmp = mWpOrder.get(loopCount);
                                            if (wpTmp != null && wpTmp.size() > 0) {
                                                tmpWaypoints.addAll(wpTmp);
                                            }
                                        }

                                        // The sort is ascending by the distance field parsed as a
                                        // double, so every distance string must be numeric for the
                                        // sort to finish. For example, "1.5" sorts before "12".
                                        Collections.sort(tmpWaypoints, new Comparator<WayPointsModel>() {
                                            @Override
                                            public int compare(WayPointsModel lhs, WayPointsModel rhs) {
                                                return Double.compare(Double.parseDouble(lhs.distance), Double
                                                        .parseDouble(rhs.distance));
                                            }
                                        });
                                    }

                                    mWpOrder = null;

                                    // wayPoints is rebuilt only from the merged pages. When
                                    // mWpOrder was null, tmpWaypoints is empty and the list ends
                                    // up empty.
                                    wayPoints.clear();

                                    LogUtil.d("NavigationMap", "onControlSuccess() API_GET_WAY_POINTS_NON_BLOCKING: updating and sorting last waypoint after :" + wayPoints.size());

                                    // De-duplication keeps the first copy of each id after
                                    // sorting, which is the one with the smallest distance. For
                                    // example, id 5 at distances 2.0 and 8.0 keeps the 2.0 entry.
                                    // Toll ids are recorded only for the kept copies.
                                    HashSet<String> uniqueCheckSet = new HashSet<>();
                                    for (WayPointsModel wayptTmp : tmpWaypoints) {
                                        if (!uniqueCheckSet.contains(wayptTmp.id)) {
                                            if (wayptTmp.category_id.equals("12"))
                                                mTollWaypointIds.append(wayptTmp.id).append(',');

                                            wayPoints.add(wayptTmp);
                                            uniqueCheckSet.add(wayptTmp.id);
                                        }
                                    }
                                    if (Feature.isEnabled(Feature.WAYPOINTS_FOR_LINEDATA)) {
                                        waypointsDownloaded();
                                    }

                                    // The filter runs once over the whole merged list, with flags
                                    // that differ from the first-page and per-page runs.
                                    new FilterData(false, true, wayPoints).execute();
                                } else if (wayPoints.size() == 0) {

                                    // No waypoints after the last page: both loading timers are
                                    // stopped so they cannot fire later, the loading layout is
                                    // hidden, and the no-route dialog is shown.
                                    if (mLoading != null) {
                                        mLoading.cancel();
                                        mLoading = null;
                                    }
                                    if (mLastLoading != null) {
                                        mLastLoading.cancel();
                                        mLastLoading = null;
                                    }

                                    // dismissing progress dialog
                                    mDataFetchingLay.setVisibility(View.GONE);
                                    showNoRouteDialog("The rest points for this route is currently not available. We will update soon!");

                                }

                            } else {
                                // else part which is executed for every loop execution
                                try {
                                    LogUtil.d("NavigationMap", "TEST I AM IN else part of " + loop + " NONLOOP POST EXECUTE");

                                    // A page that is not the last is filtered on its own as it
                                    // arrives, while the full merge waits for the last page. Empty
                                    // pages are skipped.
                                    if (wayPointModelJs1.data.size() > 0) {
                                        LogUtil.d("NavigationMap", "onControll Success  ");
                                        mWpOrder.put(loop, wayPointModelJs1.data);
                                        new FilterData(false, false, wayPointModelJs1.data).execute();

                                    }

                                } catch (Exception e) {
                                    LogUtil.d("NavigationMap", "LoopNONblock6188" + e.toString() + "");
                                }
                            }
                        } else {
                            if (alertMessage.equals("5")) {
                                new SessionExpired().showSessionDialog(mResponseMsg, this);

                            } else if (alertMessage.equals("2") || alertMessage.equals("0")) {
                                int loopCount = Singleton.getInstance().loopCount;
                                int currentloop = Singleton.getInstance().currentloop;

                            } else if (alertMessage.equals("4")) {
                                mServerMsg = mResponseMsg;
                                Message message = Message.obtain();
                                message.what = 17;
                                mUiHandler.sendMessage(message);
                            }
                        }
                    } else {
                        // A null status ends the download: the timers are stopped, the loading
                        // layout is hidden and a toast is shown.
                        if (mLoading != null) {
                            mLoading.cancel();
                            mLoading = null;
                        }
                        if (mLastLoading != null) {
                            mLastLoading.cancel();
                            mLastLoading = null;
                        }

                        // dismissing progress dialog
                        mDataFetchingLay.setVisibility(View.GONE);
                        Toast.makeText(mContext, "No route data available", Toast.LENGTH_LONG)
                                .show();
                    }
                }
                // This runs after every page response, including error statuses and when the
                // activity is finishing.
                downloadLastLoopCount();

                break;
            case 1004:
                // The promo result goes to UpdatePromo, and then the location history is deleted.
                // A failure in that delete is printed and does not stop the switch.
                new UpdatePromo(result).execute();
                try {
                    dbHandler.deleteLocHistory();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1006:
                LogUtil.d("NavigationMap", "onControlSuccess() API_RMV_RPOINT: ");
                AlertDataModelJs restAlertCancelModel = (AlertDataModelJs) result;

                alertMessage = String.valueOf(restAlertCancelModel.status);
                mResponseMsg = restAlertCancelModel.msg;
                // For any status other than "5", the server message is shown as a toast. Only
                // status 5 opens the session-expired dialog.
                if (alertMessage.equals("1") || alertMessage.equals("0") || !alertMessage.equals("5")) {
                    Toast.makeText(NavigationMap.this, mResponseMsg, Toast.LENGTH_LONG).show();
                } else {
                    new SessionExpired().showSessionDialog(restAlertCancelModel.msg, NavigationMap.this);
                }
                break;

            case 1007:
                LogUtil.d("NavigationMap", "onControlSuccess() API_GET_DISTANCE: ");
                AlertDataModelJs distanceModelJs = (AlertDataModelJs) result;
                int loopCountStatus = distanceModelJs.status;
                if (loopCountStatus == 1) {
                    // The server distance is scaled by 1000 and stored as both crossed and
                    // travelled distance, and then it is taken off the total. For example, "2.5"
                    // becomes 2500, and a total of 10000 drops to 7500. A non-numeric distance
                    // throws NumberFormatException, because the parse is not caught.
                    mCrossedDist = Double.parseDouble(distanceModelJs.distance) * 1000;
                    mTotalTravelledDist = mCrossedDist;
                    mTotalDist = mTotalDist - mTotalTravelledDist;
                } else if (loopCountStatus == 0) {
                    // Status 0 shows snack 15 and leaves the distance fields unchanged.
                    showSnack(15, -1, false, true);
                } else if (loopCountStatus == 5) {
                    new SessionExpired().showSessionDialog(distanceModelJs.msg, NavigationMap.this);
                } else
                    LogUtil.d("NavigationMap", "API_GET_DISTANCE_Error: " + mResponseMsg);
                break;

        }
    }
}
