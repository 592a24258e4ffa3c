/*
 * Runs as an AsyncTask. doInBackground streams the URL in params[0] into the file at params[1] and
 * returns its absolute path. onPostExecute then hands that path, or null after any exception, to
 * the listener on the main thread.
 */
package com.cyvelix.internet;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvelix.api.DataLoadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a file (url, local path) in the background and tells the listener the saved path, or null. */
public class FileAsyncTask extends AsyncTask<String, Void, String> {
    private DataLoadListener listener;

    public FileAsyncTask(Context context, DataLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            // params must hold at least two entries; fewer throws inside the try, which turns into
            // a null result.
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            File file = new File(params[1]);
            // Missing parent folders are created first so the FileOutputStream can open; a bare
            // file name has no parent and skips this.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // An HTTP error status makes getInputStream throw, so such a response yields null
            // rather than a saved error body.
            InputStream is = connection.getInputStream();
            OutputStream os = new FileOutputStream(file);
            try {
                byte[] buf = new byte[2048];
                int len;
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
                os.flush();
            } finally {
                is.close();
                os.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.loadResult(result);
        }
    }
}
