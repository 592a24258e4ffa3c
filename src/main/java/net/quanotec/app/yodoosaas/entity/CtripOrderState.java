/*
 * Read-only pair of an order id and an int status; the status reads 0 when it was never filled.
 */
package net.quanotec.app.yodoosaas.entity;

/** Reimbursement state of a Ctrip order; status 1 means reimbursed. */
public class CtripOrderState {
    private String orderId;
    private int status;

    public String getOrderId() {
        return orderId;
    }

    public int getStatus() {
        return status;
    }
}
