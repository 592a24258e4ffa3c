/*
 * Sends a multipart POST with the file, its width and height as strings, and every key of extra as
 * a string field. It then reports through listener: onSuccess with the body for HTTP 200, and
 * onFailure for any other code or a request error.
 */
package com.selvetix.htkjtrip.util;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.model.protocol.OnUploadFinishListener;

import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;

/** Uploads a camera photo to the page's upload URL (CorpEngine.noteUploadUrl) as multipart "file". */
public class UploadUtil {
    public static void handleCameraOption(File file, final OnUploadFinishListener listener, int width, int height, JSONObject extra) {
        PostRequest<String> post = OkGo.<String>post(CorpEngine.getInstance().noteUploadUrl);
        post.params("file", file);
        post.params("width", String.valueOf(width));
        post.params("height", String.valueOf(height));
        if (extra != null) {
            Iterator<String> keys = extra.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns numbers and booleans into text, so every extra value goes as a
                // plain string.
                post.params(key, extra.optString(key));
            }
        }
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Other success codes, such as 201 or 204, still count as a failure.
                if (response.code() == 200) {
                    listener.onSuccess(response.body());
                } else {
                    listener.onFailure();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // listener is called on every path, so it must not be null.
                listener.onFailure();
            }
        });
    }
}
