/*
 * Asks for confirmation in a centred popup that Back and outside taps cannot close. Tapping Yes
 * dismisses both the popup and the DialogInterface passed to the constructor, then blanks the
 * stored shopName, categoryId and shopId settings.
 */
package io.ruto.highwaypoint.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.utils.SettingsUtils;

public class DestinationPopUp
{
    public Context context;
    /**
     * Caller-owned dialog that is closed together with this popup when Yes is tapped.
     */
    public DialogInterface dialog;

    public DestinationPopUp(Context context, DialogInterface dialog)
    {
        this.context = context;
        this.dialog = dialog;
    }

    public void showDestinationDialog()
    {
        final Dialog mdialog = new Dialog(context);
        mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mdialog.getWindow().getAttributes().gravity = Gravity.CENTER_VERTICAL;
        mdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside taps are both disabled, so the Yes handler is the dismissal path set up
        // here.
        mdialog.setCancelable(false);
        mdialog.setCanceledOnTouchOutside(false);
        mdialog.setContentView(R.layout.view_navigation_destination);

        Button btnYes = (Button)mdialog.findViewById(R.id.button_yes);

        btnYes.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
                mdialog.dismiss();
                // init runs with this context before getInstance is used; the three keys are
                // overwritten with empty strings, not removed.
                SettingsUtils.init(context);
                SettingsUtils.getInstance().putValue("shopName", "");
                SettingsUtils.getInstance().putValue("categoryId", "");
                SettingsUtils.getInstance().putValue("shopId", "");
            }
        });
        mdialog.show();
    }
}
