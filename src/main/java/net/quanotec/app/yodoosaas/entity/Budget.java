/*
 * Mutable, serializable budget line with a getter and a setter for project, amount and currency.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** Budget line of an application bill. */
public class Budget implements Serializable {
    private String billProject;
    /**
     * A double in the currency named by the currency field; nothing here checks its sign or range.
     */
    private double amount;
    private String currency;

    public String getBillProject() {
        return billProject;
    }

    public void setBillProject(String billProject) {
        this.billProject = billProject;
    }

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
}
