/*
 * Mutable float rectangle stored as its left/top corner plus width and height rather than right
 * and bottom edges; the empty constructor leaves all four at zero.
 */
package com.selvetix.htkjtrip.model.dto;

/** A rectangle given by its left/top corner and size. */
public class Rect {
    private float left;
    private float top;
    private float width;
    private float height;

    public Rect() {
    }

    /**
     * The right edge is left + width, e.g. left 10 and width 30 give 40; nothing here checks that
     * width or height are non-negative.
     */
    public Rect(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
