// Stand-in for the help-center SDK's repackaged Universal Image Loader (not served): loads through the app's
// com.nostra13 ImageLoader, configuring it with defaults if the app has not yet.
package org.support.imageloader.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.support.imageloader.core.assist.FailReason;
import org.support.imageloader.core.listener.ImageLoadingListener;

public class KF5ImageLoader {

    private static final KF5ImageLoader INSTANCE = new KF5ImageLoader();

    public static KF5ImageLoader getInstance() {
        return INSTANCE;
    }

    private static ImageLoader loader(View view) {
        ImageLoader loader = ImageLoader.getInstance();
        // Universal Image Loader's displayImage throws IllegalStateException when the loader has
        // not been initialised; this stub instead initialises the shared com.nostra13 loader with
        // default settings on first use.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
        }
        return loader;
    }

    public void displayImage(String uri, ImageView imageView) {
        loader(imageView).displayImage(uri, imageView);
    }

    public void displayImage(String uri, ImageView imageView, final ImageLoadingListener listener) {
        loader(imageView).displayImage(uri, imageView, new com.nostra13.universalimageloader.core.assist.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                    com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                listener.onLoadingFailed(imageUri, view, new FailReason(failReason.getType(), failReason.getCause()));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                listener.onLoadingComplete(imageUri, view, bitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        });
    }

    public void pause() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().pause();
        }
    }

    public void resume() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().resume();
        }
    }
}
