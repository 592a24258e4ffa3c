/*
 * Writes bitmaps to files. needFile decodes a picture in two passes: first only its bounds, to
 * pick a power-of-two sample size, then the scaled-down pixels, which it writes as JPEG under
 * kf5/upload on external storage. cacheBitmapToSDCard writes an already loaded bitmap to the file
 * the caller names. Both create missing directories and close their stream in finally.
 */
package com.cyvelix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/** Bitmap files: shrinks large pictures before upload and caches loaded images on the SD card. */
public class ByteArrayUtil {

    private static final int MAX_SIDE = 1280;

    /** Returns a JPEG copy of the picture at path scaled to at most 1280 px a side, or null. */
    public static File needFile(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass allocates no pixels; it only fills outWidth and outHeight.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // Doubles until both sides fit. For a 4000x3000 picture, sample 2 leaves 2000, too
            // wide, and sample 4 gives 1000 and 750, so the loop stops at 4.
            while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return null;
            }
            File dir = new File(Environment.getExternalStorageDirectory(), "kf5/upload");
            dir.mkdirs();
            // The source name loses its last extension and gains .jpg, so photo.png becomes
            // photo.jpg; another picture with the same base name overwrites that file.
            File file = new File(dir, new File(path).getName().replaceAll("\\.[^.]*$", "") + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
                // The decoded bitmap is freed once written, since only the file is returned.
                bitmap.recycle();
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes the bitmap to file, as PNG when contentType names png and as JPEG otherwise. */
    public static void cacheBitmapToSDCard(Bitmap bitmap, String contentType, File file) throws Exception {
        if (bitmap == null) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // Any content type containing png in any case, such as image/PNG, selects PNG; null or
        // anything else selects JPEG. Quality 100 only affects JPEG.
        Bitmap.CompressFormat format = contentType != null && contentType.toLowerCase().contains("png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(format, 100, out);
        } finally {
            out.close();
        }
    }
}
