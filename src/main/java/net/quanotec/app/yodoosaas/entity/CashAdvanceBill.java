/*
 * Write-only payload that adds to the shared claim fields a link to a daily expense bill or a
 * business trip bill, plus the list of advance amounts.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/** Cash advance bill sent to the server. */
public class CashAdvanceBill extends BaseClaimBill {
    private String dailyExpenseBillId;
    private String businessTripBillId;
    /**
     * The setter stores the caller's list itself, not a copy, so later changes to that list are
     * part of this bill.
     */
    private List<AdvanceInfo> cashAdvances;

    public void setDailyExpenseBillId(String dailyExpenseBillId) {
        this.dailyExpenseBillId = dailyExpenseBillId;
    }

    public void setBusinessTripBillId(String businessTripBillId) {
        this.businessTripBillId = businessTripBillId;
    }

    public void setCashAdvances(List<AdvanceInfo> cashAdvances) {
        this.cashAdvances = cashAdvances;
    }
}
