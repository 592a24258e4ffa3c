/*
 * Chooses where crash files go: the app's internal cache directory, or a named folder on mounted
 * external storage that is created on demand.
 */
package ctrip.android.crash;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Cache directories of the crash files. */
public class StorageUtils {

    static File getCacheDirectory(Context context) {
        return context.getCacheDir();
    }

    /** The directory under external storage, or the app cache directory when it cannot be made. */
    static File getOwnCacheDirectory(Context context, String cacheDir) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(Environment.getExternalStorageDirectory(), cacheDir);
        }
        // Falls back when storage is not mounted, or when the folder is missing and mkdirs fails,
        // so callers get the internal cache instead.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            dir = context.getCacheDir();
        }
        return dir;
    }
}
