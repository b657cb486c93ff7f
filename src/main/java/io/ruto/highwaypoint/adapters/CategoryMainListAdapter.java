/*
 * Fills a list of main filter categories from a list of CategoryModel, highlights one row, and
 * reports taps to a SubCategoriesSelect callback with the tapped category's id so the caller can
 * load its subcategories. getView reuses rows through a ViewHolder kept in each view's tag, and
 * colours every row by comparing its position with mClickedId. Each tap asks the list to redraw
 * and then stores the tapped position, so the highlight moves to that row.
 */
package io.ruto.highwaypoint.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.ruto.highwaypoint.Model.CategoryModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.activities.FilterActivity;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SubCategoriesSelect;

import java.util.ArrayList;

/**
 * CategoryMainListAdapter
 * This adapter is used to load the main categories for filters
 * and to report the clicked category so its subcategories can be loaded
 */

public class CategoryMainListAdapter extends BaseAdapter
{
    public String TAG = CategoryMainListAdapter.class.getSimpleName();
    public final ArrayList<CategoryModel> mCategoryMainList;

    public final FilterActivity mContext;

    public SubCategoriesSelect mSubCategoriesSelect;
    /**
     * Position of the highlighted row, not a category id; it starts at 0, so the first row is
     * highlighted until another row is tapped.
     */
    public int mClickedId;


    public CategoryMainListAdapter(ArrayList<CategoryModel> mCategoryMainList, FilterActivity mContext, SubCategoriesSelect ClickedSubCategory)
    {
        this.mCategoryMainList = mCategoryMainList;
        this.mContext = mContext;
        this.mSubCategoriesSelect = ClickedSubCategory;
    }

    @Override
    public int getCount()
    {
        LogUtil.d(TAG,"mCategoryMainList size: "+mCategoryMainList.size());
        return mCategoryMainList.size();
    }

    @Override
    public Object getItem(int position)
    {
        LogUtil.d(TAG,"mCategoryMainList position: "+mCategoryMainList.get(position));
        return mCategoryMainList.get(position);
    }

    /**
     * Returns the category's own id rather than the position, e.g. a category with id 7 at
     * position 2 gives 7.
     */
    @Override
    public long getItemId(int position) {
        LogUtil.d(TAG,"mCategoryMainList getMainId: "+mCategoryMainList.get(position).getId());
        return mCategoryMainList.get(position).getId();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        //Check to see if a convertView is available to load Categories with
        if(convertView == null)
        {
            LogUtil.d(TAG,"convertView");
            // Inflated without a parent, so the row gets its layout params from the list when
            // added; the three views are looked up once here and kept in the holder.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.filter_main_list_item, null,false);

            holder = new ViewHolder();

            holder.categoryName = (TextView) convertView.findViewById(R.id.category_name);
            holder.categoryArrow = (ImageView) convertView.findViewById(R.id.category_arrow);
            holder.categoryLayout = (RelativeLayout) convertView.findViewById(R.id.categories);

        }

        else
        {
            LogUtil.d(TAG,"convertView is not null");
            holder = (ViewHolder) convertView.getTag();
        }

        //Store Categories
        CategoryModel categoryName = mCategoryMainList.get(position);

        //Display Categories
        holder.categoryName.setText(categoryName.getName());

        // The tag is set on every call, but only a newly inflated row needs it; a reused row
        // already carries the same holder.
        convertView.setTag(holder);
        LogUtil.d(TAG,"getView");

        // Both branches set the colour and the arrow because a recycled row may still show the
        // other state.
        if(position == mClickedId)
        {
            holder.categoryName.setTextColor(Color.parseColor("#050593"));
            holder.categoryArrow.setImageResource(R.drawable.filterselectedmarker);
        }
        else {
            holder.categoryName.setTextColor(Color.parseColor("#CCCCCC"));
            holder.categoryArrow.setImageResource(R.drawable.filtermark);
        }

        holder.categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyDataSetChanged only marks the list for redrawing; mClickedId is updated
                // further down in this same handler, so rows drawn afterwards compare against the
                // new position, while the callback receives the category id rather than the
                // position.
                notifyDataSetChanged();
                int mainId = mCategoryMainList.get(position).getId();

                LogUtil.d(TAG,"setOnClickListener");

               /**
                * This is used to call interface (SubCategoriesSelect)
                * with the id of the clicked category
                */
                mSubCategoriesSelect.SelectSubCategory(mainId);


                mClickedId = position;

            }
        });
        return convertView;

    }

    static class ViewHolder
    {
        public TextView categoryName;
        public ImageView categoryArrow;
        public RelativeLayout categoryLayout;
    }
}
