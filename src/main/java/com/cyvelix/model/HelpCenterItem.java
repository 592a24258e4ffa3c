/*
 * A key and value pair of strings with getters and setters; nothing else is stored.
 */
package com.cyvelix.model;

import java.io.Serializable;

/** A row of the help center lists: id of a category, forum or post (key) and its title (value). */
public class HelpCenterItem implements Serializable {

    /**
     * The same field holds whichever kind of id the list shows.
     */
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
