/*
 * Type and name are fixed when the constructor runs, while drawableTop alone can be changed later
 * through its setter.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** Cost category; drawableTop is its icon resource. */
public class CostCate implements Serializable {
    private int type;
    private String name;
    private int drawableTop;

    public CostCate(int type, String name, int drawableTop) {
        this.type = type;
        this.name = name;
        this.drawableTop = drawableTop;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getDrawableTop() {
        return drawableTop;
    }

    /**
     * This is the only field that can change after construction; type and name stay as they were
     * passed in.
     */
    public void setDrawableTop(int drawableTop) {
        this.drawableTop = drawableTop;
    }
}
