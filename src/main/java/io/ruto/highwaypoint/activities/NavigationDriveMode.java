/*
 * Shows the route planner layout and, as soon as it is created, pops a long toast built from the
 * navi_popup_place layout, pinned to the bottom of the screen.
 */
package io.ruto.highwaypoint.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.ruto.highwaypoint.R;

public class NavigationDriveMode extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_planner);
        // Runs right after the content view is set, so the popup appears as the screen first
        // opens.
        sendToastForNavigationPopUp();
    }

    public void sendToastForNavigationPopUp(){
        Context context = getApplicationContext();
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, so the layout's own root becomes the whole toast view.
        View layout = inflater.inflate(R.layout.navi_popup_place,null);
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setGravity(Gravity.BOTTOM,0,0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
