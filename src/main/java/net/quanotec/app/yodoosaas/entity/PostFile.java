/*
 * Read-only pair of a file url and its etag, both null unless filled from outside.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** An uploaded file as returned by the server. */
public class PostFile implements Serializable {
    private String url;
    private String etag;

    public String getUrl() {
        return url;
    }

    public String getEtag() {
        return etag;
    }
}
