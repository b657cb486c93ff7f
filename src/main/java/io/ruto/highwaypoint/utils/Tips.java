/*
 * Shows onboarding tips as borderless, non-cancelable dialogs and chains them into walkthroughs,
 * one tip at a time. Callers get the shared instance from getInstance and call showTips with one
 * of the int constants; each constant picks a layout, a gravity and click handlers. A skip or OK
 * view dismisses the current dialog, while a next view dismisses it and calls showTips again with
 * the following constant, so the sequence lives in the click handlers rather than in any list. The
 * only shared state is mDialog, the dialog the instance currently owns, which each call replaces
 * and a dismiss listener clears.
 */
package io.ruto.highwaypoint.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.activities.NavigationMap;

public class Tips {
    public static final String TAG = "Tips";
    /**
     * Ids passed as the tips argument of showTips; following the next views gives the chains 1 to
     * 2 to 5, 3 to 4 to 5, 6 to 7 to 8 to 13 to 10 to 9, and 12 to 9, while 11 stands alone and 5
     * and 9 end their chains.
     */
    public static final int PLAN_DRIVE = 1;
    public static final int AROUND_YOU = 2;

    public static final int TAB_PLAN_DRIVE = 3;
    public static final int TAB_AROUND_YOU = 4;
    public static final int TAB_PROFILE = 5;

    public static final int NAVI_TIPS = 6;
    public static final int NAVI_TIPS_MARKER = 7;
    public static final int TOOGLE = 8;
    public static final int SIDEBAR = 9;
    public static final int NAVI_TIPS_PULLSCREEN = 10;
    public static final int NAVI_TIPS_SHOW_RESTPOINT = 11;
    public static final int TOOGLE_SIDEBAR = 12;
    public static final int NAVI_TIPS_WAYPOINT = 13;
    /**
     * Filled lazily by getInstance; it is public and static, so every caller that goes through it
     * shares one mDialog.
     */
    public static Tips tips;
    /**
     * The dialog built by the latest showTips call, or null once that dialog has been dismissed;
     * click handlers read this field when they fire, not the dialog they were created with.
     */
    public Dialog mDialog;

    /**
     * Creates the instance on the first call and returns that same object afterwards; the reuse
     * message is logged on every call, the first included.
     */
    public static Tips getInstance() {
        if(tips == null){
            tips = new Tips();
            LogUtil.d(TAG, "Tips Instance create");
        }
        LogUtil.d(TAG, "Tips getInstance reuse");
        return tips;
    }

