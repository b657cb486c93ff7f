/*
 * Binds one nearby place per row of a RecyclerView from parallel string lists, where index i of
 * every list describes the same place and placeNames sets the row count. onBindViewHolder does the
 * per-row work. It fills the texts and computes the distance from the location saved in
 * SettingsUtils to the place's coordinates. It then shows or hides the rate button, offer, promo
 * and suggestion views from the per-place strings, and loads the image with Picasso. The rate
 * button opens RatingActivity with the row's values, while the two terms views call
 * getofferPromoTc, which picks the dialog text by the key constant it receives.
 */
package io.ruto.highwaypoint.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.activities.RatingActivity;
import io.ruto.highwaypoint.utils.SettingsUtils;

import java.util.ArrayList;

public class AroundyouListAdapter extends RecyclerView.Adapter<AroundyouListAdapter.ViewHolder>  {

    public static final String TAG = "AroundyouListAdapter";
    /**
     * Parallel per-place lists: every list is read at the same adapter position, so each must hold
     * at least placeNames.size() entries.
     */
    public ArrayList<String> categoryNames;
    public ArrayList<String> placeNames;
    public ArrayList<String> ratings;
    public ArrayList<String> addresses;
    public ArrayList<String> timings;
    public ArrayList<String> imageUrls;
    public ArrayList<String> latitudes;
    public ArrayList<String> longitudes;
    public ArrayList<String> shopIds;
    public ArrayList<String> suggestionCounts;
    public ArrayList<String> promos;
    public ArrayList<String> offers;
    public ArrayList<String> categoryIds;
    /**
     * Terms texts shown in the dialog; when one is null, getofferPromoTc shows a fixed fallback
     * string in its place.
     */
    public String promoTc;
    public String cashbackTc;
    /**
     * Keys passed to getofferPromoTc to choose the terms text: RUTO_PROMO selects promoTc and
     * RUTO_CASHBACK selects cashbackTc.
     */
    public final static String RUTO_PROMO = "rutoPromoTc";
    public final static String RUTO_CASHBACK = "rutoCashbackTc";


    /**
     * Serves as the dialog's context, the source of the layout inflater and the context that
     * starts RatingActivity.
     */
    public Activity activity;

    /**
     * Keeps references to the caller's lists, so changes the caller makes to them show up once the
     * adapter is notified.
     */
    public AroundyouListAdapter(Activity activity, ArrayList<String> categoryNames, ArrayList<String> placeNames,
                                ArrayList<String> rating, ArrayList<String> addresses, ArrayList<String> timings,
                                ArrayList<String> imageUrls, ArrayList<String> latitudes, ArrayList<String> longitudes,
                                ArrayList<String> shopIds, ArrayList<String> categoryIds, ArrayList<String> offers,
                                ArrayList<String> offerTc, ArrayList<String> suggestionCount,
                                ArrayList<String> promos, String promoTc, String cashbackTc) {
        this.categoryNames = categoryNames;
        this.placeNames = placeNames;
        this.ratings = rating;
        this.addresses = addresses;
        this.timings = timings;
        this.imageUrls = imageUrls;
        this.latitudes = latitudes;
        this.longitudes = longitudes;
        this.shopIds = shopIds;
        this.suggestionCounts = suggestionCount;
        this.activity = activity;
        this.categoryIds = categoryIds;
        this.offers = offers;
        this.promos = promos;
        this.promoTc = promoTc;
        this.cashbackTc = cashbackTc;

    }

