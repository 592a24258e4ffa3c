/*
 * Builds the images folder path once, when the class loads, under external storage.
 */
package com.zaldarix.model;

import android.os.Environment;

/** Where the chat keeps its files. */
public class FilePath {

    /**
     * The trailing slash lets a file name be appended directly.
     */
    public static final String IMAGES_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/kf5/images/";
}
