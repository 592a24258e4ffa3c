/*
 * Mutable holder of a name, an amount and a time, with a getter and a setter for each.
 */
package net.quanotec.app.yodoosaas.entity;

/** One entry of the blotter list: a named amount at a time. */
public class Blotter {
    private String name;
    private double amount;
    /**
     * time is a long and amount is a double; neither is checked on set.
     */
    private long time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
