package io.ruto.highwaypoint.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.utils.LogUtil;

import java.util.ArrayList;

/**
 * Lists places to pick from and filters them by prefix.
 */
public class AroundyouSelectLocationAdapter extends RecyclerView.Adapter<AroundyouSelectLocationAdapter.ViewHolder> implements Filterable {

    public ArrayList<String> places;
    public ArrayList<String> filteredPlaces;

    public static final String TAG = " AroundyouSelectLocationAdapter ";

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder {
        // each data item is just a string in this case
        public TextView placeText;

        public ViewHolder(View itemView) {
            super(itemView);
            placeText = (TextView) itemView.findViewById(R.id.selectPlaceSearch);
        }
    }

    /**
     * filteredPlaces starts as the same list object as places; filtering replaces it with a new list.
     */
    public AroundyouSelectLocationAdapter(ArrayList<String> places) {
        this.places = places;
        filteredPlaces = places;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AroundyouSelectLocationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.aroundyou_select_loc_items, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Binding reads filteredPlaces, which filtering replaces on the UI thread.
        holder.placeText.setText(filteredPlaces.get(position));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return filteredPlaces.size();
    }

    /**
     * Stays null unless a caller assigns it. getFilter returns whatever is stored here.
     */
    public CustomFilter mFilter;

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    public class CustomFilter extends Filter {
        public AroundyouSelectLocationAdapter mAdapter;

        public CustomFilter(AroundyouSelectLocationAdapter mAdapter) {
            this.mAdapter = mAdapter;
        }

        @Override
        public FilterResults performFiltering(CharSequence charSequence) {
            // Matches are collected in a new list, so neither places nor the shown list changes here.
            final ArrayList<String> matched = new ArrayList<>();
            final FilterResults results = new FilterResults();
            // An empty query restores every place.
            if (charSequence.length() == 0) {
                matched.addAll(places);
            } else {
                // The match is case-insensitive and by prefix, with the query trimmed. For
                // example, "  Ban" matches "bangalore".
                final String filterPattern = charSequence.toString().toLowerCase().trim();
                for (String place : places) {
                    if (place.toLowerCase().startsWith(filterPattern)) {
                        matched.add(place);
                    }
                }
            }
            LogUtil.d(TAG, "" + "Count Number " + matched.size());
            results.values = matched;
            results.count = matched.size();
            return results;
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {
            filteredPlaces = (ArrayList<String>) filterResults.values;
            LogUtil.d(TAG, "" + "Count Number2 " + filteredPlaces.size());
            // Redraws using the filtered list taken from filterResults.
            mAdapter.notifyDataSetChanged();
        }
    }
}
