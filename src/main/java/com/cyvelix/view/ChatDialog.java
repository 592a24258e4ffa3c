/*
 * A Dialog built in code as a column: title, message, then a row of two equal-width buttons. Every
 * part starts hidden. setTitle, setMessage, setLeftButton and setRightButton each fill one part
 * and make it visible, so only what the caller sets appears; all return this for chaining before
 * show(). A button with a listener passes the dialog to it and leaves closing to the listener.
 */
package com.cyvelix.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A message dialog with a title, a message and one or two buttons (left, right). */
public class ChatDialog extends Dialog {

    /**
     * The dialog is passed in so the listener can dismiss it.
     */
    public interface onClickListener {
        void onClick(ChatDialog dialog);
    }

    private final TextView tvTitle;
    private final TextView tvMessage;
    private final TextView btnLeft;
    private final TextView btnRight;

    public ChatDialog(Context context) {
        super(context);
        // Must come before setContentView, since window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // The bottom padding is half the rest: 16 dp on top and sides, 8 dp below the buttons.
        root.setPadding(padding, padding, padding, padding / 2);
        tvTitle = new TextView(context);
        tvTitle.setTextSize(18);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setVisibility(View.GONE);
        root.addView(tvTitle);
        tvMessage = new TextView(context);
        tvMessage.setTextSize(16);
        tvMessage.setTextColor(Color.DKGRAY);
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setPadding(0, padding, 0, padding);
        tvMessage.setVisibility(View.GONE);
        root.addView(tvMessage);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        btnLeft = createButton(context, padding);
        btnRight = createButton(context, padding);
        // Width 0 with weight 1 splits the row evenly. When one button stays GONE, the other takes
        // the whole width.
        buttons.addView(btnLeft, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(btnRight, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    private TextView createButton(Context context, int padding) {
        TextView button = new TextView(context);
        button.setTextSize(16);
        button.setTextColor(Color.parseColor("#037BFF"));
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, padding / 2, 0, padding / 2);
        // Stays hidden until bound, so a dialog given one button shows one.
        button.setVisibility(View.GONE);
        return button;
    }

    public ChatDialog setTitle(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public ChatDialog setMessage(String message) {
        tvMessage.setText(message);
        tvMessage.setVisibility(View.VISIBLE);
        return this;
    }

    /** A null listener makes the button just close the dialog. */
    public ChatDialog setLeftButton(String text, onClickListener listener) {
        bindButton(btnLeft, text, listener);
        return this;
    }

    public ChatDialog setRightButton(String text, onClickListener listener) {
        bindButton(btnRight, text, listener);
        return this;
    }

    /**
     * Binding again replaces both the text and the listener.
     */
    private void bindButton(TextView button, String text, final onClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener the dialog stays open unless the listener dismisses it.
                if (listener != null) {
                    listener.onClick(ChatDialog.this);
                } else {
                    dismiss();
                }
            }
        });
    }
}
