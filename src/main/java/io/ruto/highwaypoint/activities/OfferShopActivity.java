/*
 * Shows one shop's details or only its terms, chosen by the "view" extra of the launching intent.
 * onCreate opens the progress dialog and binds views. It then either requests shop details by the
 * "Shop id" extra while filling terms and distance at once, or shows the terms block straight
 * away. The network result arrives through onControlSuccess or onControlFail. A success with
 * status "1" hands the shop to updateUI, which fills and reveals the main block. A failure or any
 * other status toasts, dismisses the dialog and finishes. The progress dialog is shared state:
 * several paths close it, and cancelling it closes the activity.
 */
package io.ruto.highwaypoint.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import io.ruto.highwaypoint.Model.ShopModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.network.jsonmodel.ShopModelJs;
import io.ruto.highwaypoint.utils.LogUtil;

/**
 * View details of a shop picked from the Offers list, based on user selection
 */
public class OfferShopActivity extends AppCompatActivity implements RutoControllerListener, View.OnClickListener {
    public LinearLayout mLinMain;
    public LinearLayout mLinTerms;
    public ShopModel mShopDetails;
    public ProgressDialog pDialog;

    public Button mBack;

    // Text views
    public TextView mConditions;
    public TextView mAmenities;
    public TextView mDistance;
    public TextView mShopName;
    public TextView mAddress;
    public TextView mTiming;
    public TextView mRating;
    public TextView mContact;
    public TextView mAmenHead;
    public TextView mTerms;

    // Dividers
    public View mContactv;
    public View mTimingv;
    public View mRatingv;
    public View mAmenitiesv;

    // Webview
    public WebView mRewards;

    // Log Tag
    public static final String TAG = "OfferShopActivity";

