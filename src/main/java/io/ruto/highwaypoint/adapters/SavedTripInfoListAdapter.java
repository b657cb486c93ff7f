/*
 * Binds saved trips to RecyclerView rows that show source, destination, start date and start time.
 * The adapter itself is the click listener of every row. It finds the tapped trip through the
 * row's view tag and forwards it to an optional OnSavedTripItemClickListener. setData copies the
 * given trips into the adapter's own list and refreshes the view.
 */
package io.ruto.highwaypoint.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.ruto.highwaypoint.Model.PastRouteModel;
import io.ruto.highwaypoint.R;

import java.util.ArrayList;

public class SavedTripInfoListAdapter extends RecyclerView.Adapter<SavedTripInfoListAdapter.ViewHolder>
        implements View.OnClickListener {

    /**
     * Owned by the adapter: setData clears it and copies entries in, so later changes to the
     * caller's list are not shown.
     */
    public ArrayList<PastRouteModel> mSavedTripInfoList = new ArrayList<>();
    public OnSavedTripItemClickListener mListener;

    /**
     * Inflates with the parent but without attaching, so the parent's layout params apply while
     * RecyclerView adds the view itself.
     */
    @Override
    public SavedTripInfoListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.row_saved_routes_view, parent, false);

        // Return a new holder instance
        SavedTripInfoListAdapter.ViewHolder viewHolder =
                new SavedTripInfoListAdapter.ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SavedTripInfoListAdapter.ViewHolder viewHolder, int position) {
        PastRouteModel item = mSavedTripInfoList.get(position);
        viewHolder.updateData(item);
        // The tag is reset on every bind, so a recycled row always points to the trip it currently
        // shows when onClick reads it back.
        viewHolder.itemView.setTag(item);
        viewHolder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        PastRouteModel item = (PastRouteModel) v.getTag();
        // Taps made before a listener is set are dropped.
        if (mListener != null) {
            mListener.onSavedTripItemClick(item);
        }
    }

    @Override
    public int getItemCount() {
        return mSavedTripInfoList.size();
    }

    /**
     * A null argument leaves the list empty; either way, every observer is notified afterward.
     */
    public void setData(ArrayList<PastRouteModel> savedTripInfoList) {
        mSavedTripInfoList.clear();
        if (savedTripInfoList != null)
            mSavedTripInfoList.addAll(savedTripInfoList);
        notifyDataSetChanged();
    }

    // Define the View holder class
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mFromPlace;
        public TextView mToPlace;
        public TextView mJourneyDate;
        public TextView mJourneyTime;
        public ImageView mPlanImage;
        /**
         * Child views are looked up once per holder and reused for every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mFromPlace = (TextView) itemView.findViewById(R.id.fromPlace);
            mToPlace = (TextView) itemView.findViewById(R.id.toPlace);
            mJourneyDate = (TextView) itemView.findViewById(R.id.dateJourney);
            mJourneyTime = (TextView) itemView.findViewById(R.id.timeJourney);
            mPlanImage = (ImageView) itemView.findViewById(R.id.overlapRutePlanImage);
        }

        public void updateData(PastRouteModel item) {
            mFromPlace.setText(item.source);
            mToPlace.setText(item.destination);
            mJourneyDate.setText(item.starting_date);
            mJourneyTime.setText(item.starting_time);
        }
    }

    public interface OnSavedTripItemClickListener {
        void onSavedTripItemClick(PastRouteModel item);
    }

    /**
     * Replaces any earlier listener; passing null turns forwarding off.
     */
    public void setOnClickListener(OnSavedTripItemClickListener listener) {
        mListener = listener;
    }
}
