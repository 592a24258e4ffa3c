/*
 * Uploads one cached crash file. It reads the whole file into a string and posts it asynchronously
 * to mUrl. The file is deleted only when the response reports success, so a failure or an error
 * response leaves it for the next round. If the read fails, an empty body is still posted.
 */
package ctrip.android.crash;

import ctrip.android.http.CtripHTTPCallbackV2;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.CtripHttpFailure;
import ctrip.android.http.CtripHttpResponse;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;

public class CrashUploadRunnable implements Runnable {
	private String mUrl;
	private File mFile;
	
	/**
	 * This value is passed to asyncPostWithTimeout with every post.
	 */
	private final static int DEFAULT_TIMEOUT = 10000;
	
	public CrashUploadRunnable(File file, String url) {
		this.mFile = file;
		this.mUrl = url;
	}
	
	@Override
	public void run() {
        CtripHTTPClientV2 ctripHTTPClientV2 = CtripHTTPClientV2.getInstance();
        String string = "";
        try {
            // readStream adds "\n" after each line, so the body is the file's single JSON line
            // followed by a newline.
            string = CrashUtils.readStream(new FileInputStream(mFile));
        } catch (Exception e){
            e.printStackTrace();
            LogUtil.e("crash file not found");
        }
        ctripHTTPClientV2.asyncPostWithTimeout(mUrl,string,new CtripHTTPCallbackV2() {
            @Override
            public void onFailure(CtripHttpFailure ctripHttpFailure) {
            }

            @Override
            public void onResponse(CtripHttpResponse ctripHttpResponse) {
                // Deleting only on success is what lets CrashSender retry the file on a later
                // round.
                if (ctripHttpResponse.getResponse().isSuccessful()){
                        mFile.delete();
                }
            }
        }, DEFAULT_TIMEOUT);
	}
}
