/*
 * Shows candidate routes (PathModel) as RecyclerView cards with the route summary and
 * "duration|distance". Every bind collapses the detail layout and the route image. A tap on the
 * row layout expands both, and a tap on the image only logs the route at that position. The list
 * given to the constructor is used directly, not copied.
 */
package io.ruto.highwaypoint.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.ruto.highwaypoint.Model.PathModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.utils.LogUtil;

import java.util.ArrayList;

public class PickRouteAdapter extends RecyclerView.Adapter<PickRouteAdapter.ViewHolder> {
    public static final String TAG = "PickRouteAdapter";

    /**
     * The empty list is replaced by the constructor, so the adapter reads the caller's list, and
     * items the caller adds appear only after the RecyclerView is notified.
     */
    public ArrayList<PathModel> RouteDetails = new ArrayList<>();




    public PickRouteAdapter(ArrayList<PathModel> RouteDetails) {
        this.RouteDetails = RouteDetails;

    }


    @Override
    public PickRouteAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_row_pickroute, viewGroup, false);
        return new PickRouteAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final PickRouteAdapter.ViewHolder viewHolder, final int position) {

        // Holders are recycled, so the collapsed state is reset on every bind; without it a row
        // expanded earlier would stay open while showing another route.
        viewHolder.routeShopDetailLayout.setVisibility(View.GONE);
        ViewHolder.getRouteplannerImage(viewHolder).setVisibility(View.GONE);
        ViewHolder.getName(viewHolder).setText(RouteDetails.get(position).mSummary);
        // With duration "2 hours 5 mins" and distance "130 km" the text reads "2 hours 5 mins|130
        // km", with no spaces around the bar.
        ViewHolder.getTxtHourDistance(viewHolder).setText(RouteDetails.get(position).mDuration + "|" + RouteDetails.get(position).mDistance);


        ViewHolder.getRouteplannerImage(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Uses the position captured when this row was bound.
                LogUtil.d(TAG, "imag:" + getRouteDetails(PickRouteAdapter.this).get(position)+"imagepressed");

            }
        });
        // Final copy of the holder, so the listener below expands the views of the row it was
        // attached to.
        final PickRouteAdapter.ViewHolder finalPickViewHolder = viewHolder;
        // Tapping the row reveals the route details and the route image.
        viewHolder.routeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalPickViewHolder.routeShopDetailLayout.setVisibility(View.VISIBLE);
                ViewHolder.getRouteplannerImage(finalPickViewHolder).setVisibility(View.VISIBLE);

            }
        });


    }

    @Override
    public int getItemCount() {

        return RouteDetails.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtHourDistance;
        public TextView name;


        public ImageView routeplannerImage;
        public RelativeLayout routeLayout;
        public LinearLayout routeShopDetailLayout;

        public ViewHolder(View view) {
            super(view);
            txtHourDistance = view.findViewById(R.id.hourDistanceKm);
            name = view.findViewById(R.id.name);

            routeplannerImage = view.findViewById(R.id.routeplannerImage);
            routeLayout = view.findViewById(R.id.parentLay);
            routeShopDetailLayout = view.findViewById(R.id.RouteShopDetailLayout);

        }

        /**
         * These static accessors only return the holder's fields, and the holder must not be null.
         */
        public static TextView getName(ViewHolder holder) {
            return holder.name;
        }


        public static TextView getTxtHourDistance(ViewHolder holder) {
            return holder.txtHourDistance;
        }



        public static ImageView getRouteplannerImage(ViewHolder holder) {
            return holder.routeplannerImage;
        }

    }

    /**
     * Returns the adapter's live list, untyped, not a copy.
     */
    public static ArrayList getRouteDetails(PickRouteAdapter adapter) {
        return adapter.RouteDetails;
    }
}
