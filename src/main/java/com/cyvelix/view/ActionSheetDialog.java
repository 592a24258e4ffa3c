/*
 * Builds a bottom sheet dialog in code. builder() creates the Dialog, an empty item column and a
 * fixed cancel row, and addSheetItem appends tappable rows to that column. Calls must follow that
 * order, because setCancelable, setCanceledOnTouchOutside, addSheetItem and show all use the
 * dialog and column that builder() creates. The window is made transparent, pinned to the bottom
 * and stretched to full width so the rows read as a sheet.
 */
package com.cyvelix.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A sheet of choices sliding from the bottom, with a cancel row; built with builder()/addSheetItem()/show(). */
public class ActionSheetDialog {

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public enum SheetItemColor {
        /**
         * Hex colors, parsed with Color.parseColor when a row is built.
         */
        Blue("#037BFF"), Red("#FD4A2E");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }

        public String getColor() {
            return color;
        }
    }

    private final Activity activity;
    private Dialog dialog;
    private LinearLayout itemLayout;
    /**
     * Counts the rows added so far and gives each one its number.
     */
    private int itemCount;

    public ActionSheetDialog(Activity activity) {
        this.activity = activity;
    }

    public ActionSheetDialog builder() {
        // Sizes below are dp converted to pixels; at density 3, 48 dp becomes 144 px and the 8 dp
        // gap 24 px.
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // The gray root shows through the gaps between the white rows and above the cancel row,
        // which draws the dividers.
        root.setBackgroundColor(Color.parseColor("#EEEEEE"));
        itemLayout = new LinearLayout(activity);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(itemLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView cancel = createRow("取消", "#333333", density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * density));
        params.topMargin = (int) (8 * density);
        root.addView(cancel, params);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; no listener hears of it.
                dialog.dismiss();
            }
        });
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // Clearing the default window background removes the dialog frame, so the sheet spans
            // the width.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        // Only valid after builder(); before that, dialog is null.
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /** Adds a row; which passed to the listener is the 1-based row number. */
    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        float density = activity.getResources().getDisplayMetrics().density;
        // Pre-increment numbers the first row 1 and the second 2. The final copy is what the click
        // listener captures.
        final int which = ++itemCount;
        // A null color falls back to blue.
        TextView row = createRow(text, (color == null ? SheetItemColor.Blue : color).getColor(), density);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the listener runs, so the sheet closes even if the listener
                // throws.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * density));
        // One pixel, not dp, of the gray background between rows, forming a divider.
        params.bottomMargin = 1;
        itemLayout.addView(row, params);
        return this;
    }

    public void show() {
        dialog.show();
    }

    private TextView createRow(String text, String color, float density) {
        TextView row = new TextView(activity);
        row.setText(text);
        row.setTextSize(18);
        row.setTextColor(Color.parseColor(color));
        row.setGravity(Gravity.CENTER);
        row.setBackgroundColor(Color.WHITE);
        // Keeps the row at least 48 dp tall, matching its LayoutParams height.
        row.setMinHeight((int) (48 * density));
        return row;
    }
}
