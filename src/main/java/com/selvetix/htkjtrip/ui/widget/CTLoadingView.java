/*
 * Manages a full-size overlay view that is added to a parent container while loading and removed
 * afterward. Every updateLoading call first cancels any pending timeout on the main-thread
 * handler, so a fresh show restarts the timer and a hide stops it. The timeout task hides the
 * overlay before it notifies the listener. The cancelable flag from the latest call decides
 * whether a tap on the overlay closes it.
 */
package com.selvetix.htkjtrip.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvetix.htkjtrip.model.protocol.OnLoadingViewListener;

/**
 * Loading overlay laid over a container. It blocks touches while shown; a cancelable one is
 * closed by a tap, and a timeout closes it and tells the listener.
 */
public class CTLoadingView {
    private ViewGroup parent;
    private FrameLayout overlay;
    private OnLoadingViewListener listener;
    private boolean loading;
    private boolean cancelable;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Hides first, so isLoading already returns false when onTimeOut runs.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            updateLoading(false, cancelable);
            if (listener != null) {
                listener.onTimeOut();
            }
        }
    };

    public CTLoadingView(ViewGroup parent, Context context, String message) {
        this.parent = parent;
        overlay = new FrameLayout(context);
        overlay.setBackgroundColor(Color.parseColor("#33000000"));
        // Because the overlay is clickable, it consumes touches, so views beneath it cannot be
        // tapped while it is shown.
        overlay.setClickable(true);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) {
                    updateLoading(false, true);
                }
            }
        });
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.addView(new ProgressBar(context));
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            box.addView(text);
        }
        overlay.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void updateLoading(boolean show, boolean cancelable) {
        updateLoading(show, cancelable, 0);
    }

    /** Shows or hides the overlay; a positive timeout (ms) closes it then and calls onTimeOut. */
    public void updateLoading(boolean show, boolean cancelable, long timeout) {
        this.cancelable = cancelable;
        // Cancelling here keeps at most one timeout pending; a show with timeout 0 therefore also
        // clears an earlier timer.
        handler.removeCallbacks(timeoutTask);
        if (show) {
            // Adding a view that already has a parent throws, so the overlay is attached only
            // once. With a null parent nothing is attached, but loading still becomes true.
            if (overlay.getParent() == null && parent != null) {
                parent.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Keeps the overlay above any siblings the container gained since the overlay was
            // first added.
            overlay.bringToFront();
            loading = true;
            if (timeout > 0) {
                handler.postDelayed(timeoutTask, timeout);
            }
        } else {
            // Removes the overlay from whatever container actually holds it, which need not be the
            // stored parent.
            if (overlay.getParent() != null) {
                ((ViewGroup) overlay.getParent()).removeView(overlay);
            }
            loading = false;
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public OnLoadingViewListener getListener() {
        return listener;
    }

    public void setListener(OnLoadingViewListener listener) {
        this.listener = listener;
    }
}
