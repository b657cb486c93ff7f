/*
 * Shows a centred accident-prone-zone alert that Back and outside taps cannot close, built from
 * the toll_alert layout. Showing it registers the dialog in the singleton's AlertDialogs and
 * removes its AlertDataModel from mAlertSettingsArray. Only tapping the dismiss text adds the
 * model to mVisitedAlertSettingsArray.
 */
package io.ruto.highwaypoint.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import io.ruto.highwaypoint.Model.AlertDataModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.utils.Singleton;

public class AccidentZoneAlert
{
    public Context context;
    public AlertDataModel alertDataModel;

    public AccidentZoneAlert(Context context,AlertDataModel alertDataModel)
    {
        this.context = context;
        this.alertDataModel = alertDataModel;
    }

    public void showDialog(int remainingDistance)
    {
        // Subtracts 100 and then does whole-number division by 1000, truncating toward zero: 2650
        // gives 2, and 1099 gives 0.
        int km = (remainingDistance - 100) /1000;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER_VERTICAL;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.toll_alert);
        TextView ok = (TextView)dialog.findViewById(R.id.toll_dismiss);
        TextView text = (TextView)dialog.findViewById(R.id.textView20);
        text.setText("Accident Prone Zone "+km+" Km Ahead. Drive Carefully");

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // The visited list is updated only here, on the tap, and not when the dialog
                // appears.
                Singleton.getInstance().mVisitedAlertSettingsArray.add(alertDataModel);
                dialog.dismiss();
            }
        });
        Singleton.getInstance().AlertDialogs.add(dialog);
        dialog.show();
        // The model leaves the pending list as soon as the dialog is shown, before any tap.
        Singleton.getInstance().mAlertSettingsArray.remove(alertDataModel);
    }
}
