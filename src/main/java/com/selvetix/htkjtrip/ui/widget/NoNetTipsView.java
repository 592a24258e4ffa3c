/*
 * Tip view shown when there is no network, with a refresh button and a progress image.
 * setRetryListener wires the button: a tap calls the listener, shows the progress image and
 * disables the button so repeated taps cannot start more retries. reset later hides the progress
 * and re-enables the button on the UI thread.
 */
package com.selvetix.htkjtrip.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.model.protocol.OnNoNetRetryListerner;
import com.yodoo.crec.android.R;

public class NoNetTipsView extends RelativeLayout {
    private Button refreshBtn;
    private OnNoNetRetryListerner noNetListener;
    private ImageView progressIv;

    public NoNetTipsView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.no_net_layout_shrink, this);
        initViews();
    }

    private void actionSet() {
        refreshBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetListener.onRetry();
                progressIv.setVisibility(View.VISIBLE);
                refreshBtn.setEnabled(false);
            }
        });
    }

    /**
     * Runs in the constructor before the view has a parent, so getRootView() is this view and the
     * lookups find the inflated children.
     */
    private void initViews() {
        refreshBtn = (Button) getRootView().findViewById(R.id.btn_refresh);
        progressIv = (ImageView) getRootView().findViewById(R.id.iv_progress);
    }

    /**
     * Raises the button within this view and this view within its parent so the tip draws above
     * its siblings.
     */
    public void display() {
        refreshBtn.bringToFront();
        bringToFront();
    }

    /**
     * After delayTime, as CorpTaskDispatcher schedules it, the progress image is hidden if visible
     * and the button is re-enabled either way.
     */
    public void reset(final long delayTime) {
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
                                             @Override
                                             public void run() {
                                                 if (progressIv.getVisibility() == View.VISIBLE) {
                                                     progressIv.setVisibility(GONE);
                                                 }
                                                 refreshBtn.setEnabled(true);
                                             }
                                         }
                , delayTime);
    }

    /**
     * Must be called before the first tap, since the click handler calls noNetListener directly.
     */
    public void setRetryListener(OnNoNetRetryListerner listener) {
        noNetListener = listener;
        actionSet();
    }
}
