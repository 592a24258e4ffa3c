/*
 * Serializable carrier of one event: addData appends to a list that starts empty, getData hands
 * out that same list rather than a copy, and setData swaps the list.
 */
package com.ctrip.ubt.mobile.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The data list of one UBT event, with the id of the stored message it came from.
 */
public class Body implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private List<Object> data = new ArrayList<Object>();

    public void addData(Object item) {
        data.add(item);
    }

    public List<Object> getData() {
        return data;
    }

    public void setData(List<Object> data) {
        this.data = data;
    }

    public void setID(long id) {
        this.id = id;
    }
}
