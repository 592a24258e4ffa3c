/*
 * All three values are fixed by the constructor and only read afterwards.
 */
package net.quanotec.app.yodoosaas.entity;

/** Bill category: its type code, name and icon resource. */
public class BillCate {
    private int cate;
    private String name;
    /**
     * An int resource id, stored as given.
     */
    private int icon;

    public BillCate(int cate, String name, int icon) {
        this.cate = cate;
        this.name = name;
        this.icon = icon;
    }

    public int getCate() {
        return cate;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
