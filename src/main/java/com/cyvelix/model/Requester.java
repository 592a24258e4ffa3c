/*
 * A serializable bean with getters and setters; the id is an int, while the update time is kept as
 * text.
 */
package com.cyvelix.model;

import java.io.Serializable;

/** A ticket as the help desk returns it: id, title, status and last update time. */
public class Requester implements Serializable {

    private int id;
    private String title;
    private String status;
    /**
     * Stored as received, with no date parsing here; the underscore name is what reflection-based
     * mappers such as Gson read.
     */
    private String updated_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
