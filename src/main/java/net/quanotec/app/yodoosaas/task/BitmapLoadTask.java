/*
 * Must be executed from the main thread, as AsyncTask requires: the progress bar is shown first,
 * ImageUtils decodes the file to the requested width and height in the background, and the result
 * is applied on the main thread. A failed decode shows a placeholder picture; a successful one
 * shows the bitmap and stores it in BitmapCache.
 */
package net.quanotec.app.yodoosaas.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.easemob.util.ImageUtils;
import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.util.BitmapCache;

/** Decodes a local picture scaled to a size off the main thread, shows it and caches it under its path. */
public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {

    private final String path;
    private final ImageView imageView;
    private final ProgressBar progressBar;
    private final int width;
    private final int height;

    public BitmapLoadTask(Context context, String path, ImageView imageView, ProgressBar progressBar,
            int width, int height) {
        this.path = path;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onPreExecute() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return ImageUtils.decodeScaleImage(path, width, height);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (bitmap == null) {
            // When decoding yields no bitmap, the no-photo picture is shown centered at its own
            // size rather than stretched.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(R.drawable.no_photo);
        } else {
            // MATRIX draws the bitmap through the view's image matrix, unscaled at the top-left
            // while that matrix is the identity.
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageBitmap(bitmap);
            // Only successful decodes are cached, keyed by the path alone, so a later lookup of
            // the same path finds this bitmap whatever size it asks for.
            BitmapCache.getInstance().put(path, bitmap);
        }
    }
}
