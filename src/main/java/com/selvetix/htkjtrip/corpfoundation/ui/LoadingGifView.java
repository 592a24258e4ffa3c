/*
 * A full-screen loading overlay, inflated from a layout, that plays a GIF while loading and has a
 * back button. showLoading and hideLoading set and clear the animated image, and the isLoading
 * flag turns repeated calls into no-ops.
 */
package com.selvetix.htkjtrip.corpfoundation.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvetix.htkjtrip.corpfoundation.R;

import ctrip.android.view.gif.GifImageView;

public class LoadingGifView extends RelativeLayout {
    private GifImageView gifImageView;
    private ImageView backIv;

    private boolean isLoading;

    public LoadingGifView(final Context context) {
        super(context);

        // Inflating with this as the root attaches the layout's children directly to this view, so
        // they can be looked up in init().
        LayoutInflater.from(context).inflate(R.layout.layout_loading_gif_view, this);

        init();
    }

    private void init() {
        // The view has no parent during construction, so getRootView() returns this view and the
        // lookup searches only the inflated layout.
        backIv = (ImageView) getRootView().findViewById(R.id.btn_back);
        gifImageView = (GifImageView) getRootView().findViewById(R.id.loading_gif);
    }

    public void showLoading() {
        if (!isLoading) {
            isLoading = true;

            gifImageView.setImageResource(R.drawable.gif_loading_page);
            // Raises this view above its siblings in the parent so the overlay covers the other
            // content.
            bringToFront();
        }
    }

    public void hideLoading() {
        if (isLoading) {
            isLoading = false;
            // Only drops the GIF drawable; the view's visibility and the back button are left as
            // they are.
            gifImageView.setImageDrawable(null);
        }

    }

    public void setClickListener(View.OnClickListener clickListener) {
        // A null listener is ignored, so any listener set earlier stays on the back button.
        if (clickListener != null) {
            backIv.setOnClickListener(clickListener);
        }
    }

    public void showBackButton(boolean isShow) {
        backIv.setVisibility(isShow ? VISIBLE : GONE);
    }

}
