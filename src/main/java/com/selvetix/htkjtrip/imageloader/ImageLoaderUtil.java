/*
 * Loads an image request's URL into its ImageView through Picasso's shared instance, using one
 * eagerly created singleton.
 */
package com.selvetix.htkjtrip.imageloader;

import android.text.TextUtils;

import com.squareup.picasso.Picasso;

/** Loads images through the Picasso instance MainApplication sets up. */
public class ImageLoaderUtil {
    private static final ImageLoaderUtil instance = new ImageLoaderUtil();

    public static ImageLoaderUtil getInstance() {
        return instance;
    }

    public void loadImage(ImageLoader imageLoader) {
        // A missing view or an empty URL returns quietly, so Picasso is never called.
        if (imageLoader.getImgView() == null || TextUtils.isEmpty(imageLoader.getUrl())) {
            return;
        }
        Picasso.get().load(imageLoader.getUrl()).into(imageLoader.getImgView());
    }
}
