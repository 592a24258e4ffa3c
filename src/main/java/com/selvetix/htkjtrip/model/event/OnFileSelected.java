/*
 * Event carrying the chosen file's Uri in a public field set at construction.
 */
package com.selvetix.htkjtrip.model.event;

import android.net.Uri;

/** Carries the file the user picked for a choose-file request. */
public class OnFileSelected {
    public Uri uri;

    public OnFileSelected(Uri uri) {
        this.uri = uri;
    }
}
