/*
 * Read-only holder filled from server data: a currency code, a total amount and its breakdown.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** Settlement amounts of a claim in one currency. */
public class AdvancesAmountData implements Serializable {
    private String code;
    private double amount;
    /**
     * The breakdown into budget, actual, advance and payable figures.
     */
    private Amount amounts;

    public String getCode() {
        return code;
    }

    public double getAmount() {
        return amount;
    }

    public Amount getAmounts() {
        return amounts;
    }
}
