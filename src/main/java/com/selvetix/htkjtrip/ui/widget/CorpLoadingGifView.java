/*
 * Shows a loading animation with an optional back button as an overlay on an activity's content.
 * The overlay is inflated once in the constructor and is then added to or removed from the
 * activity's content container. Whether it is showing is judged only by whether it currently has a
 * parent. Adding and removing go through CorpTaskDispatcher.runOnUIThread with a delay chosen by
 * the caller.
 */
package com.selvetix.htkjtrip.ui.widget;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvetix.htkjtrip.corpfoundation.base.ActivityStack;
import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.ui.activity.BaseCorpActivity;
import com.yodoo.crec.android.R;

import ctrip.android.view.gif.GifImageView;

/**
 * @类名：CorpLoadingGifView
 * @类的描述：提供loading gif 展示
 */
public class CorpLoadingGifView {
    private Activity mContext;
    private ViewGroup decorView;
    private ViewGroup rootView;
    private GifImageView gifImageView;
    private ImageView backIv;


    public CorpLoadingGifView(BaseCorpActivity activity) {
        initContext(activity);
        initViews();
    }

    private void initViews() {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        // The android.R.id.content container sits above the activity's own layout root, and the
        // overlay attaches here.
        decorView = (ViewGroup) mContext.getWindow().getDecorView().findViewById(android.R.id.content);
        // Inflated against decorView so its layout params resolve, but not attached; showing
        // attaches it later.
        rootView = (ViewGroup) inflater.inflate(R.layout.layout_loading_gif, decorView, false);
        backIv = rootView.findViewById(R.id.btn_back);
        gifImageView = rootView.findViewById(R.id.loading_gif);
        gifImageView.setImageResource(R.drawable.gif_loading_page);
        backIv.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Forwards a synthetic back key-down to the activity ActivityStack reports as
                // current, then removes the overlay with no delay.
                ActivityStack.Instance().curr().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                hideLoadingGif(0);
            }
        });
    }

    private void initContext(BaseCorpActivity context) {
        this.mContext = context;
    }


    private boolean isAdded() {
        if (rootView == null || rootView.getParent() == null) {
            return false;
        }
        return true;
    }

    /**
     * Does nothing if the overlay is already shown, or if this activity is not the one
     * ActivityStack reports as current.
     */
    private void showLoadingGif(long delay) {
        if (isAdded()) return;
        if (mContext == ActivityStack.Instance().curr()) {
            CorpTaskDispatcher.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Rechecked inside the task because the state can change during the delay.
                    // bringToFront runs in either case, so the overlay ends up above views added
                    // in the meantime.
                    if (!isAdded()) {
                        gifImageView.setImageResource(R.drawable.gif_loading_page);
                        decorView.addView(rootView);
                    }
                    rootView.bringToFront();

                }
            }, delay);
        }

    }

    public void hideLoadingGif(long delay) {
        // Removal is scheduled only when the overlay is shown, and rechecked in the task so that
        // two pending hides do not both remove it.
        if (isAdded()) {
            CorpTaskDispatcher.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        decorView.removeView(rootView);
                    }
                }
            }, delay);
        }
    }

    public boolean isShowing() {
        return isAdded();
    }

    public void showLoadingGif(boolean showBack, long delay) {

        // The back button's visibility is applied immediately, even when the overlay is already
        // showing and the show call below does nothing.
        backIv.setVisibility(showBack ? View.VISIBLE : View.GONE);
        showLoadingGif(delay);

    }

}
