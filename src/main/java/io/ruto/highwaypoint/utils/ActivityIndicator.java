/*
 * A title-less dialog built in code, without a layout file. It holds a horizontal row with an
 * indeterminate spinner followed by the caption.
 */
package io.ruto.highwaypoint.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a spinner with a caption set through setLoadingText.
 */
public class ActivityIndicator extends Dialog {

    public TextView mLoadingText;

    public ActivityIndicator(Context context) {
        super(context);
        // Must come before setContentView below; Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 16 dp in pixels, for example 32 px at density 2.0. It pads the row and the gap before
        // the text.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        layout.addView(new ProgressBar(context));
        mLoadingText = new TextView(context);
        mLoadingText.setPadding(padding, 0, 0, 0);
        layout.addView(mLoadingText);

        setContentView(layout);
    }

    public void setLoadingText(String text) {
        mLoadingText.setText(text);
    }
}
