/*
 * Rewrites image files as JPEGs. rotatePhoto turns a photo upright in place. createThumbnail and
 * compressImageByScaleSize both go through scaleTo, which decodes at a reduced sample size and
 * then scales exactly to a long-side limit. All writing goes through save, which makes parent
 * folders; failures are printed and end in no change or a null path.
 */
package com.selvetix.htkjtrip.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Picked photos: turned upright, scaled down and thumbnailed into JPEG files. */
public class ImageUtils {
    /**
     * Long-side limits in pixels for thumbnails and for compressed copies.
     */
    private static final int THUMBNAIL_SIZE = 200;
    private static final int MAX_SIZE = 1280;

    /** Turns a photo upright as its EXIF orientation says, rewriting the file. */
    public static void rotatePhoto(String path) {
        try {
            // A photo without the tag counts as normal and, like any orientation other than the
            // three plain rotations, leaves the file untouched.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // The filter flag smooths the rotated pixels; width and height swap for 90 and 270
            // degrees.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The file is overwritten as a JPEG at quality 90, whatever format it had before.
            save(rotated, path, 90);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Writes a small copy of the image to destPath; returns destPath, or null on failure. */
    public static String createThumbnail(String srcPath, String destPath) {
        return scaleTo(srcPath, destPath, THUMBNAIL_SIZE, 80);
    }

    /** Writes a copy no larger than 1280 px on its long side; deletes the original when asked. */
    public static String compressImageByScaleSize(String srcPath, String destPath, boolean deleteSource) {
        String result = scaleTo(srcPath, destPath, MAX_SIZE, 85);
        // The source is removed only after the copy was written.
        if (result != null && deleteSource) {
            new File(srcPath).delete();
        }
        return result;
    }

    private static String scaleTo(String srcPath, String destPath, int maxSide, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; if the file
        // cannot be read they stay negative, the loop below stops at once and the full decode
        // returns null.
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        // Doubles the sample while halving once more still leaves the long side at or above
        // maxSide; e.g. 4000x3000 with maxSide 1280: 2000 passes, 1000 does not, so sample is 2.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return null;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The power-of-two decode overshoots, so an exact scale follows: the 2000x1500 decode from
        // above scales by 0.64 to 1280x960, while images already within maxSide keep their size.
        if (longSide > maxSide) {
            float scale = (float) maxSide / longSide;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        try {
            save(bitmap, destPath, quality);
            return destPath;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void save(Bitmap bitmap, String path, int quality) throws IOException {
        File file = new File(path);
        // Parent folders are made first, since FileOutputStream fails on a missing folder.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
