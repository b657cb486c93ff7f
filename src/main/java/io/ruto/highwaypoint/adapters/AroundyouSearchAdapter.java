package io.ruto.highwaypoint.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.ruto.highwaypoint.R;

import java.util.ArrayList;

/**
 * Shows search results as a category and place name pair. The two lists are read at the same
 * index.
 */
public class AroundyouSearchAdapter extends RecyclerView.Adapter<AroundyouSearchAdapter.ViewHolder> {

    public ArrayList<String> categoryNames;
    public ArrayList<String> placeNames;

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a ViewHolder
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView categoryText;
            public TextView placeText;

            public ViewHolder(View itemView) {
                super(itemView);
                categoryText = (TextView) itemView.findViewById(R.id.categorySearchplace);
                placeText = (TextView) itemView.findViewById(R.id.placeSearch);
            }
        }

        /**
         * categoryNames must be at least as long as placeNames. Otherwise onBindViewHolder goes
         * past its end.
         */
        public AroundyouSearchAdapter(ArrayList<String> categoryNames, ArrayList<String> placeNames) {
            this.categoryNames = categoryNames;
            this.placeNames = placeNames;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public AroundyouSearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.aroundyou_search_items, parent, false);

            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // The category and place at one index belong to the same row.
            holder.categoryText.setText(categoryNames.get(position));
            holder.placeText.setText(placeNames.get(position));

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // placeNames alone sets the row count.
            return placeNames.size();
        }
    }
