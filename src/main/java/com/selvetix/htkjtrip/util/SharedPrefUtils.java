/*
 * Opens three private preference files by fixed name through CorpConfig.appContext, which must be
 * set before any call, since it is dereferenced directly.
 */
package com.selvetix.htkjtrip.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvetix.htkjtrip.config.CorpConfig;

/** The portal's own preference files: custom resources, complete corp sites, guide images. */
public class SharedPrefUtils {
    public static SharedPreferences getCustomResourcePref() {
        return CorpConfig.appContext.getSharedPreferences("CustomResource", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getCompleteCorpSitesPref() {
        return CorpConfig.appContext.getSharedPreferences("CompleteCorpSites", Context.MODE_PRIVATE);
    }

    public static void saveGuideImages(String images) {
        // apply writes to disk in the background; a later read of "images" in the same process
        // already sees the new value.
        CorpConfig.appContext.getSharedPreferences("GuideImages", Context.MODE_PRIVATE).edit().putString("images", images).apply();
    }
}
