/*
 * Builds a confirmation dialog with two buttons, or an alert with one, from a shared layout. A
 * Builder collects the title, message, button labels and click listeners through chained setters,
 * each returning the builder. createConfirm or createAlert then inflates the layout, copies those
 * values into it and returns the dialog without showing it. Values are read only at creation, so
 * every setter call must come before the create call.
 */
package com.selvetix.htkjtrip.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.yodoo.crec.android.R;

/**
 * Plain Dialog subclass; the builder uses the two-argument constructor so it can apply its style.
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds values until a create method copies them into freshly inflated views, so one builder
     * can produce several dialogs with the same content.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String btnConfirmText;
        private String btnCancelText;
        /**
         * A null listener makes its button simply dismiss the dialog.
         */
        private DialogInterface.OnClickListener btnConfirmClickListener;
        private DialogInterface.OnClickListener btnCancelClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // The resource is resolved through the context at call time, so the context must be
            // usable when this setter runs.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        /**
         * Set the positive button resource and its listener
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            // Label and listener are set together; passing a null listener leaves the button with
            // the default dismiss behaviour.
            this.btnConfirmText = (String) context
                    .getText(positiveButtonText);
            this.btnConfirmClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.btnConfirmText = positiveButtonText;
            this.btnConfirmClickListener = listener;
            return this;
        }


        /**
         * Same pairing as the positive button; a null listener here also means the button just
         * dismisses.
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.btnCancelText = (String) context
                    .getText(negativeButtonText);
            this.btnCancelClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.btnCancelText = negativeButtonText;
            this.btnCancelClickListener = listener;
            return this;
        }


        public ConfirmDialog createConfirm() {
            // The layout is inflated with no parent, so the LayoutParams passed to addContentView
            // decide its size: full width, height wrapped to the content.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ConfirmDialog dialog = new ConfirmDialog(context,
                    R.style.ios_confirm_style);
            View confirmView = inflater.inflate(R.layout.confirm_dialog, null);
            dialog.addContentView(confirmView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) confirmView.findViewById(com.airbnb.lottie.R.id.title)).setText(title);
            // set the confirm button
            Button confirmBtn = (Button) confirmView.findViewById(R.id.confirm_btn);
            confirmBtn.setText(btnConfirmText);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (btnConfirmClickListener != null) {
                        // Passes -1, the value of DialogInterface.BUTTON_POSITIVE, so a listener
                        // shared by both buttons can tell them apart; a listener must dismiss the
                        // dialog itself if it should close.
                        btnConfirmClickListener.onClick(dialog, -1);
                    } else {
                        dialog.dismiss();
                    }
                }
            });

            Button cancelBtn = (Button) confirmView.findViewById(R.id.cancel_btn);
            cancelBtn.setText(btnCancelText);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (btnCancelClickListener != null) {
                        // Passes -2, the value of DialogInterface.BUTTON_NEGATIVE; as with the
                        // confirm button, a supplied listener replaces the automatic dismiss.
                        btnCancelClickListener.onClick(dialog, -2);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            ((TextView) confirmView.findViewById(com.airbnb.lottie.R.id.message)).setText(message);
            ((TextView) confirmView.findViewById(com.airbnb.lottie.R.id.message)).setMovementMethod(ScrollingMovementMethod.getInstance());
            dialog.setContentView(confirmView);
            return dialog;
        }

        // 单按钮
        public ConfirmDialog createAlert() {
            // Builds the same dialog as createConfirm, except the cancel button and its divider
            // are hidden; any negative label or listener set on the builder has no effect here.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ConfirmDialog dialog = new ConfirmDialog(context,
                    R.style.ios_confirm_style);
            View confirmView = inflater.inflate(R.layout.confirm_dialog, null);
            dialog.addContentView(confirmView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) confirmView.findViewById(com.airbnb.lottie.R.id.title)).setText(title);
            // set the confirm button
            Button confirmBtn = (Button) confirmView.findViewById(R.id.confirm_btn);
            confirmBtn.setText(btnConfirmText);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (btnConfirmClickListener != null) {
                        btnConfirmClickListener.onClick(dialog, -1);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            // Gives the lone button its own background drawable instead of the one the layout
            // assigns.
            confirmBtn.setBackgroundResource(R.drawable.ios_confirm_single_btn_select);
            View cancelBtn = confirmView.findViewById(R.id.cancel_btn);
            // GONE rather than INVISIBLE, so the hidden button and divider take up no space.
            cancelBtn.setVisibility(View.GONE);
            View singleLine = confirmView.findViewById(R.id.single_line);
            singleLine.setVisibility(View.GONE);
            ((TextView) confirmView.findViewById(com.airbnb.lottie.R.id.message)).setText(message);
            ((TextView) confirmView.findViewById(com.airbnb.lottie.R.id.message)).setMovementMethod(ScrollingMovementMethod.getInstance());
            dialog.setContentView(confirmView);
            return dialog;
        }


    }
}
