/*
 * Serializable holder of one amount, with its currency text and its currency id.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** One currency amount of a cash advance. */
public class AdvanceInfo implements Serializable {
    private double amount;
    private String currency;
    /**
     * currencyId has a setter but no getter here, so this class only ever writes it.
     */
    private int currencyId;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCurrencyId(int currencyId) {
        this.currencyId = currencyId;
    }
}
