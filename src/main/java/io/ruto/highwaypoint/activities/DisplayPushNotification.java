/*
 * Shows a web page whose address comes from the "url" extra of the launching intent, in a WebView
 * with JavaScript on and file access off. MyWebViewClient shows a cancelable progress dialog each
 * time a page starts loading and dismisses it when the page finishes. Page script reaches the
 * activity through a JavaScriptInterface bound under the name "Android", which can show a toast or
 * close the screen. Back steps through the WebView's history before leaving. With no connection
 * the WebView is hidden and a no-internet message is shown instead.
 */
package io.ruto.highwaypoint.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.utils.Connectivity;

public class DisplayPushNotification extends AppCompatActivity{

    /**
     * Static, so it outlives this instance: a launch whose intent carries no extras at all keeps
     * and loads the address read by an earlier launch.
     */
    public static String url;
    public ProgressDialog mProgressDialog;
    public WebView webView;
    public TextView no_internet;

    public void dismissDialog() {
        if (mProgressDialog.isShowing()) {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Goes back one page while the WebView has history; only at the first page does back close
        // the activity.
        if (webView.canGoBack()) {
            webView.goBack();
            return;

        }
        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display__push_notification);
        webView = (WebView) findViewById(R.id.webview);
        mProgressDialog = new ProgressDialog(this);
        webView.setWebViewClient(new MyWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        // Page script calls these as Android.showToast(...) and Android.finishActivity(); only
        // methods marked @JavascriptInterface are exposed to it.
        webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
        no_internet = (TextView) findViewById(R.id.no_internet);

        //get data from push notification
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            url = bundle.getString("url");

        }

        if (Connectivity.isConnected(this)) {

            // When connected but with no address, nothing is loaded and both views keep the
            // visibility the layout gives them.
            if (url != null && !url.isEmpty()) {
                webView.setVisibility(View.VISIBLE);
                no_internet.setVisibility(View.GONE);
                webView.loadUrl(url);
            }

        } else {
            webView.setVisibility(View.GONE);
            no_internet.setVisibility(View.VISIBLE);
        }
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Runs for every page start, including links followed inside the WebView, so the same
            // dialog is shown again on each navigation.
            showDialog();
        }
    }

    public void showDialog() {
        mProgressDialog.setMessage("Loading");
        mProgressDialog.setCancelable(true);
        mProgressDialog.getWindow().setGravity(Gravity.CENTER);
        mProgressDialog.show();
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissDialog();
            }
        });
    }

    //Javascript interface for web click events
    public class JavaScriptInterface {

        public Context context;

        public JavaScriptInterface(Context c) {
            context = c;
        }


        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }


        @JavascriptInterface
        public void finishActivity() {
            finish();
        }
    }

}