    /**
     * Shows a cancelable, untitled, centred dialog that reuses the rate-us layout. The title
     * becomes the terms heading and the message gets the terms text picked by Offer_tc. The second
     * button is hidden, and the first, relabelled OK, only dismisses. A key matching neither
     * constant leaves the layout's own message text.
     */
    private void getofferPromoTc(String Offer_tc) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.rateus_feedback, null);
        dialog.setContentView(view);
        TextView no_of_tx_available = (TextView) dialog.findViewById(R.id.rateus_dialog_title);
        no_of_tx_available.setText(R.string.tnc);
        TextView offerTextView =  (TextView) dialog.findViewById(R.id.rateus_dialog_msg);
        switch (Offer_tc) {
            case RUTO_PROMO:
                String promo_tc_local = (promoTc != null) ? promoTc : "2131755152 Promo TC";
                offerTextView.setText(promo_tc_local);
                break;
            case RUTO_CASHBACK:
                String rutoCashbackTncTc = (cashbackTc != null) ? cashbackTc : "2131755152 Ruto cashback TC";
                offerTextView.setText(rutoCashbackTncTc);
                break;
        }
        Button tnc_offer_tc_btn_ok = (Button) dialog.findViewById(R.id.rating_app);
        Button tnc_offer_tc_btn_no = (Button) dialog.findViewById(R.id.feedback_app);
        tnc_offer_tc_btn_no.setVisibility(View.GONE);
        tnc_offer_tc_btn_ok.setText("OK");
        dialog.show();
        tnc_offer_tc_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView categoryNameText;
        public TextView placeNameText;
        public TextView distanceText;
        public TextView addressText;
        public TextView timingsText;
        public ImageView placeImage;
        public TextView rateButton;
        public RelativeLayout suggestionLayout;
        public TextView offerText;
        public TextView promoText;
        public TextView cashbackTcView;
        public TextView promoTcView;


        /**
         * Child views are looked up once when the row is created, so each rebind only sets their
         * content.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            categoryNameText = (TextView) itemView.findViewById(R.id.placeCategoryName);
            placeNameText = (TextView) itemView.findViewById(R.id.placeName);
            distanceText = (TextView) itemView.findViewById(R.id.placeDistance);
            addressText = (TextView) itemView.findViewById(R.id.placeAddress);
            timingsText = (TextView) itemView.findViewById(R.id.placeTimings);
            placeImage = (ImageView) itemView.findViewById(R.id.AroundyouPlacesImage);
            rateButton = (TextView) itemView.findViewById(R.id.rateShopAroundList);
            suggestionLayout = (RelativeLayout) itemView.findViewById(R.id.ruto_sugg_aroundlist);
            offerText = (TextView)itemView.findViewById(R.id.ruto_offer);
            promoText = itemView.findViewById(R.id.promo_tv);
            cashbackTcView = itemView.findViewById(R.id.ruto_offer_tc);
            promoTcView = itemView.findViewById(R.id.promo_tc);

        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AroundyouListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.aroundyou_list_items, parent, false);

        // The row is inflated against parent with attachToRoot false, so it gets layout params for
        // the RecyclerView while the RecyclerView itself does the attaching.
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Every view, including its visibility, is set on each bind, because a recycled row keeps
        // whatever the previous place left in it.
        holder.categoryNameText.setText(categoryNames.get(position).toUpperCase());
        holder.placeNameText.setText(placeNames.get(position));
        holder.addressText.setText(addresses.get(position));
        holder.timingsText.setText(timings.get(position));
        Location myLocation = new Location("");
        Location poi = new Location("");
        // The user's position comes from saved settings with an empty default. Double.parseDouble
        // throws NumberFormatException on an empty or non-numeric value, so both keys and each
        // place's coordinates must hold numbers before binding.
        String latitude = SettingsUtils.getInstance().getValue("ct_latitude", "");
        String longitude = SettingsUtils.getInstance().getValue("ct_longitude", "");
        myLocation.setLatitude(Double.parseDouble(latitude));
        myLocation.setLongitude(Double.parseDouble(longitude));
        poi.setLatitude(Double.parseDouble(latitudes.get(position)));
        poi.setLongitude(Double.parseDouble(longitudes.get(position)));
        // distanceTo gives metres, so dividing by 1000 gives kilometres. The next line rounds to
        // two decimals: 12345.6 m gives 12.3456, times 100 rounds to 1235, then 12.35.
        double distance = myLocation.distanceTo(poi) / 1000;
        distance = Double.valueOf(Math.round(distance * 100)) / 100;
        // Rating and distance share one text, for example "4.2/5 , Distance: 12.35kms".
        holder.distanceText.setText(ratings.get(position)+"/5"+" , "+"Distance: "+distance+"kms");
        // An empty shop id hides the rate button. Otherwise the button's label depends on whether
        // the place has an offer, where an empty string or the literal text "null" counts as none.
        if(shopIds.get(position).isEmpty() || shopIds.get(position).equals(null)){
            holder.rateButton.setVisibility(View.GONE);
        }else {
            holder.rateButton.setVisibility(View.VISIBLE);
            if (offers.get(position).equals(null) || offers.get(position).equals("null") || offers.get(position).equals("")) {
                holder.rateButton.setText(R.string.rating_button_text);
            } else {
                holder.rateButton.setText(R.string.rating_bill_upload_text);
            }
            // The listener captures this bind's position and reads every list at it when clicked,
            // passing the shop id, name, offer, promo and category id as extras to RatingActivity.
            holder.rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent poinfoIntent = new Intent(activity, RatingActivity.class);
                    poinfoIntent.putExtra("shop_id", shopIds.get(position));
                    poinfoIntent.putExtra("shop_name", placeNames.get(position));
                    poinfoIntent.putExtra("shop_rating", offers.get(position));
                    poinfoIntent.putExtra("shop_offer", promos.get(position));
                    poinfoIntent.putExtra("category_id", categoryIds.get(position));
                    activity.startActivity(poinfoIntent);
                }
            });
        }

        // An empty offer hides both the offer text and its terms link; a non-empty one shows the
        // offer and makes the link open the cashback terms dialog.
        if(offers.get(position).isEmpty() || offers.get(position).equals(null)){
            holder.offerText.setVisibility(View.GONE);
            holder.cashbackTcView.setVisibility(View.GONE);
        }else{
            holder.offerText.setVisibility(View.VISIBLE);
            holder.offerText.setText(offers.get(position));
            holder.cashbackTcView.setVisibility(View.VISIBLE);
            holder.cashbackTcView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getofferPromoTc(RUTO_CASHBACK);
                }
            });
        }
        // The promo follows the same rule: an empty string hides the promo and its terms link, and
        // anything else shows it with a link to the promo terms.
        if(promos.get(position).isEmpty() || promos.get(position).equals(null)){
            holder.promoText.setVisibility(View.GONE);
            holder.promoTcView.setVisibility(View.GONE);
        }else{
            holder.promoText.setVisibility(View.VISIBLE);
            holder.promoText.setText(promos.get(position));
            holder.promoTcView.setVisibility(View.VISIBLE);
            holder.promoTcView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getofferPromoTc(RUTO_PROMO);
                }
            });
        }
        // The suggestion marker appears only when the count is neither empty nor "0".
        if(suggestionCounts.get(position).isEmpty() || suggestionCounts.get(position).equals(null) || suggestionCounts.get(position).equals("0")) {
            holder.suggestionLayout.setVisibility(View.GONE);
        }else {
            holder.suggestionLayout.setVisibility(View.VISIBLE);
        }
        String imageUrl = imageUrls.get(position);
        // Picasso gets null instead of an empty URL, so it shows the logo placeholder rather than
        // rejecting an empty path. fit with centerCrop scales the image to fill the ImageView, and
        // a failed load also shows the logo.
        Picasso.get().load(imageUrl == null || imageUrl.isEmpty() ? null : imageUrl).fit().centerCrop().placeholder(R.drawable.logo_rute).error(R.drawable.logo_rute).into(holder.placeImage);

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The count follows placeNames alone, so a shorter parallel list makes binding throw
        // IndexOutOfBoundsException at the missing positions.
        return placeNames.size();
    }
}
