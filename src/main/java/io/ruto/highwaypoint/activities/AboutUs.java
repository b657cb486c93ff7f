/*
 * Shows the app's about screen: a read-only WebView with the about text, the installed version
 * name, and buttons that close the screen, open the app's store listing or open a web page.
 * onCreate wires every clickable view to this activity's single onClick, which dispatches on the
 * view id. The update button is shown only when the stored setting reads exactly "true".
 */
package io.ruto.highwaypoint.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SettingsUtils;

public class AboutUs extends AppCompatActivity implements View.OnClickListener {
    public Button updateApp;
    public TextView link;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        Button back = (Button) findViewById(R.id.aboutBack);
        updateApp = (Button) findViewById(R.id.updateApp);
        link = (TextView) findViewById(R.id.link);
        back.setOnClickListener(this);
        updateApp.setOnClickListener(this);
        link.setOnClickListener(this);
        // A missing setting falls back to "", which hides the button; the comparison is
        // case-sensitive, so "TRUE" also hides it.
        String value = SettingsUtils.getInstance().getValue("UPDATE_APP_ABOUT", "");
        if (value.equals("true")) {
            updateApp.setVisibility(View.VISIBLE);
        } else {
            updateApp.setVisibility(View.GONE);
        }
        WebView WvContacts = (WebView) findViewById(R.id.contentsText);
        // Swallow all touch events so the content view can't be scrolled or interacted with
        WvContacts.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The about string resource is inserted into the HTML as is, so any markup it holds is
        // rendered rather than shown as text.
        WvContacts.loadDataWithBaseURL(null, "<html><style>p.sansserif {font-family: Arial, Helvetica, sans-serif;} body { background-color: #f2f2f2; }</style><body>" +
                "<p class=\"sansserif\" align=\"justify\"><font color=\"#333333\" size=\"4\">" +
                getString(R.string.aboutRuto) + "</font></p></body></html>", "text/html", "utf-8", null);
        TextView update = (TextView) findViewById(R.id.textView9);
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        // Flags of 0 ask only for basic package data, which is enough for versionName; if the
        // lookup fails, the version view keeps its layout text.
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            update.setText("Version:" + info.versionName);
            LogUtil.d("AboutUs", "info.versionName :" + info.versionName + " info.versionCode: " + info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.aboutBack:
                finish();
                break;
            case R.id.updateApp:
                // Connectivity is checked first, so an offline tap shows a dialog and leaves the
                // screen in place instead of launching the store.
                if (!Connectivity.isConnected(this)) {
                    Connectivity.showNoConnectionDialog(this);
                    return;
                }
                String appName = getPackageName();
                // The market scheme needs an installed store app; if none handles it,
                // startActivity throws ActivityNotFoundException and the same listing opens
                // through its https page instead.
                try {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appName));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appName));
                    startActivity(intent);
                }
                break;
            case R.id.link:
                Uri weblink = Uri.parse("http://www.company.example");
                intent = new Intent(Intent.ACTION_VIEW, weblink);
                startActivity(intent);
                break;

        }
    }

}
