/*
 * Shows past routes, one row each, with source, destination, start date and start time. The
 * adapter holds no list of its own: its row count and contents come straight from Singleton's
 * mPastRouteArray, so the rows follow that shared list, and whoever changes the list must notify
 * the adapter before the rows update.
 */
package io.ruto.highwaypoint.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.activities.PassRoutes;
import io.ruto.highwaypoint.utils.Singleton;

/**
 * Handles content loading in the Past Routes.
 */
public class PastRouteAdapter extends RecyclerView.Adapter<PastRouteAdapter.ViewHolder> {


    /**
     * The PassRoutes argument is not stored, so this constructor builds the same adapter as the
     * one without arguments.
     */
    public PastRouteAdapter(PassRoutes passRoutes){

    }

    public PastRouteAdapter(){

    }

    @Override
    public PastRouteAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.past_routeitems, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Position indexes directly into the shared array, and the same element is fetched once
        // for each of the four fields.
        holder.fromPlaceView.setText(Singleton.getInstance().mPastRouteArray.get(position).source);
        holder.toPlaceView.setText(Singleton.getInstance().mPastRouteArray.get(position).destination);
        holder.dateView.setText(Singleton.getInstance().mPastRouteArray.get(position).starting_date);
        holder.timeView.setText(Singleton.getInstance().mPastRouteArray.get(position).starting_time);
    }


    @Override
    public int getItemCount() {
        return Singleton.getInstance().mPastRouteArray.size();
    }

    // inner class to hold a reference to each item of RecyclerView
    public  class ViewHolder extends RecyclerView.ViewHolder {

        public TextView fromPlaceView;
        public TextView toPlaceView;
        public TextView  dateView;
        public TextView timeView;


        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            // The views are looked up once per holder, so binding only sets text.
            fromPlaceView=(TextView)itemLayoutView.findViewById(R.id.fromPlace);
            toPlaceView=(TextView)itemLayoutView.findViewById(R.id.toPlace);
            dateView=(TextView) itemLayoutView.findViewById(R.id.dateJourney);
            timeView=(TextView)itemLayoutView.findViewById(R.id.timeJourney);
            ImageView pastRouteImageView=(ImageView)itemLayoutView.findViewById(R.id.overlapRutePlanImage);


        }
    }
}
