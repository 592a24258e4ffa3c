/*
 * Read-only result of a version check: whether an update exists, whether it is mandatory, the new
 * version string, its description and a download link. Both flags are primitives, so they read
 * false unless set.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** Result of the version check. */
public class VersionMsg implements Serializable {
    private boolean hasUpdate;
    private boolean mustUpdate;
    private String newVersion;
    private String description;
    private String downloadUrl;

    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public boolean isMustUpdate() {
        return mustUpdate;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
