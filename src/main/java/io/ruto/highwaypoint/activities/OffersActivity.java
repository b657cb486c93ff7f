/*
 * Lists offers for a state code passed in the "state" extra, grouped by route. onCreate titles the
 * screen from the code and requests offers. onControlSuccess appends the returned offers to
 * mOfferData and splits the comma-separated routes string into mRoutes. prepareData then builds
 * one offer list per route, in route order, and initListView hands these lists to VerticalAdapter.
 * Each vertical row owns a HorizontalAdapter for one route's offers, and tapping a card opens
 * OfferShopActivity with that offer's shop id, terms and distance. With no offers but some terms,
 * the terms show in a WebView instead; with neither, the activity closes with a toast.
 */
package io.ruto.highwaypoint.activities;

import shared.support.common.helpers.MessageBuilder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import io.ruto.highwaypoint.Model.OfferModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.network.jsonmodel.OfferModelJs;
import io.ruto.highwaypoint.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Offers en-route for the selected state, shown as a vertical list
 * with one horizontal list per route.
 */
public class OffersActivity extends AppCompatActivity implements RutoControllerListener, View.OnClickListener {
    /**
     * Index i holds the offers whose route matches mRoutes.get(i); VerticalAdapter relies on this
     * alignment to pair each row's title with its list.
     */
    public List<ArrayList<OfferModel>> mDataList;
    public List<String> mRoutes;
    public WebView mRewards;
    public LinearLayout mLinTerms;
    public Button mBack;
    public RecyclerView mVerticalList;
    public TextView mTitleText;
    /**
     * Holds the upper-cased routes string from the last successful response.
     */
    public String routeString;

    // base path of the offer uploads
    public static final String URL = "http://cdn.example/assets/uploads/offers/";