    // view type constants
    public static final int TERMS_AND_OFFERS = 0;
    public static final int TERMS_ONLY = 1;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offer_shop_activity);
        // Must run before either switch case, because pDialog is only assigned inside showDialog
        // and both paths later call pDialog.isShowing().
        showDialog();
        // Has to precede the switch, since both cases write into views that initViews looks up.
        initViews();

        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is missing, which selects TERMS_AND_OFFERS.
        int view = bundle.getInt("view");
        String t_c_mTerms = bundle.getString("t_c");

        switch (view) {
            case TERMS_AND_OFFERS:
                // Only starts the request; the main block stays hidden and the dialog stays up
                // until a network callback arrives.
                getShopDetails(bundle.getInt("Shop id"));
                String distance = bundle.getString("distance");
                mConditions.setText(t_c_mTerms);
                mDistance.setText(distance);
                break;

            case TERMS_ONLY:
                mTerms.setText(t_c_mTerms);
                // The same terms string is also rendered as HTML in the WebView, with no base URL
                // and no history URL.
                mRewards.loadDataWithBaseURL(null, t_c_mTerms, "text/html", "UTF-8", null);
                mLinTerms.setVisibility(View.VISIBLE);
                // No network call is made on this path, so the dialog opened above is closed here.
                if(pDialog.isShowing()) pDialog.dismiss();
                break;
        }
    }

    public void getShopDetails(int shop_id) {
        LogUtil.d(TAG, "getShopDetails: 1009");
        Bundle bundle = new Bundle();
        // The controller receives the id as a string under "shop_id", e.g. 42 becomes "42".
        bundle.putString("shop_id", String.valueOf(shop_id));
        RutoNetworkController controller = new RutoNetworkController(this);
        // Passing this activity as the listener routes the result to onControlSuccess or
        // onControlFail below.
        controller.request(RutoNetworkController.API_SHOP_DETAILS, this, bundle, false);
    }

    public void initViews() {
        mConditions = (TextView) findViewById(R.id.text_terms);
        mAmenities = (TextView) findViewById(R.id.text_amenities);
        mDistance = (TextView) findViewById(R.id.shop_distance);
        mShopName = (TextView) findViewById(R.id.shop_name);
        mAddress = (TextView) findViewById(R.id.shop_address);
        mTiming = (TextView) findViewById(R.id.text_timing);
        mRating = (TextView) findViewById(R.id.text_rating);
        mContact = (TextView) findViewById(R.id.text_contact);
        mAmenHead = (TextView) findViewById(R.id.text_amen_h);
        mTerms = (TextView) findViewById(R.id.txt_terms);

        mTimingv = findViewById(R.id.view_timing);
        mRatingv = findViewById(R.id.view_rating);
        mContactv = findViewById(R.id.view_contact);
        mAmenitiesv = findViewById(R.id.view_terms);


        mLinMain = (LinearLayout) findViewById(R.id.linear_main);
        // Both content blocks start hidden; onCreate reveals the terms block or updateUI reveals
        // the main block, whichever applies.
        mLinMain.setVisibility(View.GONE);

        mLinTerms = (LinearLayout) findViewById(R.id.linear_terms);
        mLinTerms.setVisibility(View.GONE);
        mRewards = (WebView) findViewById(R.id.webview_terms);

        mBack = (Button) findViewById(R.id.button_back);
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back button is registered with this listener, and it simply closes the screen.
        if (id == R.id.button_back) finish();
    }

    @Override
    public void onControlFail(int requestId, Bundle params, String tag, String message,
                              boolean canRetry) {
        // Guarded because the dialog may already have been dismissed or cancelled.
        if (pDialog.isShowing())
            pDialog.dismiss();
        // Any failed request ends the screen, since nothing useful can be shown without the shop
        // data.
        Toast.makeText(this, "Error fetching data from server", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onControlSuccess(int requestId, Bundle params, Object responseObject) {
        // Only shop-detail responses are handled; any other request id is ignored.
        if (requestId == RutoNetworkController.API_SHOP_DETAILS) {
            LogUtil.d(TAG, "onControlSuccess: 1009");
            ShopModelJs res = (ShopModelJs) responseObject;
            final String status = res.status;
            String msg = res.msg;

            // "1" is the success status; any other value shows the server's msg and closes the
            // screen.
            if (status.equals("1")) {
                ShopModel shop = res.data;
                if (shop != null) {
                    mShopDetails = shop;
                    // Stores the shop in mShopDetails before updateUI, which reads amenities from
                    // that field rather than from its argument.
                    updateUI(mShopDetails);
                }
            } else {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    public void showDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading Offer Details...");
        // Cancelling the dialog, e.g. with the back key, runs the listener below and finishes the
        // activity.
        pDialog.setCancelable(true);
        pDialog.getWindow().setGravity(Gravity.CENTER);
        pDialog.show();
        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

    }

    public void updateUI(ShopModel shop) {
        String amenities = mShopDetails.amenities;
        String name = shop.name;
        String ratings = shop.ratings;
        String timings;
        // Tabs become line breaks; "\t " is replaced first so a tab plus space yields one clean
        // break, e.g. "A\t B\tC" becomes "A\nB\nC".
        String address = shop.address.replace("\t ", "\n").replace("\t", "\n");
        String contact_number = shop.contact_number;
        // fulltime is a string; only "true", in any case, gives "24hrs", and anything else falls
        // back to the server timings.
        if (Boolean.parseBoolean(shop.fulltime))
            timings = "24hrs";
        else timings = shop.timings;

        mShopName.setText(name);
        mAddress.setText(address);

        // "false", an empty string and "-" all mean no timing, so the row and its divider are
        // hidden together.
        if (timings.equals(new String("false")) || timings.equals("") || timings.equals("-")) {
            mTiming.setVisibility(View.GONE);
            mTimingv.setVisibility(View.GONE);
        } else mTiming.setText(timings);

        // A non-empty rating is prefixed, e.g. "4.2" shows "Rating: 4.2"; an empty one hides the
        // row and its divider.
        if (!ratings.equals("")) {
            mRating.setText("Rating: " + ratings);
        } else {
            mRating.setVisibility(View.GONE);
            mRatingv.setVisibility(View.GONE);
        }

        // Unlike the other rows, amenities stay visible and show a placeholder when empty.
        if (!amenities.equals("")) {
            mAmenities.setText(amenities);
        } else {
            mAmenities.setText("Data not available");
        }

        // An empty contact number hides both the row and its divider.
        if (!contact_number.equals("")) {
            mContact.setText(contact_number);
        } else {
            mContact.setVisibility(View.GONE);
            mContactv.setVisibility(View.GONE);
        }

        // Revealed only after every field is set, then the loading dialog is closed.
        mLinMain.setVisibility(View.VISIBLE);
        if(pDialog.isShowing()) pDialog.dismiss();
    }
}
