/*
 * Shows the resume-trip sheet on its own: a bottom dialog that Back and outside taps cannot close.
 * Its close icon dismisses it and clears the resume waypoint, the resume-alert flag, the
 * isPauseTrip preference in "Roto" and the in-memory pause mode. Unlike PopUpResumeDrive, it opens
 * no rating step.
 */
package io.ruto.highwaypoint.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;

public class PopUpResumeDriveTrue
{
    public Context context;

    // JSON Node names
    public static final String TAG_STATUS = "status";
    public static final String TAG_MSG = "msg";

    public PopUpResumeDriveTrue(Context context)
    {
        this.context = context;

        SettingsUtils.init(context);
    }

    public void showResumeDriveDialog()
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.view_navigation_resume_trip);

        ImageView close_resume_trip = (ImageView)dialog.findViewById(R.id.imageView23);

        close_resume_trip.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
                // The resume waypoint and the alert flag are reset together, so the two singleton
                // values stay in step.
                Singleton.getInstance().mReumeWayPoint = null;
                Singleton.getInstance().IsShowResumeDriveAlert = false;
                // The preference write is committed synchronously before isPauseMode is cleared,
                // in the same order PopUpResumeDrive uses.
                SharedPreferences mPrefs = context.getSharedPreferences("Roto", Context.MODE_PRIVATE);
                SharedPreferences.Editor PauseEditor = mPrefs.edit();
                PauseEditor.putBoolean("isPauseTrip", false);
                PauseEditor.commit();
                Singleton.getInstance().isPauseMode = false;
            }
        });
        dialog.show();
    }
}