    /**
     * Builds and shows the dialog for one tip id, first dismissing any tip still on screen so at
     * most one is visible through this instance.
     */
    public void showTips(final Context context, final int tips){
        // A NavigationMap that is finishing gets no dialog at all; any other context, or a
        // NavigationMap that is not finishing, goes on.
        if(context != null && context instanceof NavigationMap){
            if(((NavigationMap)context).isFinishing())return;
        }
        // Dismissing before replacing keeps the previous dialog from staying on screen once the
        // field no longer refers to it.
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
        mDialog = new Dialog(context);
        // Final copy of this dialog for the listener, because the field will point at a newer
        // dialog once a chained tip is shown.
        final Dialog shown = mDialog;
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Clears the field only if it still holds this dialog: in a chain the click
                // handler dismisses and immediately calls showTips, so by the time this listener
                // runs mDialog may already be the next tip and must not be wiped.
                if (mDialog == shown) mDialog = null;
            }
        });
        // Must come before setContentView in the switch, as Android rejects window feature
        // requests once content has been added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Each case below writes its gravity into this attributes object to place the tip, for
        // example TOP for the plan-drive card and BOTTOM | END for the profile tab.
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        // Color.alpha(99) returns the top byte of 99, which is 0, so the window background becomes
        // color 0, fully transparent, and only the layout itself is drawn.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.alpha(99)));
        // Back and outside taps are both off by default, so the user leaves a tip through its own
        // views; TAB_PROFILE, NAVI_TIPS_WAYPOINT and NAVI_TIPS_SHOW_RESTPOINT turn outside taps
        // back on.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        LogUtil.d(TAG, "TIPS: showTips");
        switch (tips) {
            case PLAN_DRIVE:
                LogUtil.d(TAG, "TIPS: PLAN_DRIVE");
                params.gravity = Gravity.TOP;
                mDialog.setContentView(R.layout.layout);
                // Skip ends the plan-drive chain without showing the next tip.
                TextView tip3 = (TextView) mDialog.findViewById(R.id.skiptips);
                tip3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        }
                );
                RelativeLayout rel = (RelativeLayout) mDialog.findViewById(R.id.tipsdrivenow);
                rel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                                // 2 is AROUND_YOU, the next step of this chain.
                                showTips(context, 2);
                            }
                        }
                );
                break;
            case AROUND_YOU:
                LogUtil.d(TAG, "TIPS: AROUND_YOU");
                params.gravity = Gravity.TOP;
                mDialog.setContentView(R.layout.layout_around);
                TextView tip4 = (TextView) mDialog.findViewById(R.id.skiptips);
                tip4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        }
                );
                RelativeLayout rel2 = (RelativeLayout) mDialog.findViewById(R.id.tipsaroundyou);
                rel2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                                // 5 is TAB_PROFILE, so this chain jumps past the two other tab
                                // tips.
                                showTips(context, 5);
                            }
                        }
                );
                break;
            case TAB_PLAN_DRIVE:
                LogUtil.d(TAG, "TIPS: SMALL_PLAN_DRIVE");
                params.gravity = Gravity.BOTTOM | Gravity.START;
                mDialog.setContentView(R.layout.tips_tab_drivenow);
                // Tab tips have no skip view; tapping the tip itself advances, here to 4,
                // TAB_AROUND_YOU.
                TextView tip5 = (TextView) mDialog.findViewById(R.id.tips_id);
                tip5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                                showTips(context, 4);
                            }
                        }
                );
                break;
            case TAB_AROUND_YOU:
                LogUtil.d(TAG, "TIPS: SMALL_AROUND_YOU");
                params.gravity = Gravity.BOTTOM;
                mDialog.setContentView(R.layout.tips_tab_aroundyou);
                TextView tip6 = (TextView) mDialog.findViewById(R.id.tips_id);
                tip6.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                                // 5 is TAB_PROFILE, the last tab tip.
                                showTips(context, 5);
                            }
                        }
                );
                break;
            case TAB_PROFILE:
                LogUtil.d(TAG, "TIPS: SMALL_PROFILE");
                params.gravity = Gravity.BOTTOM | Gravity.END;
                mDialog.setContentView(R.layout.tips_tab_profile);
                // Last tip of the tab chains, so it can also be closed by tapping outside.
                mDialog.setCanceledOnTouchOutside(true);
                TextView close = (TextView) mDialog.findViewById(R.id.textOk);
                close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        }
                );
                break;

            case NAVI_TIPS:
                LogUtil.d(TAG, "TIPS: NAVI_TIPS");
                params.gravity = Gravity.RIGHT;
                mDialog.setContentView(R.layout.tips_nav_intoduction);
                TextView tip = (TextView) mDialog.findViewById(R.id.skiptips);
                tip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        }
                );
                LinearLayout more = (LinearLayout) mDialog.findViewById(R.id.tipsnav1);
                more.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                                // 7 is NAVI_TIPS_MARKER, the second navigation tip.
                                showTips(context, 7);
                            }
                        }
                );
                break;
            case NAVI_TIPS_MARKER:
                LogUtil.d(TAG, "TIPS: NAVI_TIPSMARKER");
                params.gravity = Gravity.CENTER_HORIZONTAL;
                mDialog.setContentView(R.layout.tips_nav_marker);
                LinearLayout marker = (LinearLayout) mDialog.findViewById(R.id.tipsmarker);
                TextView tip1 = (TextView) mDialog.findViewById(R.id.skiptips);
                tip1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        }
                );
                marker.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                                // 8 is TOOGLE.
                                showTips(context, 8);
                            }
                        }
                );
                break;

            case TOOGLE:
                // Logs the same text as the marker case, as do SIDEBAR and TOOGLE_SIDEBAR, so
                // these log lines alone do not tell the four tips apart.
                LogUtil.d(TAG, "TIPS: NAVI_TIPSMARKER");
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                mDialog.setContentView(R.layout.tips_toggle);
                TextView toggle = (TextView) mDialog.findViewById(R.id.skiptips);
                toggle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        }
                );
                LinearLayout poi = (LinearLayout) mDialog.findViewById(R.id.tipstoggle);
                poi.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                                // 13 is NAVI_TIPS_WAYPOINT, so the navigation chain continues
                                // there rather than going to the sidebar.
                                showTips(context, 13);
                            }
                        }
                );
                break;

            case SIDEBAR:
                LogUtil.d(TAG, "TIPS: NAVI_TIPSMARKER");
                params.gravity = Gravity.RIGHT;
                mDialog.setContentView(R.layout.tips_sidebar);
                LinearLayout sidebar = (LinearLayout) mDialog.findViewById(R.id.tipssidebar);
                // The sidebar tip has only this one view and ends every chain that reaches it.
                sidebar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        }
                );
                break;

            case NAVI_TIPS_PULLSCREEN:
                LogUtil.d(TAG, "TIPS: NAVI_TIPSPULL");
                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                mDialog.setContentView(R.layout.tips_nav_pullscreen);
                TextView pull = (TextView) mDialog.findViewById(R.id.skiptips);
                pull.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        }
                );
                LinearLayout buttton = (LinearLayout) mDialog.findViewById(R.id.tipsbutton);
                buttton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                                // 9 is SIDEBAR, the final navigation tip.
                                showTips(context, 9);
                            }
                        }
                );
                break;

            case NAVI_TIPS_WAYPOINT:
                LogUtil.d(TAG, "TIPS: NAVI_TIPS_WAYPOINT");
                params.gravity = Gravity.TOP | Gravity.END;
                mDialog.setContentView(R.layout.tips_waypoint);
                mDialog.setCanceledOnTouchOutside(true);
                TextView waypoint = (TextView) mDialog.findViewById(R.id.textOk);
                waypoint.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                                // Continues to the pull-screen tip, which in turn leads to
                                // SIDEBAR.
                                showTips(context, NAVI_TIPS_PULLSCREEN);
                            }
                        }
                );
                break;

            case NAVI_TIPS_SHOW_RESTPOINT:
                LogUtil.d(TAG, "TIPS: NAVI_TIPSPULLREST");
                params.gravity = Gravity.END | Gravity.TOP;
                mDialog.setContentView(R.layout.tips_sidebar_restpoint);
                mDialog.setCanceledOnTouchOutside(true);
                TextView pullrest = (TextView) mDialog.findViewById(R.id.textOk);
                // No follow-up tip: this one is shown on its own.
                pullrest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        }
                );
                break;

            // Same layout and gravity as TOOGLE, but its next view goes straight to 9, SIDEBAR,
            // instead of through the waypoint and pull-screen tips.
            case TOOGLE_SIDEBAR:
                LogUtil.d(TAG, "TIPS: NAVI_TIPSMARKER");
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                mDialog.setContentView(R.layout.tips_toggle);
                TextView toggleSkip = (TextView) mDialog.findViewById(R.id.skiptips);
                toggleSkip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        }
                );
                LinearLayout toggleNext = (LinearLayout) mDialog.findViewById(R.id.tipstoggle);
                toggleNext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                                showTips(context, 9);
                            }
                        }
                );
                break;
            // Unknown ids still reach show below, giving an untitled, transparent dialog with no
            // content view.
            default:
                break;
        }
        // Runs only after the content and listeners are attached; the early return for a finishing
        // NavigationMap is the only path that skips it.
        mDialog.show();
    }
}
