/*
 * Binds a list of way points into RecyclerView rows, each showing the name, an offer, a rating, a
 * distance or "Reached", an open or closed status and a category icon. A case-insensitive name
 * filter can narrow the rows by swapping the adapter's wayPoints list. Each row's add button
 * toggles the point in NavigationMap.restPoints and queues the matching database writes on one
 * background thread. When isDrivelater is set, the add button also sends an add or remove request
 * to the server, and this adapter receives the reply through its RutoControllerListener callbacks
 * and shows it as a toast. The distance text depends on mWpDistInKms, set through
 * onCurrentWayPointLocation, and on the current location held by Singleton.
 */
package io.ruto.highwaypoint.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.activities.NavigationMap;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.network.jsonmodel.AlertDataModelJs;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.IWayPointListener;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;
import io.ruto.highwaypoint.utils.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NavWayPointListAdapter extends RecyclerView.Adapter<NavWayPointListAdapter.ViewHolder> implements Filterable,  RutoControllerListener {

    public static final String TAG = "NavWayPointListAdapter";

    public LayoutInflater inflater;
    public Context context;

    /**
     * Rows are drawn from this list. At first it is the same list object the constructor was
     * given, so the caller's later changes to that list show up once the adapter is notified.
     * publishResults and setItems replace it.
     */
    public ArrayList<WayPointsModel> wayPoints = new ArrayList<WayPointsModel>();

    /**
     * Built lazily by getFilter around the list wayPoints held at that moment. The filter keeps
     * searching that list even after wayPoints is replaced by a filter result or by setItems.
     */
    public WayPointsFilter mFilter;

    public DBHandler dbHandler;
    public boolean isDrivelater;

    /**
     * Route distance of the current way point in km, set by onCurrentWayPointLocation. While it is
     * zero or below, each row shows the point's own distance field unchanged.
     */
    public double mWpDistInKms;

    /**
     * Straight-line distance from the current location to the point being bound. It is one shared
     * field, so each bind overwrites the value the previous bind left.
     */
    public double distanceroundOffInKms;
    public IWayPointListener mWaypointListener;
    /**
     * Static, so every adapter instance shares this one thread. Database writes run off the main
     * thread in the order they were queued, so an add followed quickly by a remove of the same
     * point reaches the database in that order.
     */
    private static final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();
    public final int VIEW_TYPE_ITEM = 0;
    /**
     * Returned by getItemViewType for null entries. onCreateViewHolder inflates the same layout
     * for either type.
     */
    public final int VIEW_TYPE_LOADING = 1;

    /**
     * The constructor leaves every field null. onCreateViewHolder fills them right after creating
     * the holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout contentLayout;
        public TextView titleView;
        public TextView addressView;
        public TextView statusView;
        public TextView promoView;
        public TextView ratingView;
        public RelativeLayout rutoSuggLayout;
        public TextView offerView;
        public ImageView imageView;
        public ImageView addView;
        public TextView placeNameView;
        public ImageView ratingStarView;
        public TextView rateSepView;

        public ViewHolder(View v) {
            super(v);
        }
    }

    /**
     * The points list must not be null, because its size is logged first. The database helper is
     * looked up once here and later used from the executor thread.
     */
    public NavWayPointListAdapter(Context context, ArrayList<WayPointsModel> points, IWayPointListener wpListener,boolean isDrivelater) {

        LogUtil.d(TAG, "NavWayPointListAdapter points :" + points.size());
        this.context = context;
        mWaypointListener = wpListener;
        wayPoints = points;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dbHandler = DBHandler.getHelper(context);

        this.isDrivelater = isDrivelater;
    }

    @Override
    public Filter getFilter() {
        // The first call wraps the current wayPoints. Later calls reuse that filter and its list.
        if (mFilter == null) {
            mFilter = new WayPointsFilter(wayPoints);
        }
        return mFilter;
    }

    /**
     * Only the add and remove request ids reach the toast, which shows the server's msg text
     * whatever the status was. Any other request id returns before the toast.
     */
    @Override
    public void onControlSuccess(int requestId, Bundle inputParams,
                                 Object result) {
        LogUtil.d(TAG, "onControlSuccess");
        String mesg = null;
        boolean success = false;
        String status = null;

        switch (requestId) {
            case RutoNetworkController.API_ADD_RPOINT:

                LogUtil.d(TAG, "onControlSuccess() API_ADD_RPOINT: ");

                // For both request ids the result is cast to AlertDataModelJs. Its status is
                // compared as text, so a numeric 1 becomes "1".
                AlertDataModelJs addRestPointResponse = (AlertDataModelJs) result;

                status = String.valueOf(addRestPointResponse.status);
                mesg = addRestPointResponse.msg;
                if (status.equals("1")) {
                    success = true;
                } else if (status.equals("0")) {

                }
                break;

            case RutoNetworkController.API_RMV_RPOINT:
                LogUtil.d(TAG, "onControlSuccess() API_RMV_RPOINT: ");

                AlertDataModelJs rmvRestpointResponse = (AlertDataModelJs) result;

                status = String.valueOf(rmvRestpointResponse.status);
                mesg = rmvRestpointResponse.msg;
                if (status.equals("1")) {
                    success = true;
                } else if (status.equals("0")) {
                    success = false;
                }
                break;

            default:
                return;
        }
        Toast.makeText(context, mesg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onControlFail(int requestId, Bundle inputParams, String reason, String text,boolean errorCode) {
        LogUtil.d(TAG, "onControlFail");
        Toast.makeText(context, "Error updating to server. Please check your internet connection and try again", Toast.LENGTH_LONG).show();

    }

    private class WayPointsFilter extends Filter {
        public ArrayList<WayPointsModel> points;

        public WayPointsFilter(ArrayList<WayPointsModel> cities) {
            this.points = cities;
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            LogUtil.d(TAG, "WayPointsFilter performFiltering constraint : " + constraint);

            LogUtil.d(TAG, "WayPointsFilter performFiltering constraint : " + constraint.toString());
            if (constraint.length() > 0) {
                ArrayList<WayPointsModel> filterPoints = new ArrayList<WayPointsModel>();

                for (int i = 0; i < points.size(); i++) {
                    if (points.get(i).name.toLowerCase().contains(constraint.toString()
                            .toLowerCase())) {
                        filterPoints.add(points.get(i));
                    }
                }

                results.count = filterPoints.size();
                results.values = filterPoints;
            } else {
                results.count = points.size();
                results.values = points;
            }

            return results;
        }

        @Override
        public void publishResults(CharSequence arg0, FilterResults results) {
            wayPoints = (ArrayList<WayPointsModel>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Sends the user id stored under the settings key "id" (empty text if none is stored), the
     * route id and the shop id as text. This adapter is the listener, so the reply arrives at
     * onControlSuccess or onControlFail.
     */
    public void addRestPoint(int shopId, String routeId) {

        LogUtil.d(TAG, "addRestPoint");

        String userId = SettingsUtils.getInstance().getValue("id", "");
        Bundle params = new Bundle();
        params.putString("user_id", userId);
        params.putString("route_id", routeId);
        params.putString("shop_id", String.valueOf(shopId));
        RutoNetworkController controller = new RutoNetworkController(context);
        controller.request(RutoNetworkController.API_ADD_RPOINT, this, params, false);

    }

    /**
     * Remove Rest points from the route
     */
    public void removeRestPoint(int shopId, String routeId) {

        // Unlike addRestPoint, no user id is sent; the request carries only the route id and the
        // shop id.
        LogUtil.d(TAG, "rmvRestPoint");
        Bundle params = new Bundle();
        params.putString("route_id", routeId);
        params.putString("shop_id", String.valueOf(shopId));

        RutoNetworkController controller = new RutoNetworkController(context);
        controller.request(RutoNetworkController.API_RMV_RPOINT, this, params, false);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry reports the loading type, while any other entry reports the item type.
        return wayPoints.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same row layout is inflated whatever viewType is, and each view is looked up once
        // here so binding needs no lookups.
        View view = inflater.inflate(R.layout.navigationmap_drawer_open_view, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);

        viewHolder.titleView = (TextView) view.findViewById(R.id.txt_title);
        viewHolder.addressView = (TextView) view
                .findViewById(R.id.txt_address);
        viewHolder.statusView = (TextView) view.findViewById(R.id.txt_status);
        // Stores the status view's original colour list in its tag, so a later bind of an open
        // point can restore it after a closed point turned the text red.
        viewHolder.statusView.setTag(viewHolder.statusView.getTextColors());
        viewHolder.promoView = (TextView) view.findViewById(R.id.txt_statusz);
        viewHolder.ratingView = (TextView) view.findViewById(R.id.txt_rating);
        viewHolder.ratingStarView = (ImageView) view.findViewById(R.id.rating_star);
        viewHolder.placeNameView = (TextView) view.findViewById(R.id.place_name);
        viewHolder.offerView = (TextView) view.findViewById(R.id.txt_ruto_offer);
        viewHolder.imageView = (ImageView) view.findViewById(R.id.img_1);
        viewHolder.rutoSuggLayout = (RelativeLayout) view.findViewById(R.id.ruto_sugg);
        viewHolder.addView = (ImageView) view.findViewById(R.id.img_add);
        viewHolder.rateSepView = (TextView) view.findViewById(R.id.rate_sep);
        viewHolder.contentLayout=(RelativeLayout)view.findViewById(R.id.content_layout);

        RelativeLayout coordinatorLayout = (RelativeLayout) view.findViewById(R.id.coordinatorLayout);
        RelativeLayout linearLayout = (RelativeLayout) view.findViewById(R.id.coordinatorLayout);
        return viewHolder;
    }

    /**
     * Fills a possibly recycled row for the point at position and wires three click listeners that
     * capture that position.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // Skips positions past the end, which can occur when a filter result has shrunk the list
        // before the view catches up.
        if (wayPoints.size() <= 0 || position >= wayPoints.size()) {
            return;
        }

        final WayPointsModel point = wayPoints.get(position);

        // A recycled holder may still show the added icon, so the default icon is set before
        // checking the point.
        viewHolder.addView.setBackgroundResource(R.drawable.addlocation_enabled);
        boolean isPointInRoute = false;
        // A point flagged as added is shown as added only if NavigationMap.restPoints holds an
        // entry with the same id and the same name, ignoring case. If no such entry exists, the
        // flag is cleared below.
        if (point.isAdded) {
            for (WayPointsModel p : NavigationMap.restPoints) {
                if (p.name.equalsIgnoreCase(point.name)
                        && p.id == point.id) {
                    isPointInRoute = true;
                    viewHolder.addView
                            .setBackgroundResource(R.drawable.addedtoroute);
                    break;
                }
            }
        }

        if (!isPointInRoute) {
            point.isAdded = false;
        }


        // The suggestion badge is shown only when ruto_suggest is exactly "1".
        if (point.ruto_suggest.equals("1")) {
            viewHolder.rutoSuggLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rutoSuggLayout.setVisibility(View.GONE);
        }

        // At click time, the point is read again as wayPoints.get(position), using the position
        // captured at bind time. Latitude and longitude are parsed from text before they go to the
        // listener.
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                WayPointsModel point = wayPoints.get(position);

                String name = point.name.toString();
                String category = point.category_id;
                int shopId = point.id;
                double latitude = Double.parseDouble(point.latitude
                        .toString());
                double longitude = Double.parseDouble(point.longitude
                        .toString());
                String from = point.side;

                mWaypointListener.onWayPointClick(name, category, latitude,
                        longitude, from, position,shopId);
            }
        });

        // Sends the same values as the icon listener, so a tap on the content area acts like a tap
        // on the image.
        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                WayPointsModel point = wayPoints.get(position);

                String name = point.name.toString();
                String category = point.category_id;
                int shopId = point.id;
                double latitude = Double.parseDouble(point.latitude
                        .toString());
                double longitude = Double.parseDouble(point.longitude
                        .toString());
                String from = point.side;

                mWaypointListener.onWayPointClick(name, category, latitude,
                        longitude, from, position,shopId);
            }
        });

        viewHolder.titleView.setText(point.name);
        viewHolder.placeNameView.setText(point.name);
        viewHolder.promoView.setText(point.promo);

        // Hides the offer line when the offer text is empty, so a recycled row does not show an
        // older offer.
        if (point.ruto_offer.equals("") || point.ruto_offer.equals(null) || point.ruto_offer.isEmpty()) {

            viewHolder.offerView.setVisibility(View.GONE);
        } else {
            viewHolder.offerView.setVisibility(View.VISIBLE);
            viewHolder.offerView.setText(point.ruto_offer);
        }

        double rating = 0.0;
        // A rating that is empty or not a number becomes 0.0 instead of throwing.
        try {
            if (point.average.isEmpty() || point.average.equals(null) || point.average.equals("")) {
                rating = 0.0;
            } else
                rating = new Double(point.average);
        } catch (NumberFormatException e) {
            rating = 0.0;
        }

        // The rating, star and separator appear only for a positive rating: "4.2" shows "4.2",
        // while "0" and "abc" both hide all three.
        if (point.average.isEmpty() || point.average.equals(null) || !(rating > 0.0)) {

            viewHolder.ratingView.setVisibility(View.GONE);
            viewHolder.rateSepView.setText("");
            viewHolder.ratingStarView.setVisibility(View.GONE);
            viewHolder.ratingView.setText("");
        } else {
            viewHolder.ratingView.setVisibility(View.VISIBLE);
            // Shows the raw average text, not the parsed number.
            viewHolder.ratingView.setText(point.average);
            viewHolder.ratingStarView.setVisibility(View.VISIBLE);
            viewHolder.rateSepView.setText(" . ");

        }

        viewHolder.addView.setOnClickListener(new View.OnClickListener() {

            @Override
            public synchronized void onClick(final View v) {
                String routeId = Singleton.getInstance().routeId;

                final WayPointsModel point = wayPoints.get(position);
                // Adding puts the point in restPoints, queues the status update and then the
                // insert, switches the icon, and then either calls the server (drive later) or
                // shows the local toast with code 11.
                if (!point.isAdded) {
                    LogUtil.d(TAG, "REST POINT added ");
                    point.isAdded = true;
                    NavigationMap.restPoints.add(point);
                    dbExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            dbHandler.updateWaypointStatus(point, true);
                            dbHandler.addRestPoints(point);

                        }
                    });
                    v.setTag("1");
                    v.setBackgroundResource(R.drawable.addedtoroute);

                    if(isDrivelater) {
                        int shopId = point.getId();
                        addRestPoint(shopId, routeId);
                    }else{
                        Util.showToast(context, 11);
                    }
                } else {
                    // ArrayList.remove(Object) drops the first element that equals point by
                    // WayPointsModel's equals. The database delete runs before the status update,
                    // which reverses the order used when adding.
                    point.isAdded = false;
                    NavigationMap.restPoints.remove(point);
                    LogUtil.d(TAG, "REST POINT Removed");

                    dbExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            dbHandler.deleteRestWaypoint(point);
                            dbHandler.updateWaypointStatus(point, false);

                        }
                    });
                    v.setBackgroundResource(R.drawable.addlocation_enabled);

                    if(isDrivelater) {
                        int shopId = point.getId();
                        removeRestPoint(shopId, routeId);
                    }else{
                        Util.showToast(context, 12);
                    }
                }
            }
        });

        viewHolder.addressView.setVisibility(View.VISIBLE);
        try {
            float distanceFloat = 0;
            // Reset for each bind, so a distance left by another row is not reused when no current
            // location is known.
            distanceroundOffInKms = 0;

            if(Singleton.getInstance().mCurrentLocation!=null){
                final float[] results = new float[1];
                Location.distanceBetween(Double.valueOf(point.latitude),
                        Double.valueOf(point.longitude), Singleton.getInstance().mCurrentLocation.getLatitude(),
                        Singleton.getInstance().mCurrentLocation.getLongitude(), results);
                distanceFloat = results[0];
                double distanceDouble = Double.valueOf(distanceFloat);
                // Location.distanceBetween reports metres, so 2350 m becomes 2.35 km here. The
                // field is zero for this bind when no current location is known.
                distanceroundOffInKms = distanceDouble / 1000;
            }

            if(mWpDistInKms>0) {
                // The point's route distance minus the current way point's route distance gives
                // the km still ahead: a point at "42.5" with mWpDistInKms 40 gives diff 2.5.
                double diff= Double.parseDouble(point.distance)-mWpDistInKms;
                // points within 0.1 km count as reached
                if(point.isCrossed() || (!point.isCrossed() && !sign(diff)) || (!point.isCrossed() && (distanceroundOffInKms !=0.0 && distanceroundOffInKms<=0.1))){
                    viewHolder.addressView.setText("Reached");
                }else if(point.isCrossed()){

                }else {
                    // From 5 km ahead, or with no current location, the route difference is shown.
                    // Otherwise the straight-line distance from the current location is shown instead.
                    if(diff >=5 || Singleton.getInstance().mCurrentLocation==null){
                        viewHolder.addressView.setText(new DecimalFormat("##.#").format(diff)+" kms");
                    }else if(diff!=0.0 && distanceroundOffInKms!=0.0 && !point.isCrossed() && distanceroundOffInKms>0.1){
                        if(diff<=5||distanceroundOffInKms<=5) {
                            viewHolder.addressView.setText(new DecimalFormat("##.#").format(distanceroundOffInKms) + " kms");
                        }
                    }
                    else{
                        viewHolder.addressView.setText("Reached");
                    }
                }
            }else{
                // Without route progress, the point's own distance field is shown with a capital
                // K, for example "42.5 Kms".
                viewHolder.addressView.setText(new DecimalFormat("##.#").format(Double.parseDouble(point.distance))+" Kms");
            }
        } catch (IllegalStateException ex) {
            LogUtil.e(TAG, "IllegalStateException while calculating " +
                    " distance between source to hotels=" + ex.getMessage());
        }

        // Status "1" means open: the saved colour is restored, fulltime "1" shows "Open 24hrs",
        // and timings that are empty or "-" hide the line. Any other status shows "Closed Now".
        if (point.status.equals("1")) {
            String fulltime = point.fulltime;
            String time = point.timings;
            String name = point.name;
            viewHolder.statusView.setTextColor((ColorStateList) viewHolder.statusView.getTag());

            if (fulltime.equals("1")) {
                viewHolder.statusView.setVisibility(View.VISIBLE);
                viewHolder.statusView.setText("Open 24hrs");
            } else if (time.isEmpty() || time.equals("-") || time.equals("")) {
                viewHolder.statusView.setVisibility(View.GONE);
                viewHolder.statusView.setText("");
            } else {
                viewHolder.statusView.setVisibility(View.VISIBLE);
                viewHolder.statusView.setText(point.timings);
            }
        } else {

            viewHolder.statusView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setText("Closed Now");
            // The open branch restores the text colour saved at creation, so a recycled holder
            // does not keep red text on an open point.
            viewHolder.statusView.setTextColor(Color.RED);
        }

        String id = "";
        viewHolder.addView.setVisibility(View.VISIBLE);

        // An empty category id is treated as "0", which no case lists, so it gets the default
        // icon.
        if (!point.category_id.equals("")) {
            id = point.category_id;
        } else {
            id = "0";
        }

         int i = Integer.parseInt(id);

        // Several ids share one icon (9 and 14, 13 and 16, 12 and 21, 18 and 19). Any id not
        // listed falls to the coffee-and-tea drawable.
        switch (i) {
            case 3:

                Picasso.get().load(R.drawable.sidebar_large_fuel).into(
                        viewHolder.imageView);

                break;

            case 2:

                Picasso.get().load(R.drawable.sidebar_large_atm).into(
                        viewHolder.imageView);

                break;

            case 1:

                Picasso.get().load(R.drawable.sidebar_large_restaurant)
                        .into(viewHolder.imageView);
                break;

            case 6:
                Picasso.get().load(R.drawable.sidebar_large_hospital)
                        .into(viewHolder.imageView);
                break;

            case 9:
            case 14:
                Picasso.get().load(R.drawable.sidebar_large_repair)
                        .into(viewHolder.imageView);
                break;

            case 13:
            case 16:
                Picasso.get().load(R.drawable.sidebar_large_picnicarea)
                        .into(viewHolder.imageView);
                break;

            case 12:
            case 21:
                Picasso.get().load(R.drawable.sidebar_large_toll)
                        .into(viewHolder.imageView);
                break;

            case 23:
                Picasso.get().load(R.drawable.sidebar_large_mall)
                        .into(viewHolder.imageView);
                break;

            case 17:
                Picasso.get().load(R.drawable.sidebar_large_beer)
                        .into(viewHolder.imageView);
                break;

            case 10:
                Picasso.get().load(R.drawable.sidebar_large_bathroom)
                        .into(viewHolder.imageView);
                break;

            case 15:
                Picasso.get().load(R.drawable.sidebar_large_electric)
                        .into(viewHolder.imageView);
                break;

            case 8:
                Picasso.get().load(R.drawable.sidebar_large_medical)
                        .into(viewHolder.imageView);
                break;

            case 18:
            case 19:
                Picasso.get().load(R.drawable.sidebar_large_tyre)
                        .into(viewHolder.imageView);
                break;

            case 7:
                Picasso.get().load(R.drawable.sidebar_lodge).into(
                        viewHolder.imageView);
                break;

            case 24:
                Picasso.get().load(R.drawable.sidebar_large_landmark)
                        .into(viewHolder.imageView);
                break;

            case 4:
                Picasso.get().load(R.drawable.sidebar_large_carwash)
                        .into(viewHolder.imageView);
                break;
            case 5:
                Picasso.get().load(R.drawable.sidebar_large_helpline)
                        .into(viewHolder.imageView);
                break;

            case 20:
                Picasso.get().load(R.drawable.sidebar_large_accidentzone)
                        .into(viewHolder.imageView);
                break;

            default:
                Picasso.get().load(R.drawable.sidebar_large_coffeetea)
                        .into(viewHolder.imageView);
                break;

        }
    }

    @Override
    public int getItemCount() {
        // Counts the current list, which after filtering holds only the matching points.
        return wayPoints.size();
    }

    /**
     * Replaces the list without notifying the adapter, so the caller must call
     * notifyDataSetChanged. The filter keeps searching its own earlier list.
     */
    public void setItems(ArrayList<WayPointsModel> wayPoints) {
        this.wayPoints = wayPoints;
    }

    // true for positive values, false for zero or negative ones
    private boolean sign(double d) {
        // A NaN diff throws instead of being classed as zero or negative.
        if (Double.isNaN(d)) {
            throw new IllegalArgumentException("Not a number");
        }
        if (d == 0) {
            return false;
        }
        // Multiplying by positive infinity sends any positive value, even 1e-300, to positive
        // infinity and any negative value to negative infinity, so no tolerance is needed.
        d = d * Double.POSITIVE_INFINITY;
        if (d==Double.POSITIVE_INFINITY) { // d > 0
            return true;
        }
        if (d==Double.NEGATIVE_INFINITY) { // d < 0
            return false;
        }
        throw new IllegalArgumentException("Unfathomed double");
    }

    /**
     * Only stores the value. Rows use it from their next bind onward, so the caller has to trigger
     * a redraw.
     */
    public void onCurrentWayPointLocation(double distanceInKms) {
        this.mWpDistInKms=distanceInKms;
    }

}
