/*
 * Supplies the cells of a quick-filter grid, each showing a category name and an enabled or
 * disabled icon for that category. getView reuses a recycled cell when one is passed in; otherwise
 * it inflates grid_view_item and caches its two views in a ViewHolder stored as the view's tag.
 * The icon comes from getQuickFilterResourceId, chosen by the model's mIsFiltered flag. getView
 * also re-reads the pipe-separated filtered_categories string from the "Roto" preferences and logs
 * a match for the cell's id.
 */
package io.ruto.highwaypoint.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.ruto.highwaypoint.Model.CategoryModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.utils.LogUtil;

import java.util.List;

public class QuickFilterGridAdapter extends BaseAdapter {

    public Context context;
    public List<CategoryModel> gridValues;
    public SharedPreferences mSharedPref;

    public static final String TAG = "QuickFilterGridAdapter";

    public QuickFilterGridAdapter(Context context, List<CategoryModel> gridValues) {
        this.context = context;
        this.gridValues = gridValues;
        mSharedPref = this.context.getSharedPreferences("Roto", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return gridValues.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LogUtil.d(TAG, "getView()" + position);
        // The holder is created and tagged only in this branch, so the getTag cast below relies on
        // every recycled cell having first come through here.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.grid_view_item, null);
            ImageView quickFilterImage = (ImageView) view.findViewById(R.id.QF_Image);
            TextView quickFilterName = (TextView) view.findViewById(R.id.QF_Text);
            QuickFilterGridAdapter.ViewHolder viewHolder = new QuickFilterGridAdapter.ViewHolder(quickFilterName, quickFilterImage);
            view.setTag(viewHolder);

        }

        QuickFilterGridAdapter.ViewHolder holder = (QuickFilterGridAdapter.ViewHolder) view.getTag();
        String filteredCategories = mSharedPref.getString("filtered_categories", "");
        LogUtil.d(TAG, "getView() categories" + filteredCategories);
        // split takes a regex, so the pipe is escaped. For example, "|3|12" gives ["", "3", "12"],
        // and the empty default gives a single empty string.
        String[] categories = filteredCategories.split("\\|");
        LogUtil.d(TAG,"QuickFilterViewHolder test for gridValues.get(i).categoryId " + gridValues.get(position).getId());
        for (String str : categories) {
            // Empty tokens from a leading or doubled pipe are skipped, since Integer.parseInt
            // throws NumberFormatException on an empty string.
            if(!str.isEmpty() && !str.equals("|")) {
                if (gridValues.get(position).getId() == Integer.parseInt(str)) {

                    LogUtil.d(TAG, "QuickFilterViewHolder " + gridValues.get(position).getId() + " " + str);
                    break;
                }
            }
        }

       holder.categoryName.setText(gridValues.get(position).getName());
        // The icon choice rests on the model's mIsFiltered flag, not on the preference tokens
        // compared above.
        if(gridValues.get(position).mIsFiltered) {
            LogUtil.d(TAG, "getView() filtered" + gridValues.get(position).getId());
            holder.categoryImage.setImageResource(getQuickFilterResourceId(gridValues.get(position).getId()));
        }
        else {
            LogUtil.d(TAG, "getView() not filtered" + gridValues.get(position).getId());
            // unfiltered categories use the disabled icon, keyed by id * 100
            holder.categoryImage.setImageResource((getQuickFilterResourceId(gridValues.get(position).getId() * 100)));
        }

        return view;
    }

    public class ViewHolder {
        public TextView categoryName;
        public ImageView categoryImage;

        public ViewHolder(TextView name, ImageView img) {
            categoryName = name;
            categoryImage = img;
        }
    }

    /**
     * Maps ids 1, 2, 3, 8, 9, 11 and 12 to enabled icons, the same ids times 100 to disabled
     * icons, and 2200 to all_filters. For example, category 3 unfiltered becomes 300 and returns
     * quickfilter_fuel_disabled. Any other id, including a filtered 22, falls to the default
     * drawable.
     */
    public int getQuickFilterResourceId(int id){
        LogUtil.d(TAG, "getQuickFilterResourceId()" + id);
        // A negative id, as from an id * 100 that overflowed int, is clamped to 0, which matches
        // no case and so returns the default drawable.
        if(id < 0)
            id = 0;
        LogUtil.d(TAG, "getQuickFilterResourceId()" + id);
        switch (id) {
            case 1:
                return R.drawable.quickfilter_restaurant;
            case 2:
                return R.drawable.quickfilter_atm;
            case 3:
                return R.drawable.quickfilter_fuel;
            case 8:
                return R.drawable.quickfilter_medicalstore;
            case 9:
                return R.drawable.quickfilter_tyre;
            case 11:
                return R.drawable.quickfilter_coffee;
            case 12:
                return R.drawable.quickfilter_toll;
            case 100:
                return R.drawable.quickfilter_restaurant_disabled;
            case 200:
                return R.drawable.quickfilter_atm_disabled;
            case 300:
                return R.drawable.quickfilter_fuel_disabled;
            case 800:
                return R.drawable.quickfilter_medicalstore_disabled;
            case 900:
                return R.drawable.quickfilter_tyre_disabled;
            case 1100:
                return R.drawable.quickfilter_coffee_disabled;
            case 1200:
                return R.drawable.quickfilter_toll_disabled;
            case 2200:
                return R.drawable.all_filters;
            default:
                return R.drawable.sidebar_large_coffeetea;
        }
    }
}
