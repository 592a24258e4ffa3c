/*
 * Dialog with a title, a message and up to two bottom buttons that base layouts and subclasses
 * share. Every setContentView call goes through bindViews, which looks up the title, message,
 * buttons, button row and divider by fixed ids in the new content, so a subclass with its own
 * layout gets the same behaviour if it keeps those ids. The first button reports BUTTON_NEGATIVE
 * and the second BUTTON_POSITIVE; each click calls its listener and then dismisses. addFirstButton
 * and addSecondButton also show the divider only when both buttons are visible, while the bottom
 * variants leave it untouched.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

/**
 * iOS风格的提示框：标题、内容和最多两个按钮
 */
public class IOSDialog extends Dialog {

    private View dialogView;
    /**
     * These views are null when the current layout lacks their ids; setTitle and setMessage check
     * for that, but the button methods assume both buttons exist.
     */
    protected TextView titleView;
    protected TextView messageView;
    protected Button firstButtonView;
    protected Button secondButtonView;
    private View buttonLayout;
    private View dividerView;

    public IOSDialog(Context context) {
        this(context, R.style.ios_confirm_style);
    }

    public IOSDialog(Context context, int theme) {
        this(context, theme, Gravity.CENTER);
    }

    /**
     * Inflates the base layout first, so a plain IOSDialog already has its views bound when the
     * setters are called.
     */
    public IOSDialog(Context context, int theme, int gravity) {
        super(context, theme);
        setContentView(R.layout.view_ios_dialog);
        getWindow().setGravity(gravity);
    }

    /**
     * The layout is inflated against a throwaway parent so its root keeps the width it declares.
     */
    @Override
    public void setContentView(int layoutResID) {
        View view = LayoutInflater.from(getContext()).inflate(layoutResID,
                new FrameLayout(getContext()), false);
        setContentView(view, view.getLayoutParams());
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Both view overloads rebind, so the bound views always belong to the latest content.
        bindViews(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        bindViews(view);
    }

    /**
     * Every content view swap looks the title, message and buttons up again, so subclasses with
     * their own layout keep working with the same ids.
     */
    private void bindViews(View view) {
        dialogView = view;
        titleView = (TextView) view.findViewById(R.id.tv_dialog_title);
        messageView = (TextView) view.findViewById(R.id.tv_dialog_message);
        firstButtonView = (Button) view.findViewById(R.id.btn_dialog_first);
        secondButtonView = (Button) view.findViewById(R.id.btn_dialog_second);
        buttonLayout = view.findViewById(R.id.ll_dialog);
        dividerView = view.findViewById(R.id.v_dialog_divider);
    }

    public View getDialogView() {
        return dialogView;
    }

    @Override
    public void setTitle(CharSequence title) {
        // With no title view in the layout, the title goes to the window title instead.
        if (titleView == null) {
            super.setTitle(title);
            return;
        }
        titleView.setText(title);
        // An empty or null title hides the title view so it takes no space.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public void setTitleText(int titleId) {
        setTitle(titleId);
    }

    public void setMessage(CharSequence message) {
        if (messageView != null) {
            messageView.setText(message);
            // An empty or null message hides its view; with no message view the call does nothing.
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getText(messageId));
    }

    public void setMessageText(String message) {
        setMessage(message);
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        addFirstButton(getContext().getText(textId), listener);
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        addSecondButton(getContext().getText(textId), listener);
    }

    /**
     * A single button: it reports BUTTON_POSITIVE and the first button is hidden.
     */
    public void setButton(int textId, DialogInterface.OnClickListener listener) {
        addSecondButton(getContext().getText(textId), listener);
        // Hidden after the second button is bound, and the divider is recomputed afterwards so it
        // goes away too.
        firstButtonView.setVisibility(View.GONE);
        updateDivider();
    }

    public IOSDialog addFirstButton(CharSequence text, DialogInterface.OnClickListener listener) {
        addBottomFirstButton(text, listener);
        updateDivider();
        return this;
    }

    public IOSDialog addSecondButton(CharSequence text, DialogInterface.OnClickListener listener) {
        addBottomSecondButton(text, listener);
        updateDivider();
        return this;
    }

    /**
     * The first button reports BUTTON_NEGATIVE; the bottom variants leave the divider alone.
     */
    public IOSDialog addBottomFirstButton(CharSequence text, DialogInterface.OnClickListener listener) {
        bindButton(firstButtonView, text, listener, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    public IOSDialog addBottomSecondButton(CharSequence text, DialogInterface.OnClickListener listener) {
        bindButton(secondButtonView, text, listener, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    /**
     * A click calls the listener if set, then always dismisses.
     */
    private void bindButton(Button button, CharSequence text,
                            final DialogInterface.OnClickListener listener, final int which) {
        // Binding the same button again replaces its text and click listener.
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        if (buttonLayout != null) {
            // The button row is shown along with any bound button, so a layout can ship with the
            // row hidden until a button is added.
            buttonLayout.setVisibility(View.VISIBLE);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(IOSDialog.this, which);
                }
                // Runs after the listener, so the listener sees the dialog still showing but
                // cannot keep it open.
                dismiss();
            }
        });
    }

    private void updateDivider() {
        if (dividerView != null) {
            // A button counts only if it is VISIBLE, so one that is hidden or never bound leaves
            // the divider hidden.
            boolean both = firstButtonView.getVisibility() == View.VISIBLE
                    && secondButtonView.getVisibility() == View.VISIBLE;
            dividerView.setVisibility(both ? View.VISIBLE : View.GONE);
        }
    }
}
