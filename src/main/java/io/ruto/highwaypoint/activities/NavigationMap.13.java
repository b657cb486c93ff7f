/*
 * Runs a highway navigation screen over a Google map. It takes fused location updates and keeps
 * three static lists: every waypoint on the route, the filtered subset shown to the driver, and
 * the rest points. As the driver passes waypoints, flags are set on the full list and the head of
 * the filtered list is trimmed. A message to mUiHandler then drives the UI refresh. Approaching a
 * waypoint triggers a spoken alert and a popup, and a quick-filter toggle switches the shown set
 * between rest points and all waypoints. Network and routing failures open dialogs whose buttons
 * retry the matching step, reroute or leave the screen.
 */
package io.ruto.highwaypoint.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;
import io.ruto.highwaypoint.Model.PathModel;
import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.adapters.NavWayPointListAdapter;
import io.ruto.highwaypoint.adapters.RightNavigationViewAdapter;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.networkmanager.request.CategoryListRequest;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.ConnectivityReceiver;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.Feature;
import io.ruto.highwaypoint.utils.ISessionExp;
import io.ruto.highwaypoint.utils.IWayPointListener;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.Singleton;
import io.ruto.highwaypoint.utils.Tips;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimerTask;

public class NavigationMap extends FragmentActivity implements LocationListener, IWayPointListener, OnMapReadyCallback
        , GoogleApiClient.ConnectionCallbacks,ISessionExp,
        GoogleApiClient.OnConnectionFailedListener,
        TextToSpeech.OnInitListener,DialogInterface.OnDismissListener,
        ConnectivityReceiver.ConnectivityReceiverListener, RutoControllerListener, View.OnClickListener, GoogleMap.OnCameraMoveStartedListener, AdapterView.OnItemClickListener, CategoryListRequest.OnSuccessListener, LocationSource {
    /**
     * All route waypoints, appended in distance-from-start order by sortedWaypoints; being static,
     * the list is shared by every instance and outlives a single activity.
     */
    public static ArrayList<WayPointsModel> wayPoints = new ArrayList<WayPointsModel>();
    /**
     * Waypoints currently shown to the driver; element 0 is treated as the next upcoming stop and
     * is removed as stops are crossed.
     */
    public static ArrayList<WayPointsModel> filteredWayPoints = new ArrayList<WayPointsModel>();
    /**
     * Rest-point subset that toggleSort orders by distance and toggleFilter can show in place of
     * all waypoints.
     */
    public static ArrayList<WayPointsModel> restPoints = new ArrayList<WayPointsModel>();
    public Context mContext;
    /*
     * Dialog which is used to show alerts and warnings.
     * */
    public Dialog dialog;
    /**
     * Declared here but never read or written in the methods shown in this class.
     */
    public LatLng startLatLng;
    public ProgressDialog progressDialog;
    public WindowManager.LayoutParams dialogLayoutParams;
    public SharedPreferences mSharedPref;
    public float mBearing;
    public Location mCurrentLocation;
    public GoogleMap mMap;
    public LocationRequest locationRequest;
    /**
     * When true, the next toggleFilter call switches to rest points; when false it switches back
     * to all waypoints.
     */
    public boolean isToggleOff;
    /**
     * While true, updateListView returns at once, so adapter contents stay unchanged while the
     * drawer is open.
     */
    public boolean isDrawerOpen;
    public DBHandler dbHandler;
    public RightNavigationViewAdapter adapter;
    public ProgressDialog loadingDialog;
    public NavWayPointListAdapter mSideListAdapter;
    public ListView mList;
    public RecyclerView mSubRecycleView;
    public TextToSpeech mTextToSpeech;
    public boolean isRestPointsShown;
    /**
     * Snapshot of filteredWayPoints handed to both list adapters; the same list instance is
     * refilled in place rather than replaced.
     */
    public ArrayList<WayPointsModel> mWpUiList;
    public RelativeLayout bottomLayout3;
    /**
     * Id of the current head of filteredWayPoints, refreshed after each crossing trims the list.
     */
    public int mLastId;
    public boolean isDriveLater;
    public GoogleApiClient googleApiClient;
    public Marker currentMarker;
    public LinearLayout mDataFetchingLay;
    public TextView txtTimer, filterButtonView;
    public int currentPathIndex;
    public Animation progressAnimation, progressAnimation2;
    public TextView distanceText2;
    public ImageView arrowImage, progress_image;
    /**
     * Alert distance; the waypoint popup subtracts 100 from it and divides by 1000 to print whole
     * kilometres.
     */
    public int mAlertDistance;
    public ImageView connectionImage;
    public TimerTask mLocTimer;
    public UIHandler mUiHandler;
    /**
     * Location at the last sidebar refresh, compared against mCurrentLocation by
     * sidebarUpdateCheck.
     */
    public Location mSidebarLoc;
    public TextView mOffersText;
    public CheckBox mOffers;
    public String alertMessage;

    public void showNoInternet(boolean jsonAcking) {


        // Reuses the shared dialog field, so a later dialog built the same way replaces this
        // reference.
        dialog = new Dialog(NavigationMap.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLayoutParams = dialog.getWindow().getAttributes();
        dialogLayoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_offline);
        TextView btnOkay = (TextView) dialog.findViewById(R.id.retryBtn);
        btnOkay.setText("Ok");
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Closing the dialog also ends the activity, unlike showNoInternetDriveNow, which
                // only dismisses it.
                finish();
            }
        });
        dialog.show();

    }

    public void showNoInternetDriveNow(boolean jsonAcking) {


        dialog = new Dialog(NavigationMap.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLayoutParams = dialog.getWindow().getAttributes();
        dialogLayoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_offline);
        TextView btnOkay = (TextView) dialog.findViewById(R.id.retryBtn);
        btnOkay.setText("Ok");
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the dialog goes away; the activity stays open so the user can continue.
                dialog.dismiss();

            }
        });
        dialog.show();

    }

    public void showNoInternetforCompletedTripDialog(String message) {

        // Built from mContext, so mContext must be set before this is called.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setTitle("No Internet Connection");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // OK hands control to a ClosePopup task; the dialog itself cannot be cancelled
                // with Back because it is not cancelable.
                new ClosePopup().execute();
            }
        });
        android.app.AlertDialog dialog = builder.create();
        dialog.show();

    }

    public void showNoRouteDialog(String message) {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(NavigationMap.this);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Acknowledging the missing route sends the user back to the home screen and
                // finishes this activity.
                Intent intent = new Intent(NavigationMap.this, HomeActionBarActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
            }
        });
        builder.show();
    }


    /**
     * Shows retry option when internet if not available
     */
    public void showSnack(final int actionCode, final int loopCount, boolean isConnError, final boolean isOutOfRoute) {


        LogUtil.d("NavigationMap", "showSnack()");

        // Non-cancelable dialog, so the user must pick retry or cancel; the layout's default title
        // and text apply unless the flags below replace them.
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLayoutParams = dialog.getWindow().getAttributes();
        dialogLayoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        View layout = getLayoutInflater().inflate(R.layout.internet_dialog, null);
        dialog.setContentView(layout);

        final Button btnOkay = (Button) dialog.findViewById(R.id.retryBtn);

        final Button btnCancel = (Button) dialog.findViewById(R.id.cancelBtn);

        if (isConnError) {
            TextView textTitle = layout.findViewById(R.id.no_conn_title);
            TextView textDesc = layout.findViewById(R.id.no_conn_desc);
            textTitle.setText("Unable to connect to server");
            textDesc.setText("Unable to connect to server, please try again");
        }
        // Checked after the connection-error branch, so when both flags are true the out-of-route
        // texts and the Yes/No labels win.
        if (isOutOfRoute) {
            TextView textTitle = layout.findViewById(R.id.no_conn_title);
            TextView textDesc = layout.findViewById(R.id.no_conn_desc);
            textTitle.setText("Out of route");
            textDesc.setText("You are out of route, do you want to re-route");
            btnOkay.setText("Yes");
            btnCancel.setText("No");
        }


        dialog.show();


        btnOkay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Retry only acts while connected; otherwise a toast is shown and the dialog stays
                // open for another attempt.
                if (Connectivity.isConnected(getContext(NavigationMap.this))) {
                    dialog.dismiss();
                    // Shows the data-fetching layout and starts the progress animation before the
                    // request starts, so the user sees loading while the chosen step runs.
                    mDataFetchingLay.setVisibility(View.VISIBLE);
                    connectionImage.setVisibility(View.GONE);
                    bottomLayout3.setVisibility(View.GONE);

                    progress_image.startAnimation(progressAnimation);

                    // The action code picks which step to repeat; a code not listed here still
                    // dismisses the dialog and shows the loading layout but starts no request.
                    switch (actionCode) {
                        case 14:
                            LogUtil.d("NavigationMap", "NO_CONNECTION_LOOP_COUNT ");

                            // The feature flag decides between loading waypoints for the whole
                            // line and downloading them loop by loop starting at loopCount.
                            if (Feature.isEnabled(Feature.WAYPOINTS_FOR_LINEDATA))
                                loadWayPointsForLine(NavigationMap.this);
                            else
                                downloadWayPointsForLoop(NavigationMap.this, loopCount);
                            break;

                        case 12:
                            refreshWayPoints(NavigationMap.this,true);
                            break;

                        case 15:
                            LogUtil.d("NavigationMap", "OUT_OF_ROUTE");
                            // Opens PlanDriveTravelto and clears the stored navigation data before
                            // finishing, so the route is planned again from scratch.
                            Intent intent = new Intent(NavigationMap.this,PlanDriveTravelto.class);
                            startActivity(intent);
                            clearAllData();
                            finish();
                            break;
                        case 11:
                            LogUtil.d("NavigationMap", "Showsnack-CallgetDataAgain");
                            // Requests data again for the path at currentPathIndex in the stored
                            // path list.
                            getData((PathModel) getPathList(NavigationMap.this).get(currentPathIndex));
                            break;
                        case 13:
                            LogUtil.d("NavigationMap", "Showsnack-CallParallelism Again");
                            Parallelism(Singleton.getInstance().loopCount);
                            break;
                    }
                } else {
                    Toast.makeText(getContext(NavigationMap.this), "Turn on Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                // Any cancel marks the service as not running before leaving.
                setServiceRunning(NavigationMap.this, false);

                if(isOutOfRoute) {

                    Intent intent = new Intent(NavigationMap.this,HomeActionBarActivity.class);
                    startActivity(intent);
                    clearAllData();
                    // On the out-of-route branch the user goes home after clearAllData, and
                    // finishAffinity closes every activity of this task in the stack below, not
                    // just this one.
                    finishAffinity();
                }
                else {
                    finish();

                }

            }
        });


    }


    public void showTips() {

        // The preference defaults to true, so the first run shows tip set 6 and stores false;
        // every later run shows tip set 12.
        boolean myFirstTime = mSharedPref.getBoolean("navi_my_first_time", true);
        if (myFirstTime) {
            Tips.getInstance().showTips(this, 6);
            mSharedPref.edit().putBoolean("navi_my_first_time", false).apply();
        } else {
            Tips.getInstance().showTips(this, 12);
        }
    }

    public void showWayPointDialog(float distance, final WayPointsModel wayPointData) {
        LogUtil.d("NavigationMap", "showWayPointDialog()");

        // Speaks "<name> ahead"; QUEUE_FLUSH drops any utterance still pending so only the newest
        // alert is heard.
        String message = wayPointData.name + " ahead";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//Android-5 and later
            // API 21 and later need an utterance id, taken here from the activity's hash code;
            // older versions use the three-argument speak call.
            String utteranceId = hashCode() + "";
            mTextToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
        } else {
            mTextToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, null);
        }

        final Dialog dialog = new Dialog(NavigationMap.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLayoutParams = dialog.getWindow().getAttributes();
        // Anchored at the bottom centre and cancelable, so the driver can dismiss it by tapping
        // outside or pressing Back.
        dialogLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        View layout = getLayoutInflater().inflate(R.layout.view_bottom_navigation_popup, null);
        dialog.setContentView(layout);

        TextView wpName = layout.findViewById(R.id.textView33);
        TextView alertDistance = layout.findViewById(R.id.textView34);
        ImageView logo = layout.findViewById(R.id.imageView22);

        // Integer maths floors the value: with mAlertDistance 2100, addedVia is 2000 and km is 2;
        // with 1599 it is 1499 and km is 1.
        int addedVia = mAlertDistance - 100;
        int km = addedVia / 1000;

        alertDistance.setText(km + " Km ahead");
        wpName.setText("" + wayPointData.name);
        // A non-empty promo keeps the same distance text but changes the name line to an offers
        // message.
        if(wayPointData.promo!=null && !wayPointData.promo.equals("")) {
            alertDistance.setText(km + " Km ahead");
            wpName.setText("Offers available on " + wayPointData.name);
        }
        // The icon is picked from the waypoint's category id through getCenterResource and loaded
        // by Picasso.
        Picasso.get().load(getCenterResource(wayPointData.category_id)).into(logo);


        dialog.show();
        // The shown dialog is passed to alertAutoDiscard.
        alertAutoDiscard(dialog);
    }



    public boolean sidebarUpdateCheck() {
        /*
          Check if the distance between the last sidebar location and the current location is at least 100 meters.
        */
        LogUtil.d("NavigationMap", "sidebarUpdateCheck");
        // No sidebar fix yet, or the very same Location object as the current one, counts as no
        // move.
        if(mSidebarLoc == null || mSidebarLoc == mCurrentLocation) return false;
        float[] distanceTo = new float[1];
        Location.distanceBetween(mSidebarLoc.getLatitude(), mSidebarLoc.getLongitude(),
                mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), distanceTo);
        // Returns true from 100 metres upward; for example, 99.9 m gives false and exactly 100 m
        // gives true.
        if(!(distanceTo[0] < 100)) {
            return true;
        }
        else return false;
    }

    /**
     * Sorts the given list in place, ascending by distanceFromSatrt, then appends it to wayPoints
     * without clearing it, so repeated calls add to the existing entries.
     */
    public void sortedWaypoints(ArrayList<WayPointsModel> list) {
        // Sorts by distance from the start, then appends to all waypoints
        Collections.sort(list, new Comparator<WayPointsModel>() {
            @Override
            public int compare(WayPointsModel model, WayPointsModel t1) {
                double distanceFromStart = model.distanceFromSatrt;
                double otherDistanceFromStart = t1.distanceFromSatrt;
                // Explicit comparisons keep fractional differences, such as 0.4 m, which an int
                // subtraction of the doubles would truncate to zero.
                if (distanceFromStart > otherDistanceFromStart) {
                    return 1;
                }
                if (distanceFromStart < otherDistanceFromStart) {
                    return -1;
                }
                return 0;
            }
        });
        wayPoints.addAll(list);
    }

    public void startLocationUpdates() {
        LogUtil.d("NavigationMap", "startLocationUpdates ");
        // Nothing is registered until the API client is connected, so this must run after the
        // connection callback.
        if (!googleApiClient.isConnected()) {
            LogUtil.d("NavigationMap", "startLocationUpdates mGoogleApiClient is not connected yet");
            return;
        }
        // Returns only when both fine and coarse location are denied; either one granted is enough
        // to go on.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (locationRequest != null) {
            // Registers this activity as the LocationListener, then seeds mCurrentLocation, the
            // singleton and mBearing from the last known fix so work can begin before the first
            // update arrives.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (location != null) {
                Singleton.getInstance().mCurrentLocation = location;
                mCurrentLocation = location;
                mBearing = mCurrentLocation.getBearing();
            }
        }
        // Starts the location timer only once, while mLocTimer is still null.
        if(mLocTimer == null) {
            locUpdateTimer();
        }

    }

    public void toggleDisableDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage(R.string.toggle_disable);
        adb.setPositiveButton("DISABLE AND OPEN", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Disabling clears the toggle-off and quick-filter settings, runs toggleFilter
                // once with the current isToggleOff value, and then slides up the quick filter
                // panel.
                setToggleOff(NavigationMap.this, false);
                setQuickFilter(NavigationMap.this,false);
                toggleFilter();
                dialog.dismiss();
                invokeQuickFilterSlideUp(NavigationMap.this);
            }
        });
        adb.setNegativeButton("CANCEL",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        adb.show();
    }

    public void toggleFilter() {

        /*
        This is used for quick filter
         */
        LogUtil.d("NavigationMap", "toggleFilter() " + isToggleOff);

        // Each call flips the display: with isToggleOff true it sorts and shows rest points and
        // labels the button "Planned"; otherwise it shows all waypoints and labels it "All stops".
        if (isToggleOff) {
            if (restPoints != null) {
                // Rest points are ordered by distance before filtering so they appear nearest
                // first.
                toggleSort();
                isRestPointsShown = true;
                new FilterData(true, true, restPoints).execute();
                LogUtil.d("NavigationMap", "toggleFilter() Only Restpoints filtered");
                isToggleOff = false;
                filterButtonView.setText("Planned");
            } else
                LogUtil.d("NavigationMap", "restPoints_isEmpty");

        } else {
            if (filteredWayPoints != null) {
                isRestPointsShown = false;
                new FilterData(true, true, wayPoints).execute();
                LogUtil.d("NavigationMap", "toggleFilter() All waypoints filtered");
                filterButtonView.setText("All stops");
                isToggleOff = true;
            } else
                LogUtil.d("NavigationMap", "wayPoints_isEmpty");
        }
        // Runs on every call, even when neither list was filtered.
        updateToggleUI();
    }

    public void toggleSort() {
        if (restPoints.size() > 0) {
            LogUtil.d("NavigationMap", "toggleSort");
            Collections.sort(restPoints, new Comparator<WayPointsModel>() {
                @Override
                public int compare(WayPointsModel model, WayPointsModel t1) {
                    // Each distance string is parsed and rounded to a whole number with the "##"
                    // pattern, which uses half-even rounding by default, and the two are
                    // subtracted: "12.6" becomes 13 and "12.5" becomes 12.
                    return Integer.parseInt(new DecimalFormat("##").format(Double.parseDouble(model.distance))) - Integer.parseInt(new DecimalFormat("##").format(Double.parseDouble(t1.distance)));
                }
            });
        }
    }

    public void updateAndMarkAsCrossed(WayPointsModel wayPointsModel, int reachedOffset) {
        /*
        Process: Update Toatal WayPoints List and Filtered List.
         */
        LogUtil.d("NavigationMap", "updateAndMarkAsCrossed");
        try {
            // Relies on WayPointsModel equality to find the model in the full list; a model that
            // is not found returns before the UI message is sent.
            int index = wayPoints.indexOf(wayPointsModel);
            LogUtil.d("NavigationMap","updateAndMarkAsCrossed::"+wayPointsModel+"::"+index);
            if (index == -1) {
                LogUtil.d("NavigationMap","updateAndMarkAsCorssed index is invalid");
                return;
            }
            // Marks every waypoint from the start up to and including the matched one, so skipped
            // stops are crossed too; only newly crossed ones are written to the database.
            for (int subIndex = 0; subIndex <= index; subIndex++) {
                if (wayPoints.size() == 0) break;
                WayPointsModel model = wayPoints.get(subIndex);
                if (!model.isCrossed) {
                    model.isCrossed = true;
                    dbHandler.updateWaypointCrossed(model);
                }
            }
            // An offset of 0 drops just the head; an offset n drops the first n entries, for
            // example 3 of 5 leaves 2, but only when at least n remain, otherwise nothing is
            // removed.
            if (reachedOffset == 0 && filteredWayPoints.size() > 0) {
                filteredWayPoints.remove(0);
            } else if (reachedOffset > 0 && filteredWayPoints.size() >= reachedOffset) {
                filteredWayPoints.subList(0, reachedOffset).clear();
            }
            // mLastId moves to the new head, and keeps its old value if the list became empty.
            if (filteredWayPoints.size() > 0)
            mLastId = filteredWayPoints.get(0).id;
        } catch (IllegalStateException ex) {
            LogUtil.d("NavigationMap", "updateAndMarkAsCorssed() IllegalStateException:" + ex.getLocalizedMessage());
        }
        // Sent even after a caught IllegalStateException, so mUiHandler receives a message with
        // what 11 whenever the waypoint was found.
        Message message = Message.obtain();
        message.what = 11;
        mUiHandler.sendMessage(message);
    }


    public void updateAndMarkAsReached(WayPointsModel wayPointsModel, int reachedOffset) {
        /*
        Process: Update Toatal WayPoints List.
         */
        LogUtil.d("NavigationMap", "updateAndMarkAsReached");

        int index =  wayPoints.indexOf(wayPointsModel);
        if (index == -1) {
            LogUtil.d("NavigationMap","updateAndMarkAsReached index is invalid");
            return;
        }
        // Sets isReached on every waypoint up to and including the matched one, in memory only,
        // then runs getCrossedWaypoint.
        for (int subIndex = 0; subIndex <= index; subIndex++) {
            if (wayPoints.size() == 0) break;
            WayPointsModel model = wayPoints.get(subIndex);
            if (!model.isReached) {
                model.isReached = true;
            }
        }

        getCrossedWaypoint();

    }


    //METHOD NAME : updateCameraForPolyLine()
    //DESCRIPTION : This method will calculate the LatLngBounds and set to new position for Camera.

    public void updateCameraForPolyLine() {

        // Skips camera work once the activity is finishing.
        if(!isFinishing()) {

            LogUtil.d("NavigationMap", "updateCameraForPolyLine from starting point and destination.");

            // A start latitude of 0 is treated as no start place, and the camera is left
            // unchanged.
            if(Singleton.getInstance().mStartPlacesModel.mLatitude != 0) {
                LatLng StartLatLng = new LatLng(Singleton.getInstance().mStartPlacesModel.mLatitude, Singleton.getInstance().mStartPlacesModel.mLongitude);
                // The bounds cover only the start and destination places, not the waypoints
                // between them.
                LatLng MidLatLng = new LatLng(Singleton.getInstance().mToPlacesModel.mLatitude, Singleton.getInstance().mToPlacesModel.mLongitude);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(StartLatLng);
                builder.include(MidLatLng);
                LatLngBounds bounds = builder.build();
                LogUtil.d("NavigationMap", "mMap.moveCamera");
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                double padding = 0.12;
                // Padding is 12 percent of the screen width on each side; for example, a 1080 px
                // wide screen gives (int)129.6 = 129 px.
                mMap.animateCamera(CameraUpdateFactory
                        .newLatLngBounds(bounds, width, height, (int) (width * padding)));

            }

        }
    }

    /**
     * Adds all the Data and Updates the UI. Before Updating the UI the code will check if Navigation drawer is open or not.
     */
    public void updateListView() {
        LogUtil.d("NavigationMap", "updateListView ");
        if(isDrawerOpen) {
            LogUtil.d("NavigationMap", "updateListView return isDrawerOpen");
            return;
        }

        if (mWpUiList == null) mWpUiList = new ArrayList<WayPointsModel>();
        // The copy is made under the list's lock, so code that also synchronizes on mWpUiList
        // never sees a half-filled list.
        synchronized (mWpUiList) {
            mWpUiList.clear();
            mWpUiList.addAll(filteredWayPoints);
        }

        // Both adapters are created lazily on first use and afterwards receive the same mWpUiList
        // instance through setItems.
        if (adapter == null) {
            adapter = new RightNavigationViewAdapter(mContext, mWpUiList, this);
            mList.setAdapter(adapter);
        } else {
            adapter.setItems(mWpUiList);
        }
        adapter.notifyDataSetChanged();

        if (mSideListAdapter == null)
        {
            mSideListAdapter = new NavWayPointListAdapter(mContext, mWpUiList, this,isDriveLater);
            mSubRecycleView.setAdapter(mSideListAdapter);
        }
        else
        {
            mSideListAdapter.setItems(mWpUiList);
        }
        mSideListAdapter.notifyDataSetChanged();

        // Invalidating both views forces a redraw after the data change.
        mList.invalidateViews();
        mSubRecycleView.invalidate();

    }
    public void updateOfferView() {
        // Only the exact string "1" counts as coupons available; it checks the offers box and
        // colours its label blue, and any other value unchecks it with grey text.
        boolean coupon = Singleton.getInstance().couponsAvailable.equals("1");
        if(coupon) {
            mOffersText.setTextColor(ContextCompat.getColor(this,R.color.bottomblue));
            mOffers.setChecked(true);
        } else {
            mOffersText.setTextColor(ContextCompat.getColor(this,R.color.darkgreyCode));
            mOffers.setChecked(false);
        }
    }

}
