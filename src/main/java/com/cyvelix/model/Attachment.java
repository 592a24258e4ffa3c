/*
 * A plain serializable bean with getters and setters; every field starts null.
 */
package com.cyvelix.model;

import java.io.Serializable;

/** A file attached to a ticket comment: name, download address and upload token. */
public class Attachment implements Serializable {

    private String name;
    /**
     * Kept with its underscore, as are its getter and setter names; renaming the field changes
     * what reflection-based mappers such as Gson read and write.
     */
    private String content_url;
    private String token;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent_url() {
        return content_url;
    }

    public void setContent_url(String content_url) {
        this.content_url = content_url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
