/*
 * KFSDKEntityBuilder.buildTicketFields fills these through Gson, so the field names must match the
 * server's JSON keys.
 */
package com.cyvelix.model;

import java.io.Serializable;

/** A custom field a new ticket can carry (name is the form key, e.g. field_123). */
public class TicketField implements Serializable {

    private String name;
    private String title;
    /**
     * Held as text; nothing here checks its value.
     */
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
