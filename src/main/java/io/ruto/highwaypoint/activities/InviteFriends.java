/*
 * Builds an invite-and-referral screen. Buttons share an app-store install link through messaging,
 * email or a social share intent, and the refer button shares a short Firebase dynamic link
 * carrying the user's id. onCreate initialises the Facebook SDK, shows a cancellable loading
 * dialog, checks for root, binds views and listeners, then posts usage stats through
 * RutoNetworkController. The reply arrives in onControlSuccess, which dismisses the dialog. For
 * status 1 or 3 it reveals the hidden main layout and fills it with the server's title, terms,
 * HTML content and referral count, plus a referral table for status 1.
 */
package io.ruto.highwaypoint.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.network.jsonmodel.DataModelJs;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.RootDevice;
import io.ruto.highwaypoint.utils.SessionExpired;
import io.ruto.highwaypoint.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriends extends AppCompatActivity implements View.OnClickListener, RutoControllerListener {
    public static final String TAG = "InviteFriends";
    public Button InviteBack;
    public RelativeLayout whatsappinvite, facebookinvite, emailinvite;
    public String name, emailid;
    /**
     * The user id is concatenated straight onto this value, so the value ends with the parameter
     * name and an equals sign.
     */
    public static String REFER_EARN_URL = "https://www.referral.example/?referralId=";
    public LoginButton loginButton;
    public CallbackManager callbackManager;
    public AccessTokenTracker accessTokenTracker;
    public ProfileTracker profileTracker;
    public Button mReferEarn;
    public TableLayout mReferTabVal;
    public WebView mContentView, mTermsWeb;
    public TextView mReferCount, mReferPolicy, mTermsTitle, mTermsView, mTitleView;
    public ProgressDialog pDialog;
    public String mContent, mTerms, mTitle;
    public LinearLayout mLinearMain;
    public ScrollView mReferScroll;
    /**
     * Set once in onCreate before any click can arrive. It is sent to the server as is_rooted and
     * also chooses which id the refer button puts in the link.
     */
    public boolean mIsRootedDev;
    /**
     * Used as the prefix of the shared referral message. The short link is appended with no
     * separator, so any spacing must come from the server text.
     */
    public String mReferText;


    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; initializeListeners registers this activity for
        // each id handled here.
        switch (view.getId()) {
            case R.id.whatsapp_invite:
                onWhatsAppInvite(view);
                break;
            case R.id.facebook_invite:
                AppInviteDialog.canShow();
                break;
            case R.id.email_invite:
                gPlus();
                break;
            case R.id.InviteBack:
                finish();
                break;
            case R.id.button_refer:
                // A rooted device shares the fixed id "0000" instead of the stored user id. An
                // unset stored id gives "", which produces a link with an empty referral value.
                createAndShareReferAndEarnUrl(mIsRootedDev ? "0000" : SettingsUtils.getInstance().getValue("id", ""));
                break;
            case R.id.refer_terms:
                // isShown is false while the terms WebView is GONE. The first tap expands it,
                // flips the label arrow and brings it into view; the next tap collapses it.
                if (!mTermsWeb.isShown()) {
                    mTermsWeb.setVisibility(View.VISIBLE);
                    mTermsTitle.setText("View Terms & Conditions ▼");
                    focusOnView();
                } else {
                    mTermsWeb.setVisibility(View.GONE);
                    mTermsTitle.setText("View Terms & Conditions" + " " + "▲");
                }

                break;

            default:
                break;
        }
    }

    private final void focusOnView() {
        // Finds the terms WebView and asks its parent to give it focus, which lets an enclosing
        // ScrollView scroll it into view once it is visible.
        final View scrollView = findViewById(R.id.webview_terms);
        scrollView.getParent().requestChildFocus(scrollView, scrollView);
    }


    public void gPlus() {
        try {
            // PlusShare builds a share intent with text and a content URL, started with request
            // code 0. If building or starting it throws, the catch opens a plain-text chooser with
            // the same install message but without the content URL.
            startActivityForResult(new PlusShare.Builder(this).setType("text/plain").setText("install Roamly in below from below link \n \n https://play.google.com/store/apps/details?id=com.example.roamly.app").setContentUrl(Uri.parse("https://www.dropbox.com/sh/SHARE_ID/SHARE_KEY?dl=0&preview=Roamly_icon.png")).getIntent(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "install Roamly in below from below link \n \n https://play.google.com/store/apps/details?id=com.example.roamly.app");
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.invite_friends_share_chooser)));
        }
    }

    public void inviteEmail(View v) {
        String im = "com.example.roamly";
        try {
            Intent sharePlayIntent = new Intent(Intent.ACTION_VIEW);
            sharePlayIntent.setType("text/plain");
            sharePlayIntent.putExtra(Intent.EXTRA_TEXT, im);
            // Targets the Gmail compose activity by explicit class name. If that component is
            // absent, startActivity throws ActivityNotFoundException and the catch opens the
            // system chooser with the same text.
            sharePlayIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
            startActivity(sharePlayIntent);
        } catch (Exception e) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, im);
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.invite_friends_share_chooser)));
        }

    }

    public void onWhatsAppInvite(View view) {
        try {
            Intent sharePlayIntent = new Intent(Intent.ACTION_SEND);
            sharePlayIntent.setType("text/plain");
            sharePlayIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.roamly.app");
            // Uses the same pattern as inviteEmail: it tries the WhatsApp contact picker first,
            // then falls back to the system chooser on any exception.
            sharePlayIntent.setClassName("com.whatsapp", "com.whatsapp.ContactPicker");
            startActivity(sharePlayIntent);

        } catch (Exception e) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.roamly.app");
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.invite_friends_share_chooser)));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for the PlusShare request (code 0), and for any other request, are only passed
        // to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void InviteFbFriends() {
        AppInviteDialog.canShow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(this);
        setContentView(R.layout.invite_friends);
        // The dialog is shown before the request starts and is dismissed in onControlSuccess.
        // Cancelling it finishes the activity, so the hidden main layout is never left on screen.
        showDialog();
        // Root detection runs before updateStats, so the same flag is both reported to the server
        // and stored for the refer button.
        mIsRootedDev = new RootDevice().isDeviceRooted();
        // initializeViews must run before initializeListeners, which calls setOnClickListener on
        // the fields it assigns.
        initializeViews();
        initializeListeners();
        updateStats(mIsRootedDev);
    }

    private void createAndShareReferAndEarnUrl(String id) {
        // Link creation is asynchronous: nothing is shared until the success callback, and a
        // failure is only logged. With id "42", the long link ends in referralId=42, and the
        // service returns a shorter link that is shared instead.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(REFER_EARN_URL + id))
                .setDynamicLinkDomain("DYNAMIC_LINK_PREFIX.app.goo.gl")
                // Open links with this app on Android
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                .buildShortDynamicLink()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        LogUtil.d(TAG, new StringBuilder().append("Unable to create dynamic link").append(e.getMessage()).toString());
                    }
                }).addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
            @Override
            public void onSuccess(ShortDynamicLink shortDynamicLink) {
                Uri shortLink = shortDynamicLink.getShortLink();
                LogUtil.d(TAG, new StringBuilder().append("Refer and earn url ").append(shortLink.toString()).toString());
                // Unlike the other share paths, this intent is started directly rather than
                // through createChooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // mReferText comes from the server response; the refer button shows only after a
                // status 1 or 3 answer.
                sendIntent.putExtra(Intent.EXTRA_TEXT, mReferText + shortLink.toString());
                startActivity(sendIntent);
            }
        });

    }

    private void initializeFacebook() {
        // Reads an App Links target URL from the launching intent and only logs it when one is
        // present.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());

        if (targetUrl != null) {
            LogUtil.i(TAG, new StringBuilder().append("ActivityApp Link Target URL: ").append(targetUrl.toString()).toString());
        }
        // The callback manager and both trackers are kept in fields. The token tracker does
        // nothing on change, while the profile tracker logs the new profile's name through
        // displayMessage.
        callbackManager = CallbackManager.Factory.create();


        accessTokenTracker = new AccessTokenTracker() {
            @Override
            public void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

            }
        };

        profileTracker = new ProfileTracker() {
            @Override
            public void onCurrentProfileChanged(com.facebook.Profile oldProfile, com.facebook.Profile currentProfile) {
                displayMessage(currentProfile);
            }
        };


        loginButton = (LoginButton) findViewById(R.id.login_button);
        loginButton.setReadPermissions("user_friends");

        loginButton.setReadPermissions("public_profile");

        loginButton.setReadPermissions("email");

        accessTokenTracker.startTracking();
        profileTracker.startTracking();

        // Facebook Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // RequestData runs only when a current token exists, and then a second me request
                // with the same fields stores email and name. Both requests run asynchronously, so
                // emailid may be written by either completion, in either order.
                if (AccessToken.getCurrentAccessToken() != null) {
                    RequestData();
                }
                AccessToken accessToken = loginResult.getAccessToken();
                Set<String> permissions = accessToken.getPermissions();

                GraphRequest request = GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject me, GraphResponse response) {
                                // optString returns an empty string for a missing key, so a
                                // response without email sets emailid to "" rather than throwing.
                                String email = me.optString("email");
                                emailid = email;
                                String name = me.optString("name");
                                InviteFriends.this.name = name;
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,link,email,picture");
                request.setParameters(parameters);
                request.executeAsync();

            }

            @Override

            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });

    }

    public void RequestData() {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        JSONObject json = response.getJSONObject();
                        if (json != null) {
                            try {
                                // getString throws JSONException when name, email or link is
                                // absent. Because the text is built first, a missing link also
                                // stops emailid from being set.
                                String text = "<b>Name :</b> " + json.getString("name") + "<br><br><b>Email :</b> " + json.getString("email") + "<br><br><b>Profile link :</b> " + json.getString("link");
                                emailid = json.getString("email");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,email,picture");
        request.setParameters(parameters);
        request.executeAsync();

    }

    private void displayMessage(com.facebook.Profile profile) {
        // A null profile is ignored; otherwise only the name is logged.
        if (profile != null) {
            LogUtil.d(TAG, new StringBuilder().append("FB RESULT:").append(profile.getName()).toString());
        }

    }

    private void initializeListeners() {
        InviteBack.setOnClickListener(this);
        whatsappinvite.setOnClickListener(this);
        facebookinvite.setOnClickListener(this);
        emailinvite.setOnClickListener(this);
        mReferEarn.setOnClickListener(this);
        mTermsView.setOnClickListener(this);
    }

    private void initializeViews() {
        InviteBack = (Button) findViewById(R.id.InviteBack);
        whatsappinvite = (RelativeLayout) findViewById(R.id.whatsapp_invite);
        facebookinvite = (RelativeLayout) findViewById(R.id.facebook_invite);
        emailinvite = (RelativeLayout) findViewById(R.id.email_invite);
        mReferEarn = (Button) findViewById(R.id.button_refer);
        mReferTabVal = (TableLayout) findViewById(R.id.refer_table);
        mReferCount = (TextView) findViewById(R.id.refer_count);
        mReferPolicy = (TextView) findViewById(R.id.refer_policy);
        mContentView = (WebView) findViewById(R.id.refer_content);
        // Returning true consumes every touch, so the content WebView does not scroll or respond
        // to taps by itself.
        mContentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        mTermsView = (TextView) findViewById(R.id.refer_terms);
        mTermsWeb = (WebView) findViewById(R.id.webview_terms);
        mTermsWeb.setVisibility(View.GONE);
        // mTermsView and mTermsTitle both resolve refer_terms, so the view that is tapped is the
        // one whose arrow label changes.
        mTermsTitle = (TextView) findViewById(R.id.refer_terms);
        mReferScroll = (ScrollView) findViewById(R.id.refer_scroll);
        mLinearMain = (LinearLayout) findViewById(R.id.invite_main_linear);
        // The main content stays hidden until a status 1 or 3 response makes it visible.
        mLinearMain.setVisibility(View.GONE);

    }

    /**
     * Builds one row per referral index, with three bordered cells: referral, amount and bonus.
     * amntlst and bnslst must be at least as long as referlst, or get(i) throws
     * IndexOutOfBoundsException. Rows are appended after any rows already in the table.
     */
    private void initializeTable(ArrayList<String> referlst, ArrayList<String> amntlst, ArrayList<String> bnslst) {
        mReferTabVal.setVisibility(View.VISIBLE);
        for (int i = 0; i < referlst.size(); i++) {
            TableRow tr = new TableRow(this);
            TextView name = new TextView(this);
            name.setText(referlst.get(i).toString());
            name.setPadding(10, 5, 10, 5);
            name.setGravity(Gravity.CENTER);
            name.setBackgroundResource(R.drawable.cell_border);
            tr.addView(name);
            TextView amount = new TextView(this);
            amount.setText(amntlst.get(i));
            amount.setPadding(10, 5, 10, 5);
            amount.setGravity(Gravity.CENTER);
            amount.setBackgroundResource(R.drawable.cell_border);
            tr.addView(amount);
            TextView bonus = new TextView(this);
            bonus.setText(bnslst.get(i));
            bonus.setPadding(10, 5, 10, 5);
            bonus.setGravity(Gravity.CENTER);
            bonus.setBackgroundResource(R.drawable.cell_border);
            tr.addView(bonus);
            mReferTabVal.addView(tr);
        }
    }

    /**
     * Collects device and screen details and posts them as the usage-stats request. The reply,
     * which also carries the referral content, returns through onControlSuccess or onControlFail.
     * Stored coordinates default to empty strings when unset.
     */
    private void updateStats(Boolean isRootedDev) {
        String isRooted;
        // The rooted flag is sent as the string "1" for true and "0" for false.
        if (isRootedDev) {
            isRooted = "1";
        } else
            isRooted = "0";
        String latitude = SettingsUtils.getInstance().getValue("ct_latitude", "");
        String longitude = SettingsUtils.getInstance().getValue("ct_longitude", "");
        Bundle bundle = new Bundle();
        // The version values are fixed strings in the request rather than read from the installed
        // package.
        bundle.putString("version_code", String.valueOf(88));
        bundle.putString("version_name", "1.0.47");
        bundle.putString("latitude", latitude);
        bundle.putString("longitude", longitude);
        bundle.putString("is_rooted", isRooted);
        bundle.putString("screen", "InviteFriends");
        RutoNetworkController controller = new RutoNetworkController(this);
        controller.request(RutoNetworkController.API_USAGE_STATS, this, bundle, false);
    }

    @Override
    public void onControlSuccess(int requestId, Bundle reqParams, Object response_msg) {
        LogUtil.d(TAG, "onControlSuccess : ");

        // Only the usage-stats request id is handled; responses for other ids are ignored.
        if (requestId == RutoNetworkController.API_USAGE_STATS) {
            ArrayList<String> stringArrayList = null;
            ArrayList<String> amntarylst = null;
            ArrayList<String> bnsarylst = null;

            DataModelJs data = (DataModelJs) response_msg;
            int statusCode = data.status;
            String message = data.msg;
            // The dialog is dismissed only while the activity is alive, which avoids touching a
            // dialog window that belongs to a finishing or destroyed activity.
            if (!(this.isDestroyed()) && !(this.isFinishing())) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }

            // Status codes select the outcome: 1 shows the content and table, 0 shows the message
            // and closes, 3 shows the content without a table, 5 shows the session-expired dialog,
            // and anything else shows a generic error.
            if (statusCode == 1) {
                mLinearMain.setVisibility(View.VISIBLE);
                mTitle = data.title;
                // toUpperCase throws NullPointerException if the response has no title, so
                // statuses 1 and 3 require one.
                mTitle = mTitle.toUpperCase();
                mTerms = data.terms;
                mReferEarn.setText(mTitle);
                mReferText = data.refer_text;
                mTermsWeb.loadDataWithBaseURL(null, mTerms, "text/html", "UTF-8", null);
                mContent = data.content;
                // The content is wrapped in a justified paragraph with a larger font. The null
                // base URL makes the WebView load it as about:blank.
                String contentHtml = "<html><body><p align=\"justify\"><font size=\"4\">" + mContent + "</font></p></body></html>";
                mContentView.loadDataWithBaseURL(null, contentHtml, "text/html", "utf-8", null);
                String refer_count = data.rCount;
                mReferCount.setText(refer_count);
                // The table appears only when referrals, amount and bonus are all non-empty, and
                // the lists are copied before use. For example, 2 referrals with 2 amounts and 2
                // bonuses give two rows, while 2 referrals with no bonuses give no table.
                if (data.referrals.size() > 0 && data.amount.size() > 0 && data.bonus.size() > 0) {
                    stringArrayList = new ArrayList<>();
                    stringArrayList.addAll(data.referrals);
                    amntarylst = new ArrayList<>();
                    amntarylst.addAll(data.amount);
                    bnsarylst = new ArrayList<>();
                    bnsarylst.addAll(data.bonus);

                }
                if (stringArrayList != null && amntarylst != null && bnsarylst != null) {
                    initializeTable(stringArrayList, amntarylst, bnsarylst);
                }

            } else if (statusCode == 0) {

                // Shows the server's message and closes the screen.
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                finish();
            } else if (statusCode == 3) {

                // Fills the same fields as status 1 but hides the referral table.
                mLinearMain.setVisibility(View.VISIBLE);
                mReferTabVal.setVisibility(View.GONE);
                mTitle = data.title;
                mTitle = mTitle.toUpperCase();
                mTerms = data.terms;
                mReferEarn.setText(mTitle);
                mReferText = data.refer_text;
                mTermsWeb.loadDataWithBaseURL(null, mTerms, "text/html", "UTF-8", null);
                mContent = data.content;
                String contentHtml = "<html><body><p align=\"justify\"><font size=\"4\">" + mContent + "</font></p></body></html>";
                mContentView.loadDataWithBaseURL(null, contentHtml, "text/html", "utf-8", null);
                String refer_count = data.rCount;
                mReferCount.setText(refer_count);
            } else if (statusCode == 5) {
                // Passes the server message to SessionExpired, which shows its dialog over this
                // activity.
                SessionExpired sessionExpired = new SessionExpired();
                sessionExpired.showSessionDialog(message, this);
            } else {
                Toast.makeText(getApplicationContext(), R.string.errormsgs, Toast.LENGTH_LONG).show();
            }

        }
    }

    public void showDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading Details...");
        // A cancel, such as a back press, runs the listener below, which finishes the activity.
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

    /**
     * Every failure shows the same generic toast whatever the request id, and the main layout
     * remains hidden.
     */
    @Override
    public void onControlFail(int requestId, Bundle reqParams, String errrorMsg, String category_name, boolean success) {
        Toast.makeText(getApplicationContext(), R.string.errormsgs, Toast.LENGTH_LONG).show();
    }
}
