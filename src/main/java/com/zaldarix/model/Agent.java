/*
 * Plain bean for an agent's id and display name. The chat activity uses display_name as the screen
 * title and keeps the default title when it is empty.
 */
package com.zaldarix.model;

import java.io.Serializable;

/** The customer-service agent serving the chat. */
public class Agent implements Serializable {

    private int id;
    private String display_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }
}
