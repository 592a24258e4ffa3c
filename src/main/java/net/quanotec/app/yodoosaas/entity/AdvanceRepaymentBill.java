/*
 * A write-only payload: fields are only set, and the server receives them when the private fields
 * are serialized.
 */
package net.quanotec.app.yodoosaas.entity;

/** Advance repayment bill as sent to the server when saved. */
public class AdvanceRepaymentBill {
    /**
     * Links the repayment to the cash advance bill it repays.
     */
    private String cashAdvanceBillId;
    /**
     * currencySettleType and billApprovalStatus are plain int codes; nothing here checks their
     * values.
     */
    private int currencySettleType;
    private String payType;
    private String remark;
    private int billApprovalStatus;

    public void setCashAdvanceBillId(String cashAdvanceBillId) {
        this.cashAdvanceBillId = cashAdvanceBillId;
    }

    public void setCurrencySettleType(int currencySettleType) {
        this.currencySettleType = currencySettleType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setBillApprovalStatus(int billApprovalStatus) {
        this.billApprovalStatus = billApprovalStatus;
    }
}
