/*
 * Shows a three-page swipe intro with indicators, or goes straight to the home screen when the
 * stored login flag is "true". onCreate sets the layout, caches the first indicator and wires the
 * get-started button to the login screen. It then calls loadDataFromPref, which either starts the
 * home screen and finishes, or attaches the page adapter and a scroll listener that recolours the
 * three indicator text views. Helpers to check and request external-storage permission, plus a
 * result handler, sit alongside this flow.
 */
package io.ruto.highwaypoint.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.login.LoginActivity;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SettingsUtils;

public class IntroScreenActivity extends AppCompatActivity {

    public static final String TAG = "IntroScreenActivity";
    public ViewPager pager;
    public TextView textOne;
    public String loggedIn = "false";
    public static final int REQUEST_PERMISSION_EXTERNAL = 2;
    public static final int MY_PERMISSIONS_REQUEST_READPHONESTATE = 1;
    public Button mGetStarted;

    /**
     * @name loadDataFromPref
     * @desc Load values from shared preference
     *
     * @return no return type
     */
    private void loadDataFromPref() {
        // init with this context must run before getInstance is used, or the stored settings
        // cannot be read.
        SettingsUtils.init(this);
        // A missing key yields "", which is not "true", so a first launch falls through to the
        // intro pager.
        String loginflag = SettingsUtils.getInstance().getValue("key_logged_in", "");
        loggedIn = loginflag;
        // Only the exact string "true" counts as logged in. This activity finishes after starting
        // the home screen, and the pager is never set up on this path.
        if (loggedIn.equals("true")) {
            Intent intent = new Intent(IntroScreenActivity.this, HomeActionBarActivity.class);
            startActivity(intent);
            finish();
        } else {
            // findViewById only works here because onCreate has already called setContentView
            // before this method runs.
            pager = (ViewPager) findViewById(R.id.pager);
            CustomPagerAdapterz adapterz = new CustomPagerAdapterz();
            pager.setAdapter(adapterz);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int i) {
                }

                // ViewPager reports position as the index of the leftmost visible page. While
                // dragging from page 0 toward page 1, position stays 0 and the first indicator
                // stays highlighted until page 1 settles. The highlighted indicator gets splash2
                // and the other two get splash1.
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // texttwo and textthree are looked up on every scroll callback, while textOne
                    // was cached in onCreate. All three ids must exist in the layout, or
                    // setBackgroundResource throws NullPointerException.
                    TextView two = (TextView) findViewById(R.id.texttwo);
                    TextView three = (TextView) findViewById(R.id.textthree);
                    // getCount returns 3, so positions 0 to 2 cover every page.
                    if (position == 0) {
                        textOne.setBackgroundResource(R.drawable.splash2);
                        three.setBackgroundResource(R.drawable.splash1);
                        two.setBackgroundResource(R.drawable.splash1);
                    } else if (position == 1) {
                        textOne.setBackgroundResource(R.drawable.splash1);
                        three.setBackgroundResource(R.drawable.splash1);
                        two.setBackgroundResource(R.drawable.splash2);
                    } else if (position == 2) {
                        textOne.setBackgroundResource(R.drawable.splash1);
                        three.setBackgroundResource(R.drawable.splash2);
                        two.setBackgroundResource(R.drawable.splash1);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        }
    }

    /**
     * @name checkPermissionExternal
     * @desc checks whether the permission to write external storage is granted
     *
     * @return true if granted on API 23 or higher, false otherwise
     */
    public boolean checkPermissionExternal() {
        LogUtil.d(TAG, "checkPermissionExternal");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(IntroScreenActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // three_screens must provide textone, get_started, pager, texttwo and textthree, which
        // this class looks up by id.
        setContentView(R.layout.three_screens);
        textOne = (TextView) findViewById(R.id.textone);
        mGetStarted = (Button) findViewById(R.id.get_started);
        // The listener is unconditional and calls finish, so pressing back from the login screen
        // does not return to the intro.
        mGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IntroScreenActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();

            }
        });
        // Must run after textOne is assigned, because the page listener set up inside uses that
        // field. It may also finish the activity before any page is shown.
        loadDataFromPref();
    }

    public class CustomPagerAdapterz extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page root must be a LinearLayout for this cast to succeed; any other root type
            // throws ClassCastException when a page is destroyed.
            container.removeView((LinearLayout) object);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so an identity
            // comparison is enough.
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = new View(getApplicationContext());
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Position 0 shows viewpager1, position 2 shows view_pager2, and position 1 (the else
            // branch) shows view_pager3.
            if (position == 0) {
                itemView = inflater.inflate(R.layout.viewpager1, null, false);
            } else if (position == 2) {
                itemView = inflater.inflate(R.layout.view_pager2, null, false);
            } else {
                itemView = inflater.inflate(R.layout.view_pager3, null, false);
            }
            ((ViewPager) container).addView(itemView, 0);
            return itemView;
        }
    }

    /**
     * @name requestPermissionExternal
     * @description if we need permission, we need to request.
     */
    public void requestPermissionExternal() {
        LogUtil.d(TAG, "requestPermissionExternal");
        // The result is delivered to onRequestPermissionsResult with request code 2.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_PERMISSION_EXTERNAL);
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only code 1 has a case; any other request code, including REQUEST_PERMISSION_EXTERNAL,
        // leaves the switch with no effect.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READPHONESTATE: {
                // If request is cancelled, the result arrays are empty.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first grant is read only when exactly one result is present, so an
                        // empty array from a cancelled request is skipped.
                        if (grantResults.length == 1) {
                            int grantResult = grantResults[0];
                        }

                    }
                });
                break;
            }
        }

    }
}
