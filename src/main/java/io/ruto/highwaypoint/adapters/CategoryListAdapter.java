/*
 * Feeds an AdapterView with checkable category rows, each showing a name, an icon chosen by
 * category id and a checkbox. setData must be called before the adapter is used, since every count
 * and lookup reads mCategoryList and mCategoryMap, which the constructor leaves null. Checked
 * state lives in mCategoryMap, keyed by category id and shared with the caller. Tapping a row
 * toggles its checkbox, and each checkbox change goes through onCheckedChanged, which records the
 * new state and reports it to the listener.
 */
package io.ruto.highwaypoint.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import io.ruto.highwaypoint.Model.CategoryModel;
import io.ruto.highwaypoint.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryListAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public Context mContext;
    public OnItemClickListener mListener;
    public ArrayList<CategoryModel> mCategoryList;
    /**
     * Holds the checked state per category id; it must have an entry for every id in
     * mCategoryList, because getView unboxes the looked-up value.
     */
    public HashMap<Integer, Boolean> mCategoryMap;

    /**
     * Receives each checkbox change with the category and its new checked state.
     */
    public interface OnItemClickListener {
        void onCategoryClicked(CategoryModel model, boolean val);
    }

    public CategoryListAdapter(Context mContext, OnItemClickListener onItemClickListener) {
        this.mContext = mContext;
        this.mListener = onItemClickListener;
    }

    public int getCount() {
        return this.mCategoryList.size();
    }

    public Object getItem(int i) {
        return this.mCategoryList.get(i);
    }

    public long getItemId(int i) {
        return (long) this.mCategoryList.get(i).getId();
    }

    /**
     * A recycled row brings its ViewHolder in the tag, so only fresh rows are inflated and wired
     * to this adapter's click and check listeners.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder angleHolder = null;
        if (view == null) {
            view = LayoutInflater.from(this.mContext).inflate(R.layout.filter_list_items, null, false);
            angleHolder = new ViewHolder();
            angleHolder.nameText = (TextView) view.findViewById(R.id.place_sub_name);
            angleHolder.imageView = (ImageView) view.findViewById(R.id.place_img);
            angleHolder.checkBox = (CheckBox) view.findViewById(R.id.place_checkbox);
            view.setOnClickListener(this);
            angleHolder.checkBox.setOnCheckedChangeListener(this);
        } else {
            angleHolder = (ViewHolder) view.getTag();
        }
        CategoryModel categoryModel = this.mCategoryList.get(i);
        angleHolder.nameText.setText(categoryModel.getName());
        view.setTag(angleHolder);
        // The checkbox tag holds the row's current model, which is how the shared onCheckedChanged
        // knows which category changed.
        angleHolder.checkBox.setTag(categoryModel);
        // The check listener is detached while the stored state is applied, so rebinding a
        // recycled row neither writes into the map nor notifies the listener; it is reattached
        // afterwards.
        angleHolder.checkBox.setOnCheckedChangeListener(null);
        if (mCategoryList != null) {
            if (this.mCategoryMap.get(categoryModel.getId()).booleanValue()) {
                angleHolder.checkBox.setChecked(true);
            } else {
                angleHolder.checkBox.setChecked(false);
            }
        }
        angleHolder.checkBox.setOnCheckedChangeListener(this);
        int id = categoryModel.getId();
        // Ids 1 to 21 each map to an icon, some sharing one, such as 18 and 19. Any other id falls
        // to the default and gets the app logo.
        int cat_img = R.drawable.filter_tyre;
        switch (id){
            case 1:
                cat_img = R.drawable.filter_restaurant;
                break;
            case 2:
                cat_img = R.drawable.filter_atm;
                break;
            case 3:
                cat_img = R.drawable.filter_fuel;
                break;
            case 4:
                cat_img = R.drawable.filter_carwash;
            break;
            case 5:
                cat_img = R.drawable.filter_helpline;
                break;
            case 6:
                cat_img = R.drawable.filter_hospital;
                break;
            case 7:
                cat_img = R.drawable.filter_lodge;
                break;
            case 8:
                cat_img = R.drawable.filter_medical;
                break;
            case 9:
                cat_img = R.drawable.filter_repair;
                break;
            case 10:
                cat_img = R.drawable.filter_bathroom;
                break;
            case 11:
                cat_img = R.drawable.filter_bakery;
                break;
            case 12:
                cat_img = R.drawable.filter_toll;
                break;
            case 13:
                cat_img = R.drawable.filter_landmark;
                break;
            case 14:
                cat_img = R.drawable.filter_repair;
                break;
            case 15:
                cat_img = R.drawable.filter_electric;
                break;
            case 16:
                cat_img = R.drawable.filter_picnicarea;
                break;
            case 17:
                cat_img = R.drawable.filter_beer;
                break;
            case 18:
                cat_img = R.drawable.filter_tyre;
                break;
            case 19:
                cat_img = R.drawable.filter_tyre;
                break;
            case 20:
                cat_img = R.drawable.filter_accidentzone;
                break;
            case 21:
                cat_img = R.drawable.filter_toll;
                break;
            default:
                cat_img = R.drawable.ruto_logo;
        }
        angleHolder.imageView.setImageResource(cat_img);
        return view;
    }

    /**
     * Nothing is recorded when no listener is set, so in that case the map keeps the old value for
     * the id even though the checkbox changed.
     */
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (this.mListener != null) {
            CategoryModel categoryModel = (CategoryModel) compoundButton.getTag();
            Log.d("CategoryListAdapter", "id " + categoryModel.getId() + " " + z);
            this.mCategoryMap.put(Integer.valueOf(categoryModel.getId()), Boolean.valueOf(z));
            this.mListener.onCategoryClicked(categoryModel, z);
        }
    }

    /**
     * Row taps arrive here through the tag set in getView and flip the checkbox, which then runs
     * onCheckedChanged.
     */
    public void onClick(View view) {
        ViewHolder angleHolder = (ViewHolder) view.getTag();
        if (angleHolder != null) {
            angleHolder.checkBox.setChecked(!angleHolder.checkBox.isChecked());
        }
    }

    /**
     * Keeps the caller's list and map objects themselves, so checked-state changes appear in the
     * caller's own map.
     */
    public void setData(ArrayList<CategoryModel> arrayList, HashMap<Integer, Boolean> hashMap) {
        this.mCategoryList = arrayList;
        this.mCategoryMap = hashMap;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        public CheckBox checkBox;
        public ImageView imageView;
        public TextView nameText;

        public ViewHolder() {
        }
    }
}
