/*
 * Fills the rows of a roadside-waypoint list: each row shows the name, offer and cashback labels,
 * a distance text and a category icon. Tapping a row passes that waypoint's fields to the
 * IWayPointListener given to the constructor. The distance text depends on two inputs set outside
 * getView: the shared current location in Singleton, and mWpDistInMs, which
 * onCurrentWayPointLocation sets. setItems swaps the backing list in place of the one given to the
 * constructor.
 */
package io.ruto.highwaypoint.adapters;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.activities.NavigationMap;
import io.ruto.highwaypoint.utils.IWayPointListener;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.Singleton;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RightNavigationViewAdapter extends BaseAdapter {
    public static final String TAG = "RightNavigationViewAdapter";
    /**
     * Static, so it is shared by all instances, and each constructor overwrites it with an
     * inflater from its own context.
     */
    public static LayoutInflater inflater = null;
    /**
     * The list passed to the constructor or to setItems is stored by reference, so getCount and
     * the click handlers see later changes made to it.
     */
    public ArrayList<WayPointsModel> wayPoints = new ArrayList<WayPointsModel>();
    public Context context;
    public IWayPointListener mWaypointListener;
    /**
     * Scratch value that getView recomputes for every row. It holds the kilometres from the
     * current location to that row's waypoint, or NaN when no location is known.
     */
    public double distanceroundOffInKms;
    /**
     * Metres passed to onCurrentWayPointLocation; it stays 0 until then. At 0 or below, rows show
     * their raw distance; above 0, rows show a distance relative to it.
     */
    public double mWpDistInMs;

    public RightNavigationViewAdapter(Context context, ArrayList<WayPointsModel> wayPoints,
                                      IWayPointListener is) {
        LogUtil.d(TAG, "RightNavigationViewAdapter constructor");
        this.context = context;
        this.wayPoints = wayPoints;
        this.mWaypointListener = is;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        wayPoints.size();
        return wayPoints.size();
    }

    /**
     * No model or id is exposed through the adapter; a tapped row's data reaches callers only
     * through the listener.
     */
    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call, without reusing convertView. Its layout params
        // are then stored in NavigationMap's static params field, which the last row built
        // overwrites.
        View rowView = inflater.inflate(R.layout.row_right_navigation_view, null);
        if (rowView != null) NavigationMap.params = ((ViewGroup) rowView).getLayoutParams();
        // For a position outside the list, the inflated row is returned unfilled.
        if (wayPoints.size() > 0 && position < wayPoints.size()) {
            final WayPointsModel mWayPointsModel = wayPoints.get(position);
            TextView name = (TextView) rowView.findViewById(R.id.txt_name);
            TextView notice = rowView.findViewById(R.id.txt_notice);
            TextView distance = rowView.findViewById(R.id.txt_distance);
            ImageView imageView = rowView.findViewById(R.id.img_1);
            LinearLayout mbtn = (LinearLayout) rowView.findViewById(R.id.right_nav_view);
            TextView cashback = rowView.findViewById(R.id.ruto_offers);

            // The listener reads wayPoints at click time using the captured position. If setItems
            // has swapped the list, a tap reports whatever now sits at that index.
            mbtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String name;
                    String cat_id;
                    double lat;
                    double lon;
                    int id;
                    name = wayPoints.get(position).name.toString();
                    cat_id = wayPoints.get(position).category_id;
                    id = wayPoints.get(position).id;
                    // Latitude and longitude are kept as strings and parsed here; a non-numeric
                    // value throws NumberFormatException inside the click.
                    lat = Double.parseDouble(wayPoints.get(position).latitude.toString());
                    lon = Double.parseDouble(wayPoints.get(position).longitude.toString());

                    getWaypointListener(RightNavigationViewAdapter.this).onWayPointClick(name, cat_id, lat, lon,
                            wayPoints.get(position).side, position, id);
                }
            });

            name.setText(mWayPointsModel.name);
            String promo = mWayPointsModel.promo;
            // The notice text changes only when a promo is present; otherwise the layout's own
            // text stays.
            if (promo != null && !promo.isEmpty()) {
                notice.setTextColor(Color.parseColor("#ff36b0e4"));
                notice.setText("Offer available");
            }

            // An empty offer string hides the cashback label; any other value shows the same fixed
            // text.
            if (mWayPointsModel.ruto_offer.equals("") || mWayPointsModel.ruto_offer.equals(null) || mWayPointsModel.ruto_offer.isEmpty()) {
                cashback.setVisibility(View.GONE);

            } else {
                cashback.setVisibility(View.VISIBLE);
                cashback.setText("Cashback available");
            }

            // Only IllegalStateException is caught here. A NumberFormatException from a
            // non-numeric distance or coordinate string leaves getView.
            try {
                // With no current location, distanceroundOffInKms is set to NaN so this row
                // does not use a value left by a previous row or call.
                if (Singleton.getInstance().mCurrentLocation == null) {
                    LogUtil.e(TAG, "RightNavigationSubViewAdapter  current location is null");
                    distanceroundOffInKms = Double.NaN;
                } else {
                    float[] results = new float[1];
                    // distanceBetween writes the distance in metres into results[0]. For example,
                    // 2350 m becomes 2.35 km on the next lines.
                    Location.distanceBetween(Double.valueOf(mWayPointsModel.latitude),
                            Double.valueOf(mWayPointsModel.longitude), Singleton.getInstance().mCurrentLocation.getLatitude(),
                            Singleton.getInstance().mCurrentLocation.getLongitude(), results);
                    float metersToDistanceinKms = (float) results[0];
                    distanceroundOffInKms = metersToDistanceinKms / 1000.0;

                }
                if (mWpDistInMs > 0) {
                    // For example, 12000 m becomes 12 km.
                    float mWpDistInKms = (float) (mWpDistInMs / 1000); /*Converting mWpDistInMs from meters to kms by dividing it by 1000*/
                    double checkDist = Double.parseDouble(mWayPointsModel.distance);
                    // Row distance minus current waypoint distance, both in km. For example,
                    // "30.5" with 12000 m gives 18.5.
                    double distance2 = checkDist - mWpDistInKms;
                    // "Reached" is shown when the waypoint is crossed, when distance2 is zero or
                    // negative (sign returns false), or when the live distance is nonzero and at
                    // most 0.1 km. A NaN live distance fails both comparisons, so it never
                    // triggers this case.
                    if (mWayPointsModel.isCrossed() || (!mWayPointsModel.isCrossed() && !sign(distance2)) || (!mWayPointsModel.isCrossed() && (distanceroundOffInKms != 0 && distanceroundOffInKms <= 0.1))) {
                        distance.setText("Reached");
                    } else if (!mWayPointsModel.isCrossed()) {
                        // At 5 km or more, distance2 is shown with one decimal; 18.5 gives "18.5
                        // kms".
                        if (distance2 >= 5) {
                            distance.setText(new DecimalFormat("##.#").format(distance2) + " kms");

                        } else if (distance2 == 0 || distanceroundOffInKms == 0 || mWayPointsModel.isCrossed() || (distanceroundOffInKms <= 0.1)) {
                            distance.setText("Reached");
                        } else if (distance2 <= 5 || distanceroundOffInKms <= 5) {
                            distance.setText(new DecimalFormat("##.#").format(Double.isNaN(distanceroundOffInKms) ? distance2 : distanceroundOffInKms) + " kms");
                        }
                    }
                } else {
                    // With no current-waypoint distance, the stored distance is shown directly;
                    // "12.345" gives "12.3 Kms".
                    distance.setText(new DecimalFormat("##.#").format(Double.parseDouble(mWayPointsModel.distance)) + " Kms");
                }
            } catch (IllegalStateException e) {
                LogUtil.e(TAG, "IllegalStateException while calculating  distance between source to hotels=" + e.getMessage());
            }

            // An empty category id maps to 0, which falls to the default icon. A non-numeric id
            // throws NumberFormatException.
            int category = mWayPointsModel.category_id.equals("") ? 0 : Integer.parseInt(mWayPointsModel.category_id);
            // Several ids share a drawable: 12 and 21, 18 and 19, 9 and 14, and 13 and 16. Any id
            // not listed gets the coffee/tea drawable.
            switch (category) {
                case 2:
                    Picasso.get().load(R.drawable.sidebar_large_atm).into(imageView);
                    break;
                case 6:
                    Picasso.get().load(R.drawable.sidebar_large_hospital).into(imageView);
                    break;
                case 12:
                case 21:
                    Picasso.get().load(R.drawable.sidebar_large_toll).into(imageView);
                    break;
                case 18:
                case 19:
                    Picasso.get().load(R.drawable.sidebar_large_tyre).into(imageView);
                    break;
                case 16:
                    Picasso.get().load(R.drawable.sidebar_large_picnicarea).into(imageView);
                    break;
                case 15:
                    Picasso.get().load(R.drawable.sidebar_large_electric).into(imageView);
                    break;
                case 13:
                    Picasso.get().load(R.drawable.sidebar_large_picnicarea).into(imageView);
                    break;
                case 9:
                case 14:
                    Picasso.get().load(R.drawable.sidebar_large_repair).into(imageView);
                    break;
                case 5:
                    Picasso.get().load(R.drawable.sidebar_large_helpline).into(imageView);
                    break;
                case 24:
                    Picasso.get().load(R.drawable.sidebar_large_landmark).into(imageView);
                    break;
                case 20:
                    Picasso.get().load(R.drawable.sidebar_large_accidentzone).into(imageView);
                    break;
                case 3:
                    Picasso.get().load(R.drawable.sidebar_large_fuel).into(imageView);
                    break;
                case 4:
                    Picasso.get().load(R.drawable.sidebar_large_carwash).into(imageView);
                    break;
                case 8:
                    Picasso.get().load(R.drawable.sidebar_large_medical).into(imageView);
                    break;
                case 10:
                    Picasso.get().load(R.drawable.sidebar_large_bathroom).into(imageView);
                    break;
                case 1:
                    Picasso.get().load(R.drawable.sidebar_large_restaurant).into(imageView);
                    break;
                case 17:
                    Picasso.get().load(R.drawable.sidebar_large_beer).into(imageView);
                    break;
                case 23:
                    Picasso.get().load(R.drawable.sidebar_large_mall).into(imageView);
                    break;
                case 7:
                    Picasso.get().load(R.drawable.sidebar_lodge).into(imageView);
                    break;

                default:
                    Picasso.get().load(R.drawable.sidebar_large_coffeetea).into(imageView);
            }

            // Both branches give the icon the same fixed 123 by 123 pixel size, so the first row
            // is not sized differently.
            if (position == 0) {
                imageView.setLayoutParams(new LinearLayout.LayoutParams(123, 123));
            } else {
                imageView.setLayoutParams(new LinearLayout.LayoutParams(123, 123));
            }

        }
        notifyDataSetChanged();
        return rowView;

    }

    /**
     * Static accessor used by each row's click handler to reach the listener of the adapter that
     * built the row.
     */
    public static IWayPointListener getWaypointListener(RightNavigationViewAdapter parent) {
        return parent.mWaypointListener;
    }

    /**
     * Returns true for positive values, including +infinity, and false for either zero or any
     * negative value, by multiplying by +infinity. For example, 0.3 gives +infinity and so true,
     * while -2 gives -infinity and so false. NaN throws.
     */
    private boolean sign(double d) {
        if (d != d) throw new IllegalArgumentException("Not a number"); // NaN
        if (d == 0.0d) return false; // +/- zero

        double b = d*Double.POSITIVE_INFINITY;
        if (b == Double.POSITIVE_INFINITY) return true;
        if (b == Double.NEGATIVE_INFINITY) return false;

        throw new IllegalArgumentException("Unfathomed double");
    }

    /**
     * Observers are not notified; rows built after this call read the new list.
     */
    public void setItems(ArrayList<WayPointsModel> wayPoints) {

        this.wayPoints = wayPoints;

    }

    /**
     * Affects only rows built after this call.
     */
    public void onCurrentWayPointLocation(double mWpDistInMs) {

        this.mWpDistInMs = mWpDistInMs;

    }

    public class Holder {
    }
}
