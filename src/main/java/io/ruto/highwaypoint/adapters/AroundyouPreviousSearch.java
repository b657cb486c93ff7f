package io.ruto.highwaypoint.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.ruto.highwaypoint.R;

import java.util.ArrayList;

/**
 * Lists earlier place searches, one string per row.
 */
public class AroundyouPreviousSearch extends RecyclerView.Adapter<AroundyouPreviousSearch.ViewHolder> {

    public ArrayList<String> places;
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder {
        // each data item is just a string in this case
        public TextView placeText;

        public ViewHolder(View itemView) {
            super(itemView);
            placeText = (TextView) itemView.findViewById(R.id.previousPlaceSearch);
        }
    }

    /**
     * Keeps a reference to the caller's list. Changes the caller makes show up only after a notify
     * call.
     */
    public AroundyouPreviousSearch(ArrayList<String> places) {
        this.places = places;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AroundyouPreviousSearch.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.aroundyou_prev_searchitems, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Rows hold only text, so rebinding just replaces it.
        holder.placeText.setText(places.get(position));

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The row count follows the current size of the shared list.
        return places.size();
    }
}
