package com.cyvelix.api;

/** Told where a downloaded file was saved, or null when the download failed. */
public interface DataLoadListener {
    void loadResult(String result);
}
