/*
 * A plain settings holder that SwipeMenuItemView reads once, when it builds the button, so values
 * set afterwards do not reach buttons already built.
 */
package net.quanotec.app.base.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: a title on a background, with a fixed width in pixels.
 */
public class SwipeMenuItem {

    private Context context;
    private String title;
    private int titleColor;
    /**
     * The title size is applied in sp; the title color defaults to 0, which is fully transparent,
     * if it is never set.
     */
    private int titleSize;
    private Drawable background;
    /**
     * Becomes the button's layout width in pixels; 0 leaves the button with no width.
     */
    private int width;

    /**
     * The context is used only to resolve string resources in setTitle.
     */
    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(int resId) {
        this.title = context.getString(resId);
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
