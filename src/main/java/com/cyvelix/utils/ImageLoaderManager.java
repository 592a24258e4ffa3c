/*
 * Wraps a shared KF5ImageLoader in a lazily created singleton. It offers three display calls that
 * differ in how they react to load events: a plain display; one that drives a progress bar,
 * refreshes a PhotoViewAttacher and shows a toast on failure; and one that writes the loaded
 * bitmap to a file and refreshes an adapter. Pause and resume are forwarded to the loader.
 */
package com.cyvelix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zaldarix.photoview.PhotoViewAttacher;

import java.io.File;

import org.support.imageloader.core.KF5ImageLoader;
import org.support.imageloader.core.assist.FailReason;
import org.support.imageloader.core.listener.ImageLoadingListener;

/**
 * 单例 展示图片
 *
 */
public class ImageLoaderManager {
    private static ImageLoaderManager imageLoaderManager = null;
    private static KF5ImageLoader imageLoader = null;

    /**
     * Double-checked locking creates the manager and fetches the loader together on the first
     * call. The loader field is static and stays null until then, which is what the null checks in
     * the instance methods guard against.
     */
    public static ImageLoaderManager getInstance() {
        if (imageLoaderManager == null) {
            synchronized (ImageLoaderManager.class) {
                if (imageLoaderManager == null) {
                    imageLoaderManager = new ImageLoaderManager();
                    imageLoader = KF5ImageLoader.getInstance();
                }
            }
        }
        return imageLoaderManager;
    }

    /**
     * 显示提供的 url 的图片
     *
     * @param url
     * @param img
     */
    public void displayImageWithUrl(String url, ImageView img) {
        if (imageLoader == null) return;
        imageLoader.displayImage(url, img);
    }

    /**
     * 展示 ImageView 上提供的图片， 与稍微的复杂的显示
     *
     * @param context Context
     * @param url     图片的 url
     * @param img     图片框
     * @param pa      PhotoViewAttacher
     * @param pb      progressBar
     */
    public void displayImageWithProgressInFragmentAndToast(final Context context, String url, ImageView img, final PhotoViewAttacher pa, final ProgressBar pb) {
        if (imageLoader == null) return;
        // The progress bar is shown when loading starts and hidden on both completion and failure.
        // On cancel it is left as it is.
        imageLoader.displayImage(url, img, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (null != pb) {
                    pb.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                // For any failure type outside these five cases, info stays null.
                String info = null;
                switch (failReason.getType()) {
                    case IO_ERROR:
                        info = "下载错误";
                        break;
                    case DECODING_ERROR:
                        info = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        info = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        info = "图片太大无法显示";
                        break;
                    case UNKNOWN:
                        info = "未知的错误";
                        break;
                }

                if (null != pb) {
                    pb.setVisibility(View.GONE);
                }

                //显示 Toast 时出现的异常直接忽略
                try {
                    Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap bitmap) {
                if (null != pb) {
                    pb.setVisibility(View.GONE);
                }
                // The attacher is refreshed only after a successful load, once the ImageView holds
                // the new bitmap.
                if (null != pa) {
                    pa.update();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * 展示 ImageView 上提供的图片， 与复杂的显示， 并将图片缓存到 SDCard 中
     *
     * @param url         图片的 url
     * @param imageView   图片框
     * @param file        缓存图片的文件
     * @param contentType 图片的类型（扩展名）
     * @param imageAdpter 缓存后需要刷新的 adapter
     */
    public void displayImageInAdapterAndStoreInSDCard(String url, ImageView imageView, final File file, final String contentType, final BaseAdapter imageAdpter) {
        // This method has no null check on imageLoader, so getInstance must have run before it is
        // called.
        imageLoader.displayImage(url, imageView, new ImageLoadingListener() {

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                try {
                    // Each cache file is written only once. The adapter is invalidated only after
                    // a new write, so later loads of an already cached image do not refresh the
                    // list. An exception from writing or notifying is printed and swallowed.
                    if (!file.exists()) {
                        ByteArrayUtil.cacheBitmapToSDCard(bitmap, contentType, file);
                        imageAdpter.notifyDataSetInvalidated();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }
        });
    }

    /**
     * Pause and resume do nothing when the loader has not been set by getInstance.
     */
    public void pauseDisplayImage() {
        if (imageLoader == null) return;
        imageLoader.pause();
    }

    public void resumeDisplayImage() {
        if (imageLoader == null) return;
        imageLoader.resume();
    }
}
