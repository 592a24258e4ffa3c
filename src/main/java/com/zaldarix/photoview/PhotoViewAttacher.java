/*
 * Scales the picture through a matrix, so the view must use the MATRIX scale type the constructor
 * sets.
 */
package com.zaldarix.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** Fits the picture of an image viewer into its view; update() refits it after a new picture is set. */
public class PhotoViewAttacher {

    private final ImageView imageView;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        update();
    }

    public void update() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();
        // Before layout the size is 0, so nothing happens until update() is called again.
        if (drawable == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        // CENTER keeps the aspect ratio and centres: a 200x100 picture in a 400x400 view is scaled
        // by 2 to 400x200 and moved down 100.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        imageView.setImageMatrix(matrix);
    }
}
