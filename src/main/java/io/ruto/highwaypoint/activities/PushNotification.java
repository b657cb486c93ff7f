/*
 * Shows the push notifications saved in the local database, first deleting any that DateExpiry
 * reports as expired. onCreate loads every row, removes the expired ones from the database, keeps
 * the rest in activeNotifications, and either binds them to the adapter or shows the empty layout.
 * onResume only refreshes the existing adapter, and onDestroy closes the database handler obtained
 * in onCreate.
 */
package io.ruto.highwaypoint.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.ruto.highwaypoint.Model.PushNotificationModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.adapters.PushNotificationAdapter;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.DateExpiry;

import java.util.ArrayList;

public class PushNotification extends AppCompatActivity {
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;

    public ArrayList<PushNotificationModel> notifications;
    public ArrayList<PushNotificationModel> activeNotifications;
    public PushNotificationAdapter adapter;

    public DBHandler dbHandler;
    public Button backButton;
    public LinearLayout emptyLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_of__push_notification);
        recyclerView = findViewById(R.id.recycler_view);
        backButton=(Button)findViewById(R.id.button_back);
        emptyLayout = findViewById(R.id.noNotification);

        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        notifications = new ArrayList<>();
        activeNotifications = new ArrayList<>();

        // Held as a field so onResume can query the count and onDestroy can close it.
        dbHandler = DBHandler.getHelper(this);

        notifications = dbHandler.getAllPushNotifications();

        DateExpiry dateExpiry = new DateExpiry();

        // Expired rows are deleted from the database while iterating; the list itself is not
        // modified, so the loop is not disturbed.
        for (PushNotificationModel p : notifications) {

            if(dateExpiry.isPushExpired(p.getDate_expiry(),p.getmExpiryTime())) {
                dbHandler.deletePushNotification(p.getId());

            }
            else {

               activeNotifications.add(p);
            }
        }
        // The full list is no longer needed once the live entries are copied; the adapter uses
        // only activeNotifications.
        notifications.clear();

        if (activeNotifications == null || activeNotifications.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        else
        {
            // The adapter is created only when at least one notification survives, so it stays
            // null for an empty list.
            adapter = new PushNotificationAdapter(PushNotification.this, activeNotifications);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dbHandler.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks adapter for null because it exists only in the non-empty case; the list is not
        // reloaded here, only redrawn.
        if(adapter != null && dbHandler.getPushCount() != 0) {
            adapter.notifyDataSetChanged();
        }
    }
}
