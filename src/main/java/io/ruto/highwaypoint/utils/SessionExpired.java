/*
 * Shows one non-cancelable session-expired alert and, on OK, wipes stored login data and restarts
 * at LoginActivity in a fresh task. The static SettingsUtils.IS_SESSION flag keeps a second alert
 * from opening while one is pending. It is set right after show and cleared when OK is pressed.
 */
package io.ruto.highwaypoint.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import io.ruto.highwaypoint.login.LoginActivity;

public class SessionExpired {

    public void showSessionDialog(String msg, final Activity mActivity)
    {

        boolean isSession=SettingsUtils.IS_SESSION;
        // Skipped for a null, finishing or destroyed Activity, where showing a dialog would fail,
        // and skipped while an earlier alert is still waiting for OK; a null message falls back to
        // the default text.
        if(mActivity!=null && !isSession && !mActivity.isFinishing() && !mActivity.isDestroyed() ) {
            if (msg == null)
                msg = "Session Expired! Please login again.";

            AlertDialog.Builder alertDialogBuilder= new AlertDialog.Builder(mActivity);
            alertDialogBuilder.setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {

                                SettingsUtils.IS_SESSION = false;

                            // On commit the Editor applies clear() before any puts, so the Roto
                            // file ends up holding only Id set to 0.
                            SharedPreferences preferences = mActivity.getSharedPreferences("Roto", 0);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("Id", "0");
                            editor.clear();
                            editor.commit();

                            // Drops the cached singleton and all SettingsUtils values, then marks
                            // the user as logged out so later reads see no session.
                            Singleton.instance = null;
                            SettingsUtils.getInstance().clear();
                            SettingsUtils.getInstance().putValue("key_logged_in","false");

                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            // Together these flags remove every Activity in the task, so Back
                            // cannot return to logged-in screens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mActivity.startActivity(intent);
                            }
                    });
            final AlertDialog alertDialog1 = alertDialogBuilder.create();
            alertDialog1.show();
            SettingsUtils.IS_SESSION=true;
        }
    }
}
