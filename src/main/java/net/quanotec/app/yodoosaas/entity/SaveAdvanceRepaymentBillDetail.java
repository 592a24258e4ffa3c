/*
 * Read-only draft holding a remark, pay type and settle type, plus a nested
 * SaveCashAdvanceBillDetail under cashAdvanceBill.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** Saved (draft) advance repayment bill. */
public class SaveAdvanceRepaymentBillDetail implements Serializable {
    private String remark;
    private String payType;
    private int currencySettleType;
    /**
     * Null when the draft carries no nested bill, and the getter hands back this same reference
     * rather than a copy.
     */
    private SaveCashAdvanceBillDetail cashAdvanceBill;

    public String getRemark() {
        return remark;
    }

    public String getPayType() {
        return payType;
    }

    public int getCurrencySettleType() {
        return currencySettleType;
    }

    public SaveCashAdvanceBillDetail getCashAdvanceBill() {
        return cashAdvanceBill;
    }
}
