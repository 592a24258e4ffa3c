/*
 * Has no setters, so the four figures come only from deserialized server data.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** Budget, actual, advance and payable amounts of one settlement currency. */
public class Amount implements Serializable {
    private double budgetAmount;
    private double realityAmount;
    /**
     * Each figure is stored on its own; nothing here derives one from the others.
     */
    private double advanceAmount;
    private double payAmount;

    public double getBudgetAmount() {
        return budgetAmount;
    }

    public double getRealityAmount() {
        return realityAmount;
    }

    public double getAdvanceAmount() {
        return advanceAmount;
    }

    public double getPayAmount() {
        return payAmount;
    }
}
