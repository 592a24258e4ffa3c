/*
 * Decodes images with BitmapFactory, either as a full bitmap in RGB_565 or as width and height
 * only. The File overload of decodeBound opens a FileInputStream, delegates to the stream
 * overload, and closes the stream in finally. decode turns an OutOfMemoryError into a null result.
 */
package com.cyvelix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {

    /**
     * 根据InputStream生成bitmap
     *
     * @param is
     *            InputStream
     *
     * @return 生成的bitmap， 解析失败时为null
     */
    public static Bitmap decode(InputStream is) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel with no alpha, which halves the memory of an
        // ARGB_8888 bitmap.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        try {
            // The stream is rewound to its mark, so one already read (for example by decodeBound)
            // can be decoded again. Without mark support, decoding starts at the current position.
            if (is.markSupported()) {
                is.reset();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }
    /**
     * 读取File中图片的尺寸
     *
     * @param file
     *            File
     *
     * @return {宽, 高}， 文件不存在时为 {0, 0}
     */
    public static int[] decodeBound(File file) {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            return decodeBound(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {

			if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return new int[] { 0, 0 };
    }

    /**
     * 读取InputStream中图片的尺寸
     *
     * @param is
     *            InputStream
     *
     * @return {宽, 高}
     */
    public static int[] decodeBound(InputStream is) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // No pixels are allocated with this flag. Only outWidth and outHeight are filled, and both
        // are -1 if the data cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        return new int[] { options.outWidth, options.outHeight };
    }

}
