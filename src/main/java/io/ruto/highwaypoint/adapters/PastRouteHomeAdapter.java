/*
 * Shows past routes in a RecyclerView, one row per PastRouteModel with its source, destination,
 * start date and start time. setData replaces the adapter's own list and redraws the rows. Each
 * bound row carries its model as the view tag, and the adapter itself is the row click listener,
 * so onClick reads that tag back and passes the model to the registered OnItemClickListener.
 */
package io.ruto.highwaypoint.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.ruto.highwaypoint.Model.PastRouteModel;
import io.ruto.highwaypoint.R;

import java.util.ArrayList;

public class PastRouteHomeAdapter extends RecyclerView.Adapter<PastRouteHomeAdapter.ViewHolder>
		implements View.OnClickListener {

	/**
	 * Owned by the adapter, because setData copies into it instead of keeping the caller's list,
	 * so later changes to the caller's list show only after another setData.
	 */
	public ArrayList<PastRouteModel> mPastRouteList;
	/**
	 * May stay null, in which case row clicks are ignored.
	 */
	public OnItemClickListener mListener;

	public PastRouteHomeAdapter() {
		mPastRouteList = new ArrayList<>();
	}

	@Override
	public PastRouteHomeAdapter.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.row_past_route_view, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final PastRouteHomeAdapter.ViewHolder viewHolder,
	                             int position) {

		PastRouteModel model = mPastRouteList.get(position);
		viewHolder.fromPlaceText.setText(model.source);
		viewHolder.toPlaceText.setText(model.destination);
		viewHolder.dateText.setText(model.starting_date);
		viewHolder.timeText.setText(model.starting_time);

		// Rows are recycled, so the tag must be set on every bind; otherwise a click would report
		// the model of the row's earlier position.
		viewHolder.itemView.setTag(model);
		viewHolder.itemView.setOnClickListener(this);
	}

	@Override
	public int getItemCount() {
		return mPastRouteList.size();
	}

	/**
	 * Replaces the adapter's data.
	 *
	 * @param data new past routes, may be null
	 */
	public void setData(ArrayList<PastRouteModel> data) {
		// Clearing happens before the null check, so setData(null) leaves an empty list.
		mPastRouteList.clear();

		if (data != null) {
			mPastRouteList.addAll(data);
		}
		// Redraws every row, since the whole list may have changed.
		notifyDataSetChanged();
	}

	/**
	 * on item click listener
	 */

	@Override
	public void onClick(View view) {
		// The cast depends on onBindViewHolder having stored a PastRouteModel as the tag.
		PastRouteModel moviesModel = (PastRouteModel) view.getTag();
		if (mListener != null) {
			mListener.onItemClick(moviesModel);
		}

	}

	/**
	 * assigning listener to the view
	 *
	 * @param listener listener notified when a row is clicked
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mListener = listener;
	}
	public interface OnItemClickListener {
		void onItemClick(PastRouteModel model);
	}


	public class ViewHolder extends RecyclerView.ViewHolder {

		public TextView fromPlaceText;
		public TextView toPlaceText;
		public TextView dateText;
		public TextView timeText;



		public ViewHolder(View itemView) {
			super(itemView);

			fromPlaceText = (TextView) itemView.findViewById(R.id.fromPlace);
			toPlaceText = (TextView) itemView.findViewById(R.id.toPlace);
			dateText = (TextView) itemView.findViewById(R.id.dateJourney);
			timeText = (TextView) itemView.findViewById(R.id.timeJourney);
			final ImageView overlapRutePlanImage = (ImageView) itemView
					.findViewById(R.id.overlapRutePlanImage);


		}
	}
}
