/*
 * Drives a map navigation screen: it keeps static lists of all and filtered waypoints and fills a
 * bottom info box when a waypoint or map marker is chosen. Quick-filter choices live in two
 * category maps, a working set and the last applied set. Sliding the panel up reloads both from
 * shared preferences; sliding it down compares them, saves the applied set and starts a refilter.
 * Camera changes and some view refreshes are posted as numbered messages to mUiHandler instead of
 * being done inline, and route data is requested through the network controller with this activity
 * as listener.
 */
package io.ruto.highwaypoint.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;
import io.ruto.highwaypoint.Model.PathModel;
import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.networkmanager.request.CategoryListRequest;
import io.ruto.highwaypoint.utils.AmenityUtil;
import io.ruto.highwaypoint.utils.ConnectivityReceiver;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.ISessionExp;
import io.ruto.highwaypoint.utils.IWayPointListener;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.Singleton;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Screen state is kept in public fields, which the static helpers further down read through a
 * passed-in instance.
 */
public class NavigationMap extends FragmentActivity
        implements LocationListener, IWayPointListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, ISessionExp,
        GoogleApiClient.OnConnectionFailedListener, TextToSpeech.OnInitListener, DialogInterface.OnDismissListener,
        ConnectivityReceiver.ConnectivityReceiverListener, RutoControllerListener, View.OnClickListener,
        GoogleMap.OnCameraMoveStartedListener, AdapterView.OnItemClickListener,
        CategoryListRequest.OnSuccessListener, LocationSource {

    /**
     * Static, so every instance shares these lists. showWaypointsDetails indexes filteredWayPoints
     * by marker position but searches wayPoints by name, so the two lists may differ in size and
     * order.
     */
    public static ArrayList<WayPointsModel> wayPoints = new ArrayList<>();
    public static ArrayList<WayPointsModel> filteredWayPoints = new ArrayList<>();

    // Mapping for Waypoints and Markers
    public HashMap<Marker, Integer> mHashMap;
    /**
     * Handed out unchanged, as a raw ArrayList, by getPathList.
     */
    public ArrayList<PathModel> RouteDetails;
    public ProgressDialog progressDialog;
    public ProgressDialog loadingDialog;
    public ProgressDialog waitDialog;
    public GoogleMap mMap;
    public Marker currentMarker;
    public DBHandler dbHandler;
    public ImageView connectionImage;
    public SharedPreferences mSharedPref;
    /**
     * Working set of category ids from the quick filter. Ids loaded from preferences always map to
     * TRUE, and the map is cleared once its contents are copied into mInitialCategoriesMap.
     */
    public HashMap<Integer, Boolean> mCategoriesMap;
    /**
     * Last applied category set. storeCategories writes only its keys whose value is TRUE.
     */
    public HashMap<Integer, Boolean> mInitialCategoriesMap;
    public Animation slideAnimation;
    public UIHandler mUiHandler;
    /**
     * When true, slideDownQuickFilterLayout skips the category comparison and forces mNeedFilter
     * to false. The rating button sets it before opening RatingActivity.
     */
    public boolean mIsFilterAct;
    /**
     * Set when the working set holds a key the applied set lacks. Only the mIsFilterAct branch
     * sets it back to false.
     */
    public boolean mNeedFilter;
    public boolean isMapClicked;
    public boolean isSlideUp;
    /**
     * Flipped on every applied filter, just before toggleFilter runs.
     */
    public boolean isToggleOff;
    public Context mContext;
    public ConnectivityReceiver mConnReceiver;
    public Location mCurrentLocation;
    public LatLng startLatLng;
    public LatLng destinationLatLng;
    public String mUserId;
    public double mTotalDist;
    /**
     * Held in metres: updateInfoBox divides it by 1000 before subtracting it from a waypoint
     * distance in kilometres.
     */
    public double mTotalTravelledDist;
    public double mRemainingDist;
    public CameraPosition mCameraPosition;
    /**
     * mBearing, mTilt and zoom feed updateCamera. updateCurrentLocationCamera resets zoom to 17
     * and tilt to 0.
     */
    public float mBearing;
    public float mTilt;
    public float zoom;
    /* UI Related variables */
    public RelativeLayout mMainView;
    public ImageView arrowImage;
    public TextView durationText;
    public TextView alertText;
    public TextView mRatingText;
    public TextView mRateShop;
    public RelativeLayout mDrawerOpenBtn;
    public TextView filterButtonView;
    public LinearLayout bottomLayout;
    public RelativeLayout quickFilterLayout;
    public TextView etaTextView;
    public TextView infoTextW;
    public TextView contactNumber;
    public TextView amenities;
    public ImageView addButtonInDialog;
    public ImageView aroundYouPlacesImage;
    public TextView distanceText;
    public TextView distanceText2;
    public TextView countdownTextView;
    public FrameLayout frameContainer;
    public TextView dialogNameText;
    public TextView mBottomRutoOffer;
    public TextView mBottCashBTc;
    public TextView mBottPromoTc;

    // QuickFilter Related Variables
    public RelativeLayout mRestaurantFilters;
    public RelativeLayout mRutoSuggMarker;

    /**
     * Closes the quick filter panel and decides whether the category choice changed enough to
     * refilter. If it did, it shows a blocking dialog and either saves and toggles the filter or
     * clears the filtered list. If not, it restores the main controls. Either way it shows the
     * connection icon and resets the hint text and isSlideUp.
     */
    private void slideDownQuickFilterLayout() {
        if (!mIsFilterAct) {

            // A live key view of mCategoriesMap, so clearing the map below also empties this set.
            // The break right after the clear stops the loop before the HashMap iterator can fail
            // on the changed map.
            Set<Integer> filteredSet = mCategoriesMap.keySet();
            /*
              check the current hashmap is greater than zero or not
             */
            if (mCategoriesMap.keySet().size() > 0) {

                /*  if true means the restaurant category tapped  */
                if (mCategoriesMap.containsKey(1)) {
                    Singleton.getInstance().isRestSelect = true;
                    LogUtil.d("NavigationMap", "slideDownQuickFilterLayout " + Singleton.getInstance().isRestSelect);
                } else {
                    Singleton.getInstance().isRestSelect = false;
                    LogUtil.d("NavigationMap", "slideDownQuickFilterLayout " + Singleton.getInstance().isRestSelect);
                }

                /*
                  compare the current filter category map with the previous one;
                  a key missing from the previous map means the filter has to be applied again
                 */
                for (Integer key : filteredSet) {
                    // Example: applied {1,3} and working {1,3,5}; key 5 is missing, so a refilter
                    // is needed. Working {1} against applied {1,3} finds no missing key, so
                    // removing a category alone does not set mNeedFilter here.
                    if (!mInitialCategoriesMap.containsKey(key)) {
                        mNeedFilter = true;
                        // assign the new mCategoriesMap to mInitialCategoriesMap
                        mInitialCategoriesMap.clear();
                        mInitialCategoriesMap.putAll(mCategoriesMap);
                        //clear the current group category
                        mCategoriesMap.clear();
                        break;
                    }
                }
            }
        } else {
            mNeedFilter = false;
        }
        // loadingDialog is not cancelable and is never dismissed in this method, so whatever
        // finishes the filter work must dismiss it.
        if (mNeedFilter) {
            // Display Progress Dialog
            loadingDialog = new ProgressDialog(mContext);
            loadingDialog.setMessage("Applying Filter");
            loadingDialog.setCancelable(false);
            loadingDialog.show();

            // A non-empty applied set is saved and filtered. An empty set instead empties
            // filteredWayPoints, saves an empty string and posts message 11.
            if (mInitialCategoriesMap.keySet().size() > 0) {
                // keep the current group of categories
                storeCategories();

                if (isToggleOff) {
                    isToggleOff = false;
                } else {
                    isToggleOff = true;
                }
                LogUtil.d("NavigationMap", "slideDownQuickFilterLayout" + "toggleFilter" + isToggleOff);
                // perform the filter
                toggleFilter();
            } else {
                filteredWayPoints.clear();
                storeCategories();

                Message msg = Message.obtain();
                msg.what = 11;
                mUiHandler.sendMessage(msg);
            }
        } else {
            // No refilter: bring back the main view, the filter button and the drawer button.
            mMainView.setVisibility(View.VISIBLE);
            filterButtonView.setVisibility(View.VISIBLE);
            mDrawerOpenBtn.setVisibility(View.VISIBLE);
            countdownTextView.setText("Tap to see quick filter");
            if (isSlideUp) {
                isSlideUp = false;
            }
        }
        LogUtil.d("NavigationMap", "Filtered Category Size  " + mInitialCategoriesMap.keySet().size());


        // Runs after both branches above, so the icon and hint are reset whether or not a filter
        // was applied.
        connectionImage.setVisibility(View.VISIBLE);
        countdownTextView.setText("Tap to see quick filter");
        if (isSlideUp) {
            isSlideUp = false;
        }
    }

    /**
     * Opens the quick filter panel, but only while mMainView is GONE. It rebuilds both category
     * maps from the saved string, so that any earlier unsaved working selection is thrown away.
     * Example: "3|5" gives keys 3 and 5 in both maps, each mapped to TRUE.
     */
    private void slideUpQuickFilterLayout() {

        if (mMainView.getVisibility() == View.GONE) {
            quickFilterLayout.setVisibility(View.VISIBLE);
            quickFilterLayout.startAnimation(slideAnimation);
            quickFilterLayout.bringToFront();
            countdownTextView.setText("Tap outside box to minimize");
            mInitialCategoriesMap.clear();
            mCategoriesMap.clear();
            // Read the stored categories from the preferences
            String tmpString = mSharedPref.getString("filtered_categories", "");
            LogUtil.d("NavigationMap", "storeCategories " + tmpString);
            // Splitting an empty saved string yields one empty element. The isEmpty check skips
            // it, so both maps stay empty.
            String[] categories = tmpString.split("\\|");
            int tmpInt = 0;
            for (String category : categories) {
                if (!category.isEmpty() && !category.equals("|")) {
                    // Throws NumberFormatException on a non-numeric piece. storeCategories only
                    // ever writes integer ids joined by '|'.
                    tmpInt = Integer.parseInt(category);
                    mInitialCategoriesMap.put(tmpInt, Boolean.TRUE);
                    mCategoriesMap.put(tmpInt, Boolean.TRUE);
                }


                // Checked inside the loop, so the last parsed id decides. "1|3" ends on 3 and
                // hides mRestaurantFilters; "3|1" shows it. An empty string leaves tmpInt at 0,
                // which hides it.
                if (tmpInt == 1) {
                    mRestaurantFilters.setVisibility(View.VISIBLE);
                    Singleton.getInstance().isRestSelect = true;
                } else {
                    mRestaurantFilters.setVisibility(View.GONE);
                    Singleton.getInstance().isRestSelect = false;
                }
            }

            LogUtil.d("NavigationMap", "slideUpQuickFilterLayout Key Set mInitialCategoriesMap " + mInitialCategoriesMap.keySet().size());
            isSlideUp = true;
            updateOfferView();
        }
    }

    /**
     * Writes the applied category set to preferences as ids joined by '|'. For example {3→TRUE,
     * 5→TRUE} becomes "3|5" once the trailing '|' is trimmed. FALSE entries are dropped, an empty
     * set writes "", and the order follows HashMap iteration. It also empties Singleton's
     * mfilterId list without refilling it.
     */
    private void storeCategories() {
        StringBuilder sb = new StringBuilder();
        Set<Integer> ids = mInitialCategoriesMap.keySet();

        Singleton.getInstance().mfilterId.clear();
        for (Integer value : ids) {
            if (mInitialCategoriesMap.get(value)) {
                sb.append(value + "|");
            }
        }
        String tmpString = "";
        // Removes the final '|' added after the last id: "3|5|" becomes "3|5".
        if (sb.length() > 0) {
            tmpString = sb.substring(0, sb.length() - 1);
        }
        SharedPreferences.Editor spEditor = mSharedPref.edit();
        if (tmpString != null && tmpString.length() > 0) {
            spEditor.putString("filtered_categories", tmpString);
        } else {
            spEditor.putString("filtered_categories", "");
        }
        // apply() writes asynchronously. The in-memory preference value is updated right away, so
        // a read just after this call sees the new string.
        spEditor.apply();
    }

    /**
     * Static entry point that forwards to the instance method prepareLineDataAndDownloadWaypoints.
     */
    public static void triggerPrepareLineData(NavigationMap navigationMap) {
        navigationMap.prepareLineDataAndDownloadWaypoints();
    }

    /**
     * Returns true for a positive value, false for zero or a negative value.
     */
    private boolean sign(double x) {
        // NaN is the only double that is not equal to itself.
        if (x != x) {    // NaN
            throw new IllegalArgumentException("Not a number");
        } else {
            // -0.0 == 0.0 is true, so negative zero also returns false. Zero has to be handled
            // here because 0 times infinity is NaN.
            if (x == 0.0d) {
                return false;
            }

            // Multiplying by +infinity sends any positive value to +infinity and any negative
            // value to -infinity. Example: 0.3 → true, -2.0 → false. Every non-zero, non-NaN input
            // matches one of these two tests.
            if (x * Double.POSITIVE_INFINITY == Double.POSITIVE_INFINITY) {
                return true;
            }
            if (x * Double.POSITIVE_INFINITY == Double.NEGATIVE_INFINITY) {
                return false;
            } else {
                throw new IllegalArgumentException("Unfathomed double");
            }
        }
    }

    /**
     * Removing the old marker first keeps a single current-position marker on the map. On the
     * first call there is none to remove.
     */
    private void updateMarker(Location curLocation) {
        LogUtil.d("NavigationMap", "updateMarker(),location=" + curLocation);
        // Remove the current marker
        if (currentMarker != null)
            currentMarker.remove();

        // Update new marker
        currentMarkerUpdate(curLocation);
    }

    /**
     * Shows a non-cancelable "Fetching Route Data" dialog and sends request 1022 with the route id
     * from Singleton and mUserId. This activity is passed as the listener, so the reply comes
     * through its RutoControllerListener callbacks, which must dismiss progressDialog.
     */
    private void validateRouteData() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Fetching Route Data...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Bundle bundle = new Bundle();
        bundle.putString("route_id", Singleton.getInstance().routeId);
        bundle.putString("user_id", mUserId);

        // Trigger Request to Service
        new RutoNetworkController(this).request(1022, this, bundle, false);
    }

    /**
     * Needs destinationLatLng to be set. It resets zoom, tilt and isMapClicked as shared state,
     * then animates the camera over 5000 ms, so a later updateCamera picks up zoom 17 and tilt 0.
     */
    private void updateCurrentLocationCamera(LatLng currentLatLng) {
        LogUtil.d("NavigationMap", "updateCurrentLocationCamera()");

        double deltaLong = destinationLatLng.longitude - currentLatLng.longitude;
        double y = Math.sin(deltaLong) * Math.cos(destinationLatLng.latitude);
        double x = (Math.cos(currentLatLng.latitude) * Math.sin(destinationLatLng.latitude)) - (Math.sin(currentLatLng.latitude) * Math.cos(destinationLatLng.latitude) * Math.cos(deltaLong));
        // Adding 360 and taking the remainder moves the atan2 result from -180..180 into 0..360:
        // -90 becomes 270. The next line mirrors it, so 270 becomes 90.
        double bearing = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
        bearing = 360 - bearing;    // count degrees counter clockwise
        zoom = 17;
        mTilt = 0;
        isMapClicked = false;

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(currentLatLng)      // Sets the center of the map to location user
                .bearing((int) bearing + 530)     // Sets the orientation of the camera
                .tilt(mTilt)        // Sets the tilt of the camera
                .zoom(zoom)         // Sets the zoom
                .build();           // Creates a CameraPosition from the builder

        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 5000, null);
    }

    /**
     * Reloads the "Roto" preferences with mode 0 (private) and replaces mSharedPref with them. The
     * three distances are stored as floats, so the doubles lose precision.
     */
    private void updateService() {
        mSharedPref = getSharedPreferences("Roto", 0);
        SharedPreferences.Editor spEditor = mSharedPref.edit();
        spEditor.putFloat("TotalDist", (float) mTotalDist);
        spEditor.putFloat("TotalTravelDist", (float) mTotalTravelledDist);
        spEditor.putFloat("RemainingDist", (float) mRemainingDist);
        spEditor.apply();

    }

    /**
     * Only builds the position from the stored mBearing, mTilt and zoom and keeps it in
     * mCameraPosition. The map is not touched here; message 12 is posted to mUiHandler instead.
     */
    private void updateCamera(LatLng target) {
        mCameraPosition = new CameraPosition.Builder()
                .target(target)      // Sets the center of the map
                .bearing(mBearing)     // Sets the orientation of the camera
                .tilt(mTilt)      // Sets the tilt of the camera
                .zoom(zoom)         // Sets the zoom
                .build();           // Creates a CameraPosition from the builder

        Message msg = Message.obtain();
        msg.what = 12;
        mUiHandler.sendMessage(msg);
    }

    /**
     * Update views after downloading response from server
     *
     * @param move - boolean value to move the camera
     */
    private void updateViewAndCameraAfterDownload(boolean move) {
        LogUtil.d("NavigationMap", "updateViewAndCameraAfterDownload .. ");
        // Any exception, such as a missing start place in Singleton, is logged and swallowed, and
        // the camera stays where it is.
        try {
            // A known device location wins. Otherwise the start place from Singleton is used, and
            // only that branch also posts message 14 after 300 ms.
            if (move && mCurrentLocation != null) {
                LogUtil.d("NavigationMap", "updateViewAndCameraAfterDownload animateCamera.. current location");
                animateCamera(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
            } else if (move && Double.valueOf(Singleton.getInstance().mStartPlacesModel.mLatitude) != null) {
                LogUtil.d("NavigationMap", "updateViewAndCameraAfterDownload animateCamera.. starting location");
                animateCamera(new LatLng(Singleton.getInstance().mStartPlacesModel.mLatitude,
                        Singleton.getInstance().mStartPlacesModel.mLongitude));
                mUiHandler.sendEmptyMessageDelayed(14, 300L);
            }
        } catch (Exception e) {
            LogUtil.e("NavigationMap", "updateViewAndCameraAfterDownload Exception : " + e.getMessage());
        }
    }

    /**
     * Static forwarder to the instance method downloadWayPointsForLineDatas.
     */
    public static void downloadWayPointsForLine(NavigationMap navigationMap) {
        navigationMap.downloadWayPointsForLineDatas();
    }

    public static ArrayList getPathList(NavigationMap navigationMap) {
        return navigationMap.RouteDetails;
    }

    /**
     * Static accessor returning the instance's rating TextView.
     */
    public static TextView getRatingText(NavigationMap navigationMap) {
        return navigationMap.mRatingText;
    }

    /**
     * Fills the bottom info box from one waypoint: icon, name, distance, suggestion badge, offer
     * and promo with their terms links, rating, contacts, amenities, address and opening state.
     * Integer.parseInt on category_id throws NumberFormatException for a non-numeric id. It also
     * needs Singleton's current location to be set, or it fails near the end.
     */
    private void updateInfoBox(WayPointsModel waypoints) {

        String cate_id = waypoints.category_id;
        double distance_remain;

        Picasso.get().load(getCenterResource(cate_id)).into(aroundYouPlacesImage);
        distanceText.setText(getWayPointName(Integer.parseInt(cate_id)));

        double distanceFromDevice = 0;
        // A waypoint with no distance string leaves both distance texts as they were.
        if (waypoints.distance != null && !waypoints.distance.isEmpty()) {
            if (mCurrentLocation != null) {
                // distanceBetween returns metres, so 850 m becomes 0.85 km. With no current
                // location the device distance stays 0.
                float[] results = new float[1];
                Location.distanceBetween(Double.valueOf(waypoints.latitude), Double.valueOf(waypoints.longitude),
                        mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), results);
                distanceFromDevice = (results[0] / 1000.0);
            } else {
                LogUtil.e("NavigationMap", "RightNavigationSubViewAdapter  current location is null");
            }

            // Example with waypoint distance "12.5": travelling 7000 m leaves 5.5, shown as "5.5
            // kms". Travelling 9000 m leaves 3.5, below 5, so the device distance is shown
            // instead, say "3.2 kms". Travelling 13000 m gives a negative value, which shows
            // "Reached"; so does any device distance within 0.1 km (100 m).
            if (mTotalTravelledDist > 0) {
                distance_remain = Double.parseDouble(waypoints.distance) - ((float) (mTotalTravelledDist / 1000));

                if (waypoints.isCrossed()) {
                    distanceText2.setText("Reached");
                } else {
                    if (!sign(distance_remain) || (distanceFromDevice != 0 && distanceFromDevice <= 0.1)) {
                        distanceText2.setText("Reached");
                    } else {
                        if (!waypoints.isCrossed()) {
                            if (Double.valueOf(distance_remain) >= 5) {
                                distanceText2.setText(new DecimalFormat("##.#").format(distance_remain) + " kms");
                            } else if (distance_remain == 0 || distanceFromDevice == 0 || waypoints.isCrossed() || distanceFromDevice <= 0.1) {
                                distanceText2.setText("Reached");
                            } else if (distance_remain <= 5.0 || distanceFromDevice <= 5.0) {
                                distanceText2.setText(new DecimalFormat("##.#").format(distanceFromDevice) + " kms");
                            }
                        }
                    }
                }
            } else {
                // Before any travel is recorded, the waypoint's own distance is shown as it is,
                // with " Kms".
                distanceText2.setText(new DecimalFormat("##.#").format(Double.valueOf(waypoints.distance)) + " Kms");
            }
        }
        // A value of "0" or "" hides the suggestion badge; any other value shows it.
        if (waypoints.ruto_suggest.equals("0") || waypoints.ruto_suggest.isEmpty() || waypoints.ruto_suggest.equals(null)) {
            mRutoSuggMarker.setVisibility(View.GONE);
        } else {
            mRutoSuggMarker.setVisibility(View.VISIBLE);
        }

        if (waypoints.ruto_offer.equals("") || waypoints.ruto_offer.equals(null) || waypoints.ruto_offer.isEmpty()) {
            mBottomRutoOffer.setVisibility(View.GONE);
            mBottCashBTc.setVisibility(View.GONE);
        } else {
            mBottomRutoOffer.setVisibility(View.VISIBLE);
            mBottomRutoOffer.setText(waypoints.ruto_offer);

            mBottCashBTc.setVisibility(View.VISIBLE);
            // Each call replaces the earlier listener. The cashback terms open only once Singleton
            // has them loaded; until then a "Please wait!" toast is shown.
            mBottCashBTc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Singleton.getInstance().mCashBackTc != null) {
                        NavigationMap.invokeGetOfferPromoTc(NavigationMap.this, "rutoCashbackTc");
                    } else {
                        Toast.makeText(NavigationMap.getContext(NavigationMap.this), "Please wait!", Toast.LENGTH_SHORT).show();

                    }
                }
            });
        }

        double value;
        // A non-numeric average is treated as 0, which hides the duration text and arrow below.
        try {
            if (!waypoints.average.isEmpty() && !waypoints.average.equals(null) && !waypoints.average.equals("")) {
                value = new Double(waypoints.average);
            } else {
                value = 0.0;
            }
        } catch (NumberFormatException e) {
            value = 0.0;
        }

        if (waypoints.average.isEmpty() || waypoints.average.equals(null) || value <= 0) {
            durationText.setVisibility(View.GONE);
            arrowImage.setVisibility(View.GONE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
            durationText.setText(waypoints.average);
        }

        if (waypoints.promo == null || waypoints.promo.isEmpty()) {
            etaTextView.setVisibility(View.GONE);
            mBottPromoTc.setVisibility(View.GONE);
        } else {
            LogUtil.d("promoCheck", "first " + waypoints.promo + " name " + waypoints.name);
            etaTextView.setText(waypoints.promo);
            etaTextView.setVisibility(View.VISIBLE);

            mBottPromoTc.setVisibility(View.VISIBLE);
            mBottPromoTc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Singleton.getInstance().mPromoTc != null) {
                        NavigationMap.invokeGetOfferPromoTc(NavigationMap.this, "rutoPromoTc");
                    } else {
                        Toast.makeText(NavigationMap.getContext(NavigationMap.this), "Please wait!", Toast.LENGTH_SHORT).show();

                    }
                }
            });
        }
        // The raw contact string is shown unchanged, commas included.
        if (waypoints.contact_number == null || waypoints.contact_number.isEmpty()) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            ArrayList<String> myList = new ArrayList<>();
            // Split the String with ","
            String[] phoneList = waypoints.contact_number.split("\\s*,\\s*");
            for (String co : phoneList) {
                myList.add(co);
            }
            contactNumber.setText(waypoints.contact_number);
        }

        if (waypoints.amenities == null || waypoints.amenities.isEmpty()) {
            amenities.setVisibility(View.GONE);
        } else {
            StringBuilder amenityString = new StringBuilder();
            // Each '|' separated code is mapped through AmenityUtil and upper-cased, blank names
            // are skipped, and the rest are joined with " | ". setLength then cuts the final
            // three-character separator, so two codes come out as "A | B".
            String[] amenityList = waypoints.amenities.split("\\|");
            ArrayList<String> myList = new ArrayList<>();
            if (amenityList != null && amenityList.length > 0) {
                for (String amenity : amenityList) {
                    String name = AmenityUtil.getAmenityName(amenity).toUpperCase();
                    if (!name.isEmpty()) {
                        myList.add(name);
                        amenityString.append(name).append(" | ");
                    }
                }
                amenityString.setLength(amenityString.length() - 3);
            } else {
                amenityString.append(AmenityUtil.getAmenityName(waypoints.amenities).toUpperCase());
            }
            amenities.setText(amenityString.toString());
            amenities.setVisibility(View.VISIBLE);
        }
        frameContainer.setClickable(true);

        if (waypoints.address == null || waypoints.address.isEmpty()) {
            infoTextW.setVisibility(View.GONE);
        } else {
            infoTextW.setVisibility(View.VISIBLE);
            infoTextW.setText(waypoints.address);
        }

        // Needs Singleton's current location to be non-null, or the calls below throw.
        Location locationA = new Location("");
        Location locationB = new Location("");

        locationA.setLatitude(Double.parseDouble(waypoints.latitude));
        locationA.setLongitude(Double.parseDouble(waypoints.longitude));
        locationB.setLatitude(Singleton.getInstance().mCurrentLocation.getLatitude());
        locationB.setLongitude(Singleton.getInstance().mCurrentLocation.getLongitude());

        // Status "1" means open: fulltime "1" shows "Open 24hrs", and otherwise the timings are
        // shown unless they are empty or "-". Status "0" shows closed, and anything else blanks
        // the text. Some branches only set text without making the view visible, and
        // showWaypointsDetails hides alertText before calling this.
        if (waypoints.status.equals("1")) {
            if (waypoints.fulltime.equals("1")) {
                alertText.setVisibility(View.VISIBLE);
                alertText.setText("Open 24hrs");
            } else {
                if (!waypoints.timings.isEmpty() && !waypoints.timings.equals("-")) {
                    alertText.setVisibility(View.VISIBLE);
                    alertText.setText("Opens Now: " + waypoints.timings);
                } else {
                    alertText.setText("");
                }
            }
        } else if (waypoints.status.equals("0")) {
            alertText.setVisibility(View.VISIBLE);
            alertText.setText("Opens Now: Closed");
        } else {
            alertText.setText("");
        }
    }

    /**
     * Skips the call when no receiver was created. mConnReceiver is not set to null afterwards.
     */
    private void unregisterConnectivityReceiver() {
        if (mConnReceiver != null) {
            unregisterReceiver(mConnReceiver);
        }
    }

    /**
     * Fills the info box header for a chosen waypoint and wires its rating button. id selects
     * where the name and list position come from: 101 uses the arguments, 102 reads the marker
     * title and looks up its index in mHashMap, and any other value gives a null name at position
     * 0. The matching waypoint in wayPoints is then passed to updateInfoBox.
     */
    private void showWaypointsDetails(String waypointName, int current_Position, int id, Marker currentMarker, int wayPointId) {
        try {
            /**
             * Show waypoint name and distance info
             */
            switch (id) {
                case 101:
                /*
                   marker name check it's available or not
                 */
                    if (waypointName.equals(null)) {
                        waypointName = null;
                        current_Position = 0;
                    }
                    break;

                case 102:
                    if (!currentMarker.equals(null)) {
                        waypointName = currentMarker.getTitle();
                        // A marker missing from mHashMap gives null here; the NullPointerException
                        // is caught at the bottom of this method.
                        current_Position = Integer.parseInt(mHashMap.get(currentMarker).toString());

                    } else {
                        waypointName = null;
                        current_Position = 0;
                    }
                    break;

                default:
                    waypointName = null;
                    current_Position = 0;
                    break;
            }

            dialogNameText.setText(waypointName);
            distanceText2.setVisibility(View.VISIBLE);

            alertText.setVisibility(View.GONE);
            LogUtil.d("NavigationMap", "  mMap.setOnMarkerClickListener(");

            // rating
            if (current_Position < filteredWayPoints.size()) {
                final WayPointsModel point = filteredWayPoints.get(current_Position);
                // An empty or literal "null" offer gives the plain rating label. Any other offer
                // gives the bill-upload label.
                if (point.ruto_offer.equals(null) || point.ruto_offer.equals("null") || point.ruto_offer.equals("")) {
                    mRateShop.setText(R.string.rating_button_text);
                } else {
                    mRateShop.setText(R.string.rating_bill_upload_text);
                }
                mRateShop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Setting this first means the next slideDownQuickFilterLayout skips
                        // refiltering.
                        setIsFilterAct(NavigationMap.this, true);

                        Intent ratingIntent = new Intent(NavigationMap.this, RatingActivity.class);
                        ratingIntent.putExtra("shop_id", String.valueOf(point.id));
                        ratingIntent.putExtra("shop_name", String.valueOf(point.name));
                        ratingIntent.putExtra("shop_rating", String.valueOf(point.ruto_offer));
                        ratingIntent.putExtra("shop_offer", String.valueOf(point.promo));
                        ratingIntent.putExtra("category_id", String.valueOf(point.category_id));
                        ratingIntent.putExtra("isOverlay", true);
                        startActivity(ratingIntent);

                        dbHandler.updateisRatingShown(point);
                    }
                });

                // Show the info box only while the quick filter layout is hidden
                if (quickFilterLayout.getVisibility() == View.GONE) {
                    frameContainer.setVisibility(View.VISIBLE);
                    addButtonInDialog.setBackgroundResource(R.drawable.addlocation_enabled);

                    // Searches the full wayPoints list by name, and every waypoint with that name
                    // is checked. Case 101 then matches on id. Case 102 matches when the timing
                    // text rebuilt here equals the marker snippet, so the snippet must be built
                    // with the same strings.
                    for (WayPointsModel way : wayPoints) {
                        if (way.name.equals(waypointName)) {

                            // A waypoint already added to the route gets the "added" icon, and
                            // message 11 is posted.
                            if (way.isAdded) {
                                addButtonInDialog.setBackgroundResource(R.drawable.addedtoroute);
                                Message msg = Message.obtain();
                                msg.what = 11;
                                mUiHandler.sendMessage(msg);
                            }
                            String timingText = "";
                            if (way.status.equals("1")) {
                                if (way.fulltime.equals("1")) {
                                    timingText += "Open 24hrs";
                                } else {
                                    if (!way.timings.isEmpty() && !way.timings.equals("-")) {
                                        timingText += "Opens at " + way.timings;
                                    }
                                }
                            } else {
                                timingText = "Closed Now";
                            }
                            switch (id) {
                                case 101:
                                    if (way.id == wayPointId) {
                                        updateInfoBox(way);
                                    }
                                    break;
                                case 102:
                                    if (timingText.equals(currentMarker.getSnippet())) {
                                        updateInfoBox(way);
                                    }
                                    break;
                            }
                        }
                    }
                }
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
            LogUtil.d("NavigationMap", " mMap.onMapReady mMap.setOnMarkerClickListener" + e.getLocalizedMessage());
        }
    }
}
