/*
 * Shows the pause-trip prompt that appears when a waypoint is reached, plus an optional QR-code
 * prompt for that waypoint's shop. The pause prompt records its choice in the "Roto" preferences
 * and in Singleton.isPauseMode. On yes, it also stores the route id and, when a waypoint is
 * present, the shop values in SettingsUtils. If the waypoint has a promo it shows the QR dialog,
 * which fires the trigger itself; otherwise yes fires the trigger directly. Both buttons then
 * dismiss every dialog listed in Singleton.dialogs. The QR dialog is never added to that list, so
 * it stays open after the pause prompt closes.
 */
package io.ruto.highwaypoint.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.activities.ScanQrCode;
import io.ruto.highwaypoint.utils.CommonTrigger;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;

public class StopNavigationPopup {

    public static final String TAG = "StopNavigationPopup";
    public Dialog stopDialog;
    public WayPointsModel wayPoint = null;
    public Context context;
    public CommonTrigger commonTrigger;
    /**
     * wayPoint may be null for the pause prompt, which then shows a generic label, but
     * showQRCodeDialog reads wayPoint.name and needs it set.
     */
    public StopNavigationPopup(WayPointsModel wayPoint, Context context, CommonTrigger commonTrigger) {
        this.context = context;
        this.commonTrigger = commonTrigger;
        this.wayPoint = wayPoint;
    }

    /**
     * Dismisses every shared dialog that is still showing but leaves them in the list; the list is
     * emptied elsewhere, for example when a saved trip is started.
     */
    public void closeDialogs(){
        for (Dialog d : Singleton.getInstance().dialogs) {
            if (d.isShowing()) {
                d.dismiss();
            }
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so it only closes through one of
     * its two buttons. Scanning opens ScanQrCode with the shop name and category id; "later"
     * undoes the pause that the yes button stored.
     */
    public void showQRCodeDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.qrcode_dialog);

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.titleplaceName);
        dialogTitle.setText(wayPoint.name);

        Button saveTrip = (Button) dialog.findViewById(R.id.qrCodeBtn);
        Button cancelTrip = (Button) dialog.findViewById(R.id.qrCodeLater);

        saveTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

                Intent qrcodeNotification = new Intent(context, ScanQrCode.class);
                qrcodeNotification.putExtra("rateshop",wayPoint.name);
                qrcodeNotification.putExtra("categoryid",wayPoint.category_id);
                context.startActivity(qrcodeNotification);
            }
        });

        cancelTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                // Reverts both copies of the pause flag, on disk and in the singleton, so they
                // stay in agreement.
                SharedPreferences sharedPreferences = context.getSharedPreferences("Roto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isPauseTrip",false);
                editor.commit();
                Singleton.getInstance().isPauseMode = false;
                }
        });

        // The trigger fires with true before the dialog is visible, whichever button is pressed
        // later.
        commonTrigger.setTrigger(true);
        dialog.show();
    }

    public void showStopNavigationDialog(){
        stopDialog = new Dialog(context);
        stopDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stopDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        stopDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back cancels the prompt without running either button handler, so no pause state or
        // trigger changes in that case.
        stopDialog.setCancelable(true);
        stopDialog.setCanceledOnTouchOutside(false);
        stopDialog.setContentView(R.layout.view_navigation_pause_trip_message);

        String name = "RestPoint";
        if (wayPoint != null)
            name = wayPoint.name;
        TextView header = (TextView) stopDialog.findViewById(R.id.textView_message_header);
        header.setText("Reached " + name + ". Pause Trip ?");

        Button yes = (Button) stopDialog.findViewById(R.id.button_yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("Roto", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("isPauseTrip",true);
                    // The route id is saved together with the pause flag, so a paused trip can be
                    // matched to its route.
                    editor.putString("PauseTripId",Singleton.getInstance().routeId);
                    editor.commit();
                    Singleton.getInstance().isPauseMode = true;

                    // wayPoint may be null; then no shop values are stored and the trigger
                    // fires as if there were no promo.
                    String urlPromo  = wayPoint != null ? wayPoint.promo : null;
                    if (wayPoint != null) {
                        String shopNameNoti = wayPoint.name;
                        String IdNoti = String.valueOf(wayPoint.id);
                        SettingsUtils.init(context);
                        SettingsUtils.getInstance().putValue("shopName", shopNameNoti);
                        SettingsUtils.getInstance().putValue("categoryId", wayPoint.category_id);
                        SettingsUtils.getInstance().putValue("shopId", IdNoti);
                    }

                    // Without a promo URL the trigger fires here; with a promo the QR code
                    // dialog is shown, and it fires the trigger itself.
                    if (urlPromo == null || urlPromo.isEmpty()) {
                        commonTrigger.setTrigger(true);
                    } else {
                        showQRCodeDialog();
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    closeDialogs();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        Button no = (Button) stopDialog.findViewById(R.id.button_no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // A no answer clears the pause flag in memory and on disk and drops
                    // mReumeWayPoint.
                    Singleton.getInstance().isPauseMode = false;
                    SharedPreferences sharedPreferences = context.getSharedPreferences("Roto", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("isPauseTrip", false);
                    editor.commit();

                    Singleton.getInstance().mReumeWayPoint = null;
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Placed outside the try so the false trigger fires even when writing preferences
                // throws.
                commonTrigger.setTrigger(false);
                try {
                    closeDialogs();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        // Registering the prompt here is what lets closeDialogs dismiss it from either button
        // handler.
        Singleton.getInstance().dialogs.add(stopDialog);

        stopDialog.show();
    }
}
