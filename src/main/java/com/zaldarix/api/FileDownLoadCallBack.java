/*
 * Callback interface with one method that is passed a file name.
 */
package com.zaldarix.api;

/** Told the file name once a download has been written completely. */
public interface FileDownLoadCallBack {
    void onResult(String fileName);
}
