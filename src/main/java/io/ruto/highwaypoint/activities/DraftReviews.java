/*
 * Lists the review drafts kept in the local database through DBHandler, one card per draft,
 * rebuilding the list in initData on create and again on every resume; with no drafts it toasts
 * and finishes. A card tap opens RatingActivity with that draft's shop id, name, rating and
 * coupon. The delete icon stores the draft's bill image path in mFilepath and asks for
 * confirmation. On Yes the row and that file are deleted, and recordCheck then decides whether
 * success or an error is reported; success reloads the list. getCenterResource turns each draft's
 * category id into its card icon.
 */
package io.ruto.highwaypoint.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.ruto.highwaypoint.Model.RatingModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.LogUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DraftReviews extends AppCompatActivity implements View.OnClickListener {

    public Button mBack;
    public ArrayList<RatingModel> mDataList = new ArrayList<RatingModel>();

    public DBHandler dbHandler;

    public RecyclerView mDraftView;

    /**
     * Bill image path of the draft whose delete icon was last tapped; the Yes handler in
     * showAlertDialog reads it to remove that file.
     */
    public String mFilepath;

    public static final String TAG = "DraftReviews";

    /**
     * Removes the file at path; the result of delete is not read, so the dialog's messages depend
     * on the database check alone.
     */
    public void deleteTempFile(String path) {

        File newFile = new File(path);
        newFile.delete();

    }

    /**
     * Parses the category id and maps it to that category's large sidebar drawable. An empty or
     * non-numeric id leaves i at 0, and any id without a case, such as 0 or 11, gets the coffee
     * and tea icon. For example "3" gives the fuel icon and "19" the tyre icon. A null id throws
     * at the equals call.
     */
    public int getCenterResource(String mCategory_id) {

        LogUtil.d(TAG, "getCenterResource()");

        int i = 0;

        if (!mCategory_id.equals("")) {
            try {
                i = Integer.parseInt(mCategory_id);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // i is reused: it holds the parsed category number going in and the drawable id coming
        // out.
        switch (i) {
            case 1:
                i = R.drawable.sidebar_large_restaurant;
                break;
            case 2:
                i = R.drawable.sidebar_large_atm;
                break;
            case 3:
                i = R.drawable.sidebar_large_fuel;
                break;
            case 4:
                i = R.drawable.sidebar_large_carwash;
                break;
            case 5:
                i = R.drawable.sidebar_large_helpline;
                break;
            case 6:
                i = R.drawable.sidebar_large_hospital;
                break;
            case 7:
                i = R.drawable.sidebar_lodge;
                break;
            case 8:
                i = R.drawable.sidebar_large_medical;
                break;
            case 9:
                i = R.drawable.sidebar_large_repair;
                break;
            case 10:
                i = R.drawable.sidebar_large_bathroom;
                break;
            case 12:
                i = R.drawable.sidebar_large_toll;
                break;
            case 13:
                i = R.drawable.sidebar_large_picnicarea;
                break;
            case 14:
                i = R.drawable.sidebar_large_repair;
                break;
            case 15:
                i = R.drawable.sidebar_large_electric;
                break;
            case 16:
                i = R.drawable.sidebar_large_picnicarea;
                break;
            case 17:
                i = R.drawable.sidebar_large_beer;
                break;
            case 18:
                i = R.drawable.sidebar_large_tyre;
                break;
            case 19:
                i = R.drawable.sidebar_large_tyre;
                break;
            case 20:
                i = R.drawable.sidebar_large_accidentzone;
                break;
            case 21:
                i = R.drawable.sidebar_large_toll;
                break;
            case 22:
                i = R.drawable.sidebar_large_mall;
                break;
            case 23:
                i = R.drawable.sidebar_large_mall;
                break;
            case 24:
                i = R.drawable.sidebar_large_landmark;
                break;
            default:
                i = R.drawable.sidebar_large_coffeetea;
                break;
        }

        return i;
    }

    /**
     * Rebuilds the list from the database. It runs from onCreate and again from onResume, so a
     * fresh start queries twice. Returning from RatingActivity or finishing a delete shows the
     * current drafts.
     */
    public void initData() {

        int recordCount = dbHandler.getDraftReviewCount();

        mDataList.clear();

        if (recordCount > 0) {

            // Replaces the list object rather than filling it, so the adapter created next gets
            // the new list.
            mDataList = dbHandler.getAllDraftReviews();

            initListView();

        } else {

            // Binds an empty adapter first, so cards from an earlier load vanish before the toast
            // and finish.
            initListView();

            Toast.makeText(this, R.string.rating_no_draft, Toast.LENGTH_SHORT).show();

            this.finish();

        }

    }

    public void initListView() {

        mDraftView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        RecycleAdapter adapter = new RecycleAdapter();
        adapter.setData(mDataList);
        mDraftView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {

            case R.id.button_back:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_draft_reviews);

        dbHandler = dbHandler.getHelper(this);

        mDraftView = findViewById(R.id.recycler_view);

        mBack = (Button) findViewById(R.id.button_back);

        mBack.setOnClickListener(this);

        initData();

    }

    @Override
    public void onResume() {
        super.onResume();

        initData();

    }

    /**
     * The path to delete is not passed in. The delete icon's handler calls this and then
     * setFilepath, and the path is only read when Yes is tapped, so it is set by then.
     */
    public void showAlertDialog(final String shopID) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(DraftReviews.this);

        dialog.setMessage(R.string.rating_delete_confirm);

        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface d, int id) {

                d.dismiss();

                dbHandler.deleteDraftReview(shopID);

                if (getFilepath(DraftReviews.this) != null && !getFilepath(DraftReviews.this).isEmpty()) {

                    deleteTempFile(getFilepath(DraftReviews.this));
                }

                // recordCheck returning true means the draft row is still present, so the delete
                // counts as failed and the list is not reloaded.
                boolean isExists = dbHandler.recordCheck(shopID);

                if (!isExists) {

                    Toast.makeText(DraftReviews.this, R.string.rating_review_deleted, Toast.LENGTH_SHORT).show();

                    initData();

                } else {

                    Toast.makeText(DraftReviews.this, R.string.rating_delete_error, Toast.LENGTH_SHORT).show();

                }

            }
        });

        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface d, int id) {
                d.dismiss();
            }
        });

        dialog.show();

    }

    public class DraftViewHolder extends RecyclerView.ViewHolder {

        public ImageView mCategoryIcon, mDelete;
        public TextView mShopName, mCategoryName, mDate;
        public RelativeLayout mDraftLayout;

        public DraftViewHolder(View itemView) {
            super(itemView);
            mCategoryIcon = (ImageView) itemView.findViewById(R.id.category_icon);
            mDelete = (ImageView) itemView.findViewById(R.id.img_delete);
            mShopName = (TextView) itemView.findViewById(R.id.restaurant_name);
            mCategoryName = (TextView) itemView.findViewById(R.id.category_name);
            mDate = (TextView) itemView.findViewById(R.id.text_date);
            mDraftLayout = (RelativeLayout) itemView.findViewById(R.id.layout_draft);
        }
    }

    public class RecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<RatingModel> mData;

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // Every holder comes from onCreateViewHolder, which only creates DraftViewHolder, so
            // the cast holds.
            final DraftViewHolder viewHolder = (DraftViewHolder) holder;
            viewHolder.mShopName.setText(mData.get(position).shop_name);
            // The category label is fixed text; only the icon varies with category_id.
            viewHolder.mCategoryName.setText("Restaurant");
            // Stored dates are year-month-day digits and are shown as day, short month name and
            // year. When parsing fails, the date view keeps whatever text it already held.
            SimpleDateFormat origDate = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat destDate = new SimpleDateFormat("dd MMM yyyy");
            Date currentDate = null;
            String mCurrentDate = mData.get(position).date;
            try {
                currentDate = origDate.parse(mCurrentDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (currentDate != null) {
                mCurrentDate = destDate.format(currentDate);
                viewHolder.mDate.setText(mCurrentDate);
            }
            viewHolder.mCategoryIcon.setImageResource(getCenterResource(mData.get(position).category_id));

            viewHolder.mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlertDialog(mData.get(position).shop_id);
                    setFilepath(DraftReviews.this, mData.get(position).bill_image);

                }
            });
            // Holders are reused, so a row disabled by an earlier tap is switched back on at each
            // bind.
            viewHolder.mDraftLayout.setEnabled(true);
            viewHolder.mDraftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DraftReviews.this, RatingActivity.class);
                    intent.putExtra("shop_id", mData.get(position).shop_id);
                    intent.putExtra("shop_name", mData.get(position).shop_name);
                    intent.putExtra("shop_rating", mData.get(position).shop_rating);
                    intent.putExtra("shop_offer", mData.get(position).coupon);
                    startActivity(intent);
                    // Disabling the row after starting RatingActivity stops a second tap from
                    // opening it twice. On return, initData builds a new adapter whose rows are
                    // enabled.
                    viewHolder.mDraftLayout.setEnabled(false);
                }
            });

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.draft_card_view, parent, false);
            return new DraftViewHolder(view);
        }

        /**
         * Notifying here makes a changed list redraw, although initListView already sets a fresh
         * adapter each time.
         */
        public void setData(ArrayList<RatingModel> mData) {
            this.mData = mData;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Static accessors for mFilepath, used by the adapter's delete click handler and by the
     * confirm dialog.
     */
    public static String setFilepath(DraftReviews viewPagerActivity, String _filepath) {
        viewPagerActivity.mFilepath = _filepath;
        return _filepath;
    }

    public static String getFilepath(DraftReviews viewPagerActivity) {
        return viewPagerActivity.mFilepath;
    }
}
