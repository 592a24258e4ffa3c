/*
 * Holds only an int id, which stays zero until setId is called.
 */
package com.cyvelix.model;

import java.io.Serializable;

/** The chat user the help desk created for this device. */
public class IMUser implements Serializable {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
