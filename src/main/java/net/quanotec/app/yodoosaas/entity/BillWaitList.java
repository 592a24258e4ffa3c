/*
 * Adds only the read-only cashAdvances text to the fields inherited from BusinessBillList.
 */
package net.quanotec.app.yodoosaas.entity;

/** Bill waiting to be claimed or repaid; cashAdvances is the text shown for a cash advance. */
public class BillWaitList extends BusinessBillList {
    private String cashAdvances;

    public String getCashAdvances() {
        return cashAdvances;
    }
}
