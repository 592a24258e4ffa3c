/*
 * Gson fills these in OrderAttributeContact from each "custom_fields" entry, matching keys to the
 * field names title and value.
 */
package com.cyvelix.model;

import java.io.Serializable;

/** One attribute of a ticket as shown on the ticket attribute screen: its title and value. */
public class UserField implements Serializable {

    private String title;
    private String value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
