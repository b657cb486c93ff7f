/*
 * Shows a cancellable detail popup for one waypoint, looked up by index in NavigationMap.wayPoints
 * when the popup is shown rather than when the object is constructed. The name fills both the
 * header and the title line. The distance string is parsed and shown as whole kilometres,
 * converted unless the WAYPOINTS_FOR_LINEDATA feature is enabled.
 */
package io.ruto.highwaypoint.dialogs;

import shared.support.common.helpers.MessageBuilder;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.activities.NavigationMap;
import io.ruto.highwaypoint.utils.Feature;

public class DialogWayPointDetails
{
    public Context context;
    /**
     * Position in NavigationMap.wayPoints; it must still point at the intended entry when
     * showWayPointDetailDialog runs, since the list is read then.
     */
    public int wayPointIndex;
    /**
     * Set only by showWayPointDetailDialog; null until then.
     */
    public WayPointsModel wayPoint;

    public DialogWayPointDetails(Context context, int wayPointIndex)
    {
        this.context = context;
        this.wayPointIndex = wayPointIndex;
    }

    public void showWayPointDetailDialog()
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER_VERTICAL;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.view_navigation_restaurant_details);

        TextView messageHeader = (TextView)dialog.findViewById(R.id.textView_message_header);
        TextView restaurantName = (TextView)dialog.findViewById(R.id.textView_restaurant_name);
        TextView restaurantDistance = (TextView)dialog.findViewById(R.id.textView_rating_distance);
        wayPoint = NavigationMap.wayPoints.get(wayPointIndex);
        messageHeader.setText(wayPoint.name);
        restaurantName.setText(wayPoint.name);
        // With the feature off, "12.9" becomes 12.9 × 1.609344 = 20.76, shown as 20Kms; a
        // non-numeric distance makes parseDouble throw NumberFormatException.
        if(Feature.isEnabled(Feature.WAYPOINTS_FOR_LINEDATA)){
            // The value is parsed with Double.parseDouble and cast to int, which truncates: "12.9"
            // shows as 12Kms, with no space before the unit.
            restaurantDistance.setText(MessageBuilder.newBuilder("").append((int)(Double.parseDouble(wayPoint.distance))).append("Kms").toString());
        }
        else{
            // distance is in miles here; convert to kilometres
            restaurantDistance.setText(MessageBuilder.newBuilder("").append((int)(1.609344 * Double.parseDouble(wayPoint.distance))).append("Kms").toString());
        }

        Button btn_okay = (Button)dialog.findViewById(R.id.button);

        btn_okay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
