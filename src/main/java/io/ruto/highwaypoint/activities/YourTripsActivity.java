/*
 * Shows the user's trips in two swipeable tabs, scheduled and past, each a ScheduledTripsFragment
 * built with a different int (1 and 2), in a ViewPager linked to a TabLayout. The back button
 * closes the screen.
 */
package io.ruto.highwaypoint.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.fragments.ScheduledTripsFragment;

import java.util.ArrayList;
import java.util.List;

public class YourTripsActivity extends AppCompatActivity {

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public Button backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yourtrip);
        backButton = (Button) findViewById(R.id.tripsbackz);

        backButton.setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {
                        finish();
                    }
                });
        viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter must be set before setupWithViewPager, because the TabLayout builds its tabs
        // from the adapter's page titles.
        setUpPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabss);
        tabLayout.setupWithViewPager(viewPager);
    }
    private void setUpPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The order of addFrag calls sets the tab order: position 0 is scheduled trips, position 1
        // is past trips.
        adapter.addFrag(new ScheduledTripsFragment(1), "SCHEDULED TRIPS");
        adapter.addFrag(new ScheduledTripsFragment(2),"PAST TRIPS");
        viewPager.setAdapter(adapter);
    }
    /**
     * Fragments and titles sit in two parallel lists filled together by addFrag, so index i of
     * each describes the same page; getCount uses the fragment list's size.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        public final List<Fragment> list = new ArrayList<>();
        public final List<String> mTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        public void addFrag(Fragment fragment,String title){
            list.add(fragment);
            mTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitleList.get(position);
        }
    }
}
