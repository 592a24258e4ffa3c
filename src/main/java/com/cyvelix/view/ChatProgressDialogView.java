/*
 * A loading dialog built in code: a white horizontal row holding an indeterminate spinner and a
 * text line that setText can change while it is shown. Touches outside do not close it; the back
 * key still can, since only setCanceledOnTouchOutside(false) is set.
 */
package com.cyvelix.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The loading dialog of the SDK screens: a spinner and a line of text. */
public class ChatProgressDialogView extends Dialog {

    private final TextView tvText;

    public ChatProgressDialogView(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // 16 dp in pixels, used around the row and between the spinner and the text.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        root.addView(new ProgressBar(activity));
        tvText = new TextView(activity);
        tvText.setTextSize(16);
        tvText.setTextColor(Color.DKGRAY);
        // Left padding only, which separates the text from the spinner.
        tvText.setPadding(padding, 0, 0, 0);
        root.addView(tvText);
        setContentView(root);
    }

    public void setText(String text) {
        tvText.setText(text);
    }
}
