/*
 * Describes a navigation bar: whether to hide the left part, left and title texts, a previous
 * title, right-side items and a style number, all plain fields with getters and setters.
 */
package com.selvetix.htkjtrip.leoma.model;

import java.io.Serializable;

public class NavigationBarModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps streams written earlier readable after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = 3823834977877944683L;

    private boolean hideLeft;
    private String left;
    private String title;
    private String preTitle;
    /**
     * @see NavigationBarItem
     */
    private NavigationBarItem[] right;
    private int style;

    public String getLeft() {
        return left;
    }

    public String getPreTitle() {
        return preTitle;
    }

    public NavigationBarItem[] getRight() {
        return right;
    }

    public int getStyle() {
        return style;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHideLeft() {
        return hideLeft;
    }

    public void setHideLeft(boolean hideLeft) {
        this.hideLeft = hideLeft;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public void setPreTitle(String preTitle) {
        this.preTitle = preTitle;
    }

    public void setRight(NavigationBarItem[] right) {
        this.right = right;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
