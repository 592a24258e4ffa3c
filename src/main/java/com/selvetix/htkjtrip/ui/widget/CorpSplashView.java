/*
 * Shows a full-window no-network overlay, inflated from no_net_layout, on top of an activity's
 * decor view. getInstance(activity, listener) binds the single shared object to the calling
 * activity. showMask and showNoNet attach the overlay, and hideAll or clearParent detach it; each
 * is posted to the UI thread through CorpTaskDispatcher after the given delay. The refresh button
 * hands the retry to the current listener and locks itself, with a progress image showing, until
 * reset is called.
 */
package com.selvetix.htkjtrip.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.model.protocol.OnNoNetRetryListerner;
import com.selvetix.htkjtrip.ui.activity.BaseCorpActivity;
import com.yodoo.crec.android.R;

/**
 * Holds one no-network overlay, shared across activities through the static instance. Its views
 * are inflated from the first activity passed in, and again only once the activity holding it is
 * destroyed (release).
 */
public class CorpSplashView {
    /**
     * Created by the first getInstance(activity, listener) and cleared by release.
     */
    public static CorpSplashView instance;
    private ImageView progressIv;
    private Context mContext;
    /**
     * Local class name of the bound activity. The per-activity checks compare against it, so any
     * activity of the same class matches, not only the bound one.
     */
    private String viewHolder;
    private OnNoNetRetryListerner noNetListener;
    private ViewGroup decorView;
    private ViewGroup rootView;
    private Button refreshBtn;

    private CorpSplashView(Activity activity, OnNoNetRetryListerner listerner) {
        initContext(activity, listerner);
        initViews();
        actionSet();
    }

    private void actionSet() {
        // Runs again on every rebind. setOnClickListener replaces the earlier handler, so a retry
        // reaches only the most recent listener.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetListener.onRetry();
                progressIv.setVisibility(View.VISIBLE);
                // The button stays disabled and the progress image visible until reset runs, so
                // taps during a retry are ignored.
                refreshBtn.setEnabled(false);
            }
        });
    }

    /**
     * Returns null before the first getInstance(activity, listener) and after release.
     */
    public static CorpSplashView getInstance() {
        return instance;
    }

    /** Drops the shared overlay when the activity that it sits on is destroyed; the next getInstance builds it again. */
    public static void release(Activity activity) {
        // Identity check: a release from an activity that is no longer bound leaves the overlay of
        // the newer activity in place.
        if (instance != null && instance.mContext == activity) {
            instance = null;
        }
    }

    /**
     * Only the first call, or the first after release, builds the views. Later calls swap the
     * context, host name and listener, move the overlay to the new activity's window, and then
     * attach a new click handler. rootView stays the view inflated for the first activity.
     */
    public static CorpSplashView getInstance(Activity activity, OnNoNetRetryListerner listerner) {
        if (instance == null) {
            instance = new CorpSplashView(activity, listerner);
        } else {
            instance.initContext(activity, listerner);
            instance.refreshView();
            instance.actionSet();
        }
        return instance;
    }

    private void initContext(Activity activity, OnNoNetRetryListerner listerner) {
        mContext = activity;
        viewHolder = activity.getLocalClassName();
        this.noNetListener = listerner;
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        decorView = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();
        // Inflated with the decor view as parent so its layout params are resolved, but not
        // attached; the show methods add it later.
        rootView = (ViewGroup) inflater.inflate(R.layout.no_net_layout, decorView, false);
        refreshBtn = (Button) rootView.findViewById(R.id.btn_refresh);
        progressIv = (ImageView) rootView.findViewById(R.id.iv_progress);
    }

    private boolean isMaskShowing() {
        return isAdded();
    }

    private void refreshView() {
        decorView = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();
        // If the overlay is still attached to an earlier activity's window, it is detached here so
        // the next show can add it to the current decor view. ViewGroup.addView throws for a child
        // that already has a parent.
        if (isAdded() && rootView.getParent() != decorView) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    public void clearParent() {
        hideAll(0);
    }

    public void hideAll(long delayMillis) {
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, after the delay, so a show or hide queued in between
                // is taken into account.
                if (isAdded()) {
                    decorView.removeView(rootView);
                }
            }
        }, delayMillis);
    }

    /**
     * True while the overlay has any parent, whichever activity's window that is.
     */
    public boolean isAdded() {
        return (rootView != null) && (rootView.getParent() != null);
    }

    /**
     * Matches by activity class name first, then reports attachment.
     */
    public boolean isAddedToActivity(BaseCorpActivity viewHostActivity) {
        return TextUtils.equals(viewHostActivity.getLocalClassName(), viewHolder) ?
                this.isAdded() : false;
    }

    /**
     * Gives the same result as isAddedToActivity and isSplashing, since isMaskShowing only
     * delegates to isAdded.
     */
    public boolean isNoNeting(BaseCorpActivity viewHostActivity) {
        return TextUtils.equals(viewHostActivity.getLocalClassName(), viewHolder) ?
                this.isMaskShowing() : false;
    }

    public boolean isShowing() {
        return isMaskShowing();
    }

    public boolean isSplashing(BaseCorpActivity viewHostActivity) {
        return TextUtils.equals(viewHostActivity.getLocalClassName(), viewHolder) ?
                this.isMaskShowing() : false;
    }

    public void reset(long delayMillis) {
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Undoes the retry state set by the refresh click: hides the progress image and
                // re-enables the button.
                if (progressIv.getVisibility() == View.VISIBLE) {
                    progressIv.setVisibility(View.GONE);
                }
                refreshBtn.setEnabled(true);
            }
        }, delayMillis);
    }

    public void showMask(long delayMillis) {
        // This test runs on the caller's thread. The runnable tests again, so two queued show
        // calls still add the view only once.
        if (!isMaskShowing()) {
            CorpTaskDispatcher.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        decorView.addView(rootView);
                    }
                    rootView.bringToFront();
                }
            }, delayMillis);
        }
    }

    public void showNoNet(long delayMillis) {
        if (!isMaskShowing()) {
            CorpTaskDispatcher.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        decorView.addView(rootView);
                    }
                    // Same effect as rootView.bringToFront in showMask: the overlay moves to the
                    // top of the decor view's children and is drawn over the content.
                    decorView.bringChildToFront(rootView);
                }
            }, delayMillis);
        }
    }
}
