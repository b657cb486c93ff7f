/*
 * Shows push notifications as rows of a RecyclerView and turns a tap on a row into navigation.
 * onCreateViewHolder inflates the row layout with the inflater obtained in the constructor.
 * ViewHolder looks up the row's views once, and onBindViewHolder fills them from the model at that
 * position. A tap clears the item's push-click flag, both in the model and through DBHandler by
 * the item's id. It then opens either a web view for the item's URL or the fuel rate list,
 * depending on the item's fuel value.
 */
package io.ruto.highwaypoint.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.ruto.highwaypoint.Model.PushNotificationModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.activities.DisplayPushNotification;
import io.ruto.highwaypoint.activities.FuelRateList;
import io.ruto.highwaypoint.utils.DBHandler;

import java.util.ArrayList;

public class PushNotificationAdapter extends RecyclerView.Adapter<PushNotificationAdapter.ViewHolder> {

    public Context mContext;
    /**
     * Held by reference, not copied; its size is the row count, and every bind and click reads it
     * by position.
     */
    public ArrayList<PushNotificationModel> notifications;
    public LayoutInflater inflater;
    /**
     * Overwritten by each row's click handler just before it decides where to navigate, so all
     * rows share this one field.
     */
    public String url;
    public DBHandler dbHandler;

    public PushNotificationAdapter(Context mContext, ArrayList<PushNotificationModel> notifications) {
        this.notifications = notifications;
        this.mContext = mContext;
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dbHandler = new DBHandler(this.mContext);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title, message, dateReceived, dateExpires;
        public LinearLayout notificationRow;
        public ImageView transitionLed;

        public ViewHolder(View itemView){
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
            this.message = itemView.findViewById(R.id.message);
            this.dateReceived = itemView.findViewById(R.id.date_received);
            this.dateExpires = itemView.findViewById(R.id.date_expires);
            this.notificationRow = itemView.findViewById(R.id.notification_row);
            this.transitionLed = itemView.findViewById(R.id.transition_led);
        }
    }

    @Override
    public int getItemCount() {

        return notifications.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.title.setText(notifications.get(position).getTitle());
        holder.message.setText(notifications.get(position).getMessage());
        holder.dateReceived.setText(notifications.get(position).getDate_received());
        holder.dateExpires.setText("expires on: " + notifications.get(position).getDate_expiry());
        // Reset to GONE before the check because a recycled holder may still show the indicator
        // from the row it was previously bound to.
        holder.transitionLed.setVisibility(View.GONE);
        if(notifications.get(position).getPushClick())
            holder.transitionLed.setVisibility(View.VISIBLE);

        holder.notificationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View view) {
                // Routing: a fuel value of "0" with a non-null URL opens DisplayPushNotification
                // with the URL under the "url" extra. A value of "1" opens FuelRateList, and any
                // other value only clears the flag.
                url = notifications.get(position).getUrl();
                boolean pushClick = notifications.get(position).getPushClick();
                String activity = notifications.get(position).getFuel();

                // The flag is cleared in the in-memory model and recorded through DBHandler by id,
                // so a later bind of this row shows no indicator.
                if(pushClick){
                    notifications.get(position).setPushClick(false);
                    dbHandler.updatePushClick(notifications.get(position).getId());
                }
                if(url != null && activity.equals("0")){
                    Intent pushWebView = new Intent(mContext, DisplayPushNotification.class);
                    pushWebView.putExtra("url", url);
                    mContext.startActivity(pushWebView);
                }else if(activity.equals("1")){
                    Intent displayFuel = new Intent(mContext, FuelRateList.class);
                    mContext.startActivity(displayFuel);
                }
            }
        });
    }

    @Override
    public PushNotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are resolved against it.
        View v1 = inflater.inflate(R.layout.row_push_notification,parent,false);
        PushNotificationAdapter.ViewHolder vh1 = new PushNotificationAdapter.ViewHolder(v1);
        return vh1;
    }
}
