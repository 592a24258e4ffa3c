/*
 * One navigation bar button: a numeric type, a name and optional child items, which can nest to
 * any depth.
 */
package com.selvetix.htkjtrip.leoma.model;

import java.io.Serializable;

public class NavigationBarItem implements Serializable {
    /**
     * The values overlap in pairs, REFRESH with CLOSE, SHARE with HOME and OPEN_URL with MORE, so
     * a type number alone cannot tell which of a pair is meant.
     */
    public static final int REFRESH = 1;
    public static final int SHARE = 2;
    public static final int CLOSE = 1;
    public static final int HOME = 2;
    public static final int OPEN_URL = 3;
    public static final int MORE = 3;

    private int type;
    private String name;
    /**
     * @see NavigationBarItem#type
     */
    private NavigationBarItem[] subItem;

    public String getName() {
        return name;
    }

    public NavigationBarItem[] getSubItem() {
        return subItem;
    }


    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubItem(NavigationBarItem[] subItem) {
        this.subItem = subItem;
    }

    public void setType(int type) {
        this.type = type;
    }
}
