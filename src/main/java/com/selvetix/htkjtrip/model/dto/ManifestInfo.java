/*
 * Holds a version string and a list of URL strings. contains tests whether a path is one of the
 * listed entries.
 */
package com.selvetix.htkjtrip.model.dto;

import android.text.TextUtils;

import java.util.ArrayList;

public class ManifestInfo {
    private String version = null;
    private ArrayList<String> urls = new ArrayList<>();

    public boolean contains(String path) {
        // Returns false for an empty path or a null or empty list; otherwise it needs an exact
        // string match. For example, with ["a.js"], "a.js" is true and "/a.js" is false.
        return !TextUtils.isEmpty(path) && (urls != null &&  urls.size() != 0) && urls.contains(path);
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    public String getVersion() {
        return version;
    }

    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
