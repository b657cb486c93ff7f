/*
 * Shows short toast messages chosen by int id through one shared Toast, and holds app-wide feature
 * flags.
 */
package io.ruto.highwaypoint.utils;

import android.content.Context;
import android.widget.Toast;

public class Util {
    public final static String CHAR_SET_UTF8 = "UTF-8";

    /**
     * Created once on first use with the first caller's context and reused afterwards, so each
     * call only swaps its text before showing it again.
     */
    public static Toast mToast = null;

    /**
     * An id without a case leaves the previous message in place, or the empty text on the very
     * first call, and still shows the toast.
     */
    public static void showToast(Context context, int id) {
        if (mToast == null) {
            mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
        switch (id) {
            case TOAST_REST_POINT_ADDED:
                mToast.setText("Rest Point saved");
                break;
            case TOAST_REST_POINT_REMOVED:
                mToast.setText("Rest Point removed");
                break;

            case ALERT_DISTANCE_TOAST:
                mToast.setText("Alert Distance cant be set to 0");
                break;

            case FEEDBACK_EMPTY_TOAST:
                mToast.setText("Please enter your feedback! \n Click outside to dismiss");
                break;

            case OFFER_TOAST:
                mToast.setText("We don't have offers available for this region currently. We will update soon");
                break;

            case WEBVIEW_ERROR_TOAST:
                mToast.setText("Error fetching details. Please try again");
                break;

            default:
                break;
        }

        mToast.show();

    }

    public static final boolean DEBUG = false;
    public static final boolean TIPSENABLE = true;
    public static final boolean EDIT_ENABLE = true;


    /**
     * Ids accepted by showToast; they share no meaning with the Tips constants of the same values.
     */
    public static final int TOAST_REST_POINT_ADDED = 11;
    public static final int TOAST_REST_POINT_REMOVED = 12;
    public static final int ALERT_DISTANCE_TOAST = 13;
    public static final int FEEDBACK_EMPTY_TOAST = 14;
    public static final int OFFER_TOAST = 15;
    public static final int WEBVIEW_ERROR_TOAST = 16;
}