    public static final String TAG = "OffersActivity";
    /**
     * Starts empty, and each successful response appends to it rather than replacing it.
     */
    public ArrayList<OfferModel> mOfferData = new ArrayList<>();
    public ProgressDialog pDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offers_activity);
        Bundle bundle = getIntent().getExtras();
        String state = bundle.getString("state");
        LogUtil.e(TAG, "onCreate " + state);
        // initViews must run before the request, because the response handlers write into views it
        // looks up.
        initViews(state);
        getOffers(state);


    }

    public void getOffers(String state) {

        // The dialog is created here, so pDialog is set only once getOffers has run; every
        // response handler depends on it.
        showDialog();
        LogUtil.e(TAG, "getOffers " + state);

        // 1008: offers request code
        Bundle bundle = new Bundle();
        // The state code is sent unchanged under "state".
        bundle.putString("state", state);
        RutoNetworkController controller = new RutoNetworkController(this);
        controller.request(RutoNetworkController.API_GET_OFFERS, this, bundle, false);
    }

    public void initViews(String state) {
        mLinTerms = (LinearLayout) findViewById(R.id.linear_terms);
        mLinTerms.setVisibility(View.GONE);
        mRewards = (WebView) findViewById(R.id.webview_terms);
        mBack = (Button) findViewById(R.id.button_back);
        mBack.setOnClickListener(this);

        // Vertical RecyclerView, initially hidden. Show on data preparation
        mVerticalList = (RecyclerView) findViewById(R.id.vertical_list);
        mVerticalList.setVisibility(View.GONE);

        mTitleText = (TextView) findViewById(R.id.title_main);
        String title = getState(state);
        mTitleText.setText(title);
    }

    /**
     * Returns the same route list that prepareData walked, so row positions line up with
     * mDataList; it is null until a response with routes arrives.
     */
    public static List getRoutes(OffersActivity offers) {
        return offers.mRoutes;
    }

    //get the title of the filter list
    private String getState(String state) {
        // Unknown codes leave the place name empty; known ones map to a full name, e.g. "KA"
        // becomes "Karnataka".
        String places = "";
        switch (state) {
            case "TN":
                places = "Tamil Nadu";
                break;
            case "KE":
                places = "Kerala";

                break;
            case "KA":
                places = "Karnataka";
                break;
            case "AP":
                places = "Andhra Pradesh";
                break;
            case "TS":
                places = "Telangana";
                break;
            default:
                break;

        }
        return MessageBuilder.build("Offers en-route ", places);
    }


    // get the Data and initialize the listView
    public void prepareData() {

        // Rebuilt from scratch on every call, so the per-route lists always reflect the current
        // mRoutes and mOfferData.
        mDataList = new ArrayList<>();
        // Each route scans every offer, so the cost is routes times offers. An offer whose route
        // is not listed never appears, a route with no offers gets an empty list, and a duplicated
        // route gets two identical rows.
        for (String i : mRoutes) {
            ArrayList<OfferModel> items = new ArrayList<>();
            for (OfferModel shop : mOfferData) {
                // Case-insensitive match, e.g. routes [NH44, NH48] with offers routed nh44, NH48,
                // NH44 give [[first, third], [second]].
                if (shop.route.equalsIgnoreCase(i))
                    items.add(shop);
            }
            mDataList.add(items);
        }
    }

    //initialize the listView on data preparation
    public void initListView() {
        // The list is only shown once its data is ready.
        mVerticalList.setVisibility(View.VISIBLE);
        mVerticalList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        VerticalAdapter adapter = new VerticalAdapter();
        adapter.setData(mDataList);
        mVerticalList.setAdapter(adapter);

        if(pDialog.isShowing()) pDialog.dismiss();
    }
    //adapter for vertical list
    public class VerticalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Refers to the activity's mDataList as passed in, not a copy.
         */
        public List<ArrayList<OfferModel>> data;

        public void setData(List<ArrayList<OfferModel>> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        public class HorizontalListViewHolder extends RecyclerView.ViewHolder {
            public RecyclerView horizontalList;
            public TextView title;
            public HorizontalAdapter horizontalAdapter;
            public View m_vdivider;

            public HorizontalListViewHolder(View itemView) {
                super(itemView);

                Context context = itemView.getContext();
                title = (TextView) itemView.findViewById(R.id.item_title);
                m_vdivider = itemView.findViewById(R.id.ver_divider);
                horizontalList = (RecyclerView) itemView.findViewById(R.id.item_horizontal_list);
                // Each row's inner list scrolls horizontally.
                horizontalList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

                // Each holder owns one HorizontalAdapter, which is reused when the holder is
                // rebound to a different route.
                horizontalAdapter = new HorizontalAdapter();
                horizontalList.setAdapter(horizontalAdapter);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            Context context = parent.getContext();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.offers_ver_list, parent, false);
            return new HorizontalListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            HorizontalListViewHolder viewHolder = (HorizontalListViewHolder) holder;
            // The title comes from mRoutes at the same position; the cast is needed because
            // getRoutes returns a raw List.
            viewHolder.title.setText((CharSequence) getRoutes(OffersActivity.this).get(position));
            // Swaps the inner adapter's list and refreshes it, so a recycled row shows the new
            // route's offers.
            viewHolder.horizontalAdapter.setData(data.get(position));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    //adapter for horizontal list
    public class HorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements ImageLoader.ImageListener {
        /**
         * Shadows the activity's mDataList; here it holds the offers of a single route.
         */
        public ArrayList<OfferModel> mDataList;

        // A hash map to temporarily hold the image container,
        // if you need to apply the drawable after an asynchronous operation
        public HashMap<String, ImageLoader.ImageContainer> imageContainers = new HashMap<>();

        // Item on Click Listener
        public View.OnClickListener mItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag set in onBindViewHolder holds the adapter position, which is read back
                // here to find the tapped offer.
                String t_c = mDataList.get((Integer) view.getTag()).t_c;
                String distance = mDataList.get((Integer) view.getTag()).distance;
                int shop_id = mDataList.get((Integer) view.getTag()).shop_id;

                Intent intent = new Intent(OffersActivity.this, OfferShopActivity.class);
                // 0 equals OfferShopActivity.TERMS_AND_OFFERS, which makes that screen fetch full
                // shop details.
                intent.putExtra("view", 0);  // 0: terms and offers
                // These keys must match the ones OfferShopActivity reads: "view", "Shop id", "t_c"
                // and "distance".
                intent.putExtra("Shop id", shop_id);
                intent.putExtra("t_c", t_c);
                intent.putExtra("distance", distance);
                startActivity(intent);
            }
        };

        /**
         *  ViewHolder for the list item
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {

            public TextView mShopName;
            public TextView mOfferDetails;
            public TextView mDistance;
            public TextView mAddress;
            public ImageView mLogo;

            public CardView mOfferView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                mShopName = (TextView) itemView.findViewById(R.id.item_text);

                mOfferDetails = (TextView) itemView.findViewById(R.id.text_details);
                mAddress = (TextView) itemView.findViewById(R.id.item_address);
                mDistance = (TextView) itemView.findViewById(R.id.item_distance);

                mOfferView = (CardView) itemView.findViewById(R.id.h_card_view);

                mLogo = (ImageView) itemView.findViewById(R.id.image_logo);
                mLogo.setAdjustViewBounds(true);
                // CENTER_CROP fills the logo frame and trims any overflow instead of letterboxing.
                mLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // A single shared listener serves every card, and it tells cards apart by their
                // tag.
                itemView.setOnClickListener(mItemClickListener);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.offers_hor_list, parent, false);

            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.mShopName.setText(mDataList.get(position).shop_name);
            itemHolder.mOfferDetails.setText(mDataList.get(position).offer);
            itemHolder.mAddress.setText(mDataList.get(position).address);
            itemHolder.mDistance.setText(mDataList.get(position).distance);

            // Re-tagged on every bind, so a recycled card reports its current position rather than
            // its old one.
            itemHolder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        public void setData(ArrayList<OfferModel> data) {
            mDataList = data;
            notifyDataSetChanged();
        }

        // image loader methods
        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }

        @Override
        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
            // Responses for URLs not already registered are ignored; a known one stores the new
            // container and redraws the list.
            if (imageContainers.containsKey(imageContainer.getRequestUrl())) {
                imageContainers.put(imageContainer.getRequestUrl(), imageContainer);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_back) finish();
    }

    @Override
    public void onControlFail(int requestId, Bundle params, String tag, String message,
                              boolean canRetry) {
        // Any failed request shows the toast, closes the dialog and ends the screen.
        Toast.makeText(this, "Error fetching data from server. Please check your internet connection and try again",
                Toast.LENGTH_SHORT).show();
        if (pDialog.isShowing())
            pDialog.dismiss();
        finish();
    }

    @Override
    public void onControlSuccess(int requestId, Bundle params, Object responseObject) {
        // 1008: offers request code
        if (requestId == RutoNetworkController.API_GET_OFFERS) {
            OfferModelJs res = (OfferModelJs) responseObject;
            String status = res.status;
            String msg = res.msg;

            // "1" is the success status; any other value shows the server's msg and closes the
            // screen.
            if (status.equals("1")) {
                ArrayList<OfferModel> rewardsList = res.data;
                String t_c = res.terms;

                //if the response contains the offer details
                if (rewardsList != null && rewardsList.size() > 0) {

                    mOfferData.addAll(res.data);

                    //if the response contains the routes
                    if (res.routes != null) {
                        routeString = res.routes;

                        routeString = routeString.toUpperCase();
                        // The routes string is upper-cased, then split on commas with surrounding
                        // whitespace dropped, e.g. "nh44 , nh48" becomes [NH44, NH48].
                        mRoutes = Arrays.asList(routeString.split("\\s*,\\s*"));

                        prepareData();
                        initListView();
                    } else {
                        // With offers but no routes, only the message is shown; the list stays
                        // hidden and the screen stays open.
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    }

                } else if (t_c != null && !t_c.isEmpty()) {
                    String t_cm_t_c = res.terms;
                    // Terms are rendered as HTML in the WebView, and the terms block is revealed
                    // in place of the list.
                    mRewards.loadDataWithBaseURL(null, t_cm_t_c, "text/html", "UTF-8", null);
                    mLinTerms.setVisibility(View.VISIBLE);

                } else {
                    // With no offers and no terms there is nothing to show, so the screen closes.
                    Toast toast = Toast.makeText(this, "No Offer data to display", Toast.LENGTH_SHORT);
                    toast.show();
                    finish();
                }
            } else {
                Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
                toast.show();
                finish();
            }

            // Reached after every branch of the offers response, including those that called
            // finish().
            if (pDialog.isShowing())
                pDialog.dismiss();

        }
    }

    public void showDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading Offers...");
        // Cancelling the loading dialog finishes the activity through the listener set below.
        pDialog.setCancelable(true);
        pDialog.getWindow().setGravity(Gravity.CENTER);
        pDialog.show();
        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                finish();

            }
        });

    }
}
