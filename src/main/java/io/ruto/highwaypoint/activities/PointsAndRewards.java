/*
 * Shows an HTML page from the server in a WebView. onCreate picks the request from the "webview"
 * extra, shows a progress dialog and sends the request through RutoNetworkController with this
 * activity as the listener. onControlSuccess or onControlFail closes the dialog, then either loads
 * the HTML, opens the session dialog, or shows a toast and finishes. Any extra other than
 * "use_earn", including none, gives the rewards page.
 */
package io.ruto.highwaypoint.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.network.jsonmodel.DataModelJs;
import io.ruto.highwaypoint.utils.SessionExpired;
import io.ruto.highwaypoint.utils.SettingsUtils;

/**
 * Shows the user's points and rewards page (extra "webview" = "rewards", request 1017) or the
 * "use and earn" terms (extra "webview" = "use_earn", request 1010) in a WebView. Both answer a
 * DataModelJs whose data is the HTML to show.
 */
public class PointsAndRewards extends AppCompatActivity implements RutoControllerListener, View.OnClickListener {

    public static final String TAG = "PointsAndRewards";
    public WebView mRewards;
    public Button mBack;
    public TextView mTitleText;
    public ProgressDialog pDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_rewards);
        mRewards = (WebView) findViewById(R.id.webview_terms);
        mTitleText = (TextView) findViewById(R.id.title_main);
        mBack = (Button) findViewById(R.id.button_back);
        mBack.setOnClickListener(this);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        Bundle bundle = new Bundle();
        // The constant is on the left of equals, so a missing extra (null) falls through to the
        // rewards branch instead of throwing.
        if ("use_earn".equals(getIntent().getStringExtra("webview"))) {
            mTitleText.setText("Use & Earn");
            // The user id comes from the stored settings, or an empty string if none was stored.
            bundle.putString("user_id", SettingsUtils.getInstance().getValue("id", ""));
            new RutoNetworkController(this).request(RutoNetworkController.API_OFFER_TERMS, this, bundle, false);
        } else {
            mTitleText.setText("Points & Rewards");
            // The rewards request sends a fixed version code and version name as its parameters.
            bundle.putString("version_code", String.valueOf(88));
            bundle.putString("version_name", "1.0.47");
            new RutoNetworkController(this).request(RutoNetworkController.API_REWARDS_POINTS, this, bundle, false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_back) finish();
    }

    @Override
    public void onControlFail(int requestId, Bundle params, String tag, String message, boolean canRetry) {
        if (pDialog.isShowing())
            pDialog.dismiss();
        // Any failure closes the screen, because without the HTML there is nothing to show.
        Toast.makeText(this, "Error fetching data from server", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onControlSuccess(int requestId, Bundle params, Object responseObject) {
        if (pDialog.isShowing())
            pDialog.dismiss();
        // The cast relies on both request ids answering with a DataModelJs.
        DataModelJs res = (DataModelJs) responseObject;
        if (res.status == 1 && res.data != null) {
            // The HTML string is loaded directly; with a null base URL, relative links in it have
            // no server base.
            mRewards.loadDataWithBaseURL(null, res.data, "text/html", "UTF-8", null);
        } else if (res.status == 5) {
            // The activity stays open behind the session dialog.
            new SessionExpired().showSessionDialog(res.msg, this);
        } else {
            // The server's message is shown, or a generic text when there is none; a status of 1
            // with null data also ends up here.
            Toast.makeText(this, res.msg != null ? res.msg : "Error fetching data from server", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
