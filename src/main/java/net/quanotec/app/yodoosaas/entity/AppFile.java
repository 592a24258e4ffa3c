/*
 * Read-only name and address of one attachment, filled from server data.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** File attached to a notice. */
public class AppFile implements Serializable {
    private String filename;
    private String url;

    public String getFilename() {
        return filename;
    }

    public String getUrl() {
        return url;
    }
}
