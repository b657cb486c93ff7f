/*
 * Shows a fixed toll-booth alert with the distance ahead and the single- and round-trip charges
 * from an AlertDataModel. Tapping its dismiss text sends a toll-update request with the user and
 * toll ids, then closes the dialog. Once shown, the dialog is registered in Singleton.AlertDialogs
 * and the alert data is removed from Singleton.mAlertSettingsArray.
 */
package io.ruto.highwaypoint.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import io.ruto.highwaypoint.Model.AlertDataModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;

public class TollPlazaAlert {

    public Context context;
    public AlertDataModel alertData;

    public TollPlazaAlert(final Context context, final AlertDataModel data) {
        this.context = context;
        alertData = data;
    }

    public AlertDataModel getAlertDataModel() {
        return alertData;
    }

    public void showDialog(final int alertDistance) {
        // Integer arithmetic subtracts 100 and truncates to whole kilometres, so 2600 gives 2 and
        // anything under 1100 gives 0.
        int distance = (alertDistance - 100) / 1000;
        // The user id and toll id are read once here and captured by the click listener below.
        final String userId = SettingsUtils.getInstance().getValue("id", "");
        final int tollId    = alertData.id;

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER_VERTICAL;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither back nor an outside touch closes it; the only way out is the dismiss text, which
        // also sends the update.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.toll_dialog);

        TextView open = (TextView) dialog.findViewById(R.id.toll_dismiss);
        TextView name = (TextView) dialog.findViewById(R.id.textView19);
        TextView sTC = (TextView) dialog.findViewById(R.id.textView20);
        TextView rTC = (TextView) dialog.findViewById(R.id.textView21);

        name.setText("Toll Booth " + distance + " Km Ahead");

        String s = "Single Trip Charge Rs." + alertData.SingleTripAmount;
        sTC.setText(s);

        String r = "Round Trip Charge Rs." + alertData.RoundTripAmount;
        rTC.setText(r);

        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("user_id", userId);
                params.putInt("toll_id", tollId);

                RutoNetworkController controller = new RutoNetworkController(context);
                // The context is cast to RutoControllerListener when tapped, so the context given
                // to the constructor must implement that interface or the click throws
                // ClassCastException.
                controller.request(RutoNetworkController.API_TOLL_UPDATE, (RutoControllerListener) context, params,false);

                dialog.dismiss();
            }
        });

        Singleton.getInstance().AlertDialogs.add(dialog);

        dialog.show();

        // Removal happens after show, using the same AlertDataModel instance that the constructor
        // received.
        Singleton.getInstance().mAlertSettingsArray.remove(alertData);
    }

}
