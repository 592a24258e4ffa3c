/*
 * Adds the read-only tempAmount to the amount, currency and currency id inherited from
 * AdvanceInfo.
 */
package net.quanotec.app.yodoosaas.entity;

/** Cash advance amount of a submitted bill; tempAmount is the amount still open. */
public class CashAdvance extends AdvanceInfo {
    private double tempAmount;

    public double getTempAmount() {
        return tempAmount;
    }
}
