/*
 * Adds three fields on top of BaseClaimBill that can only be set. Nothing here reads them back, so
 * their only consumer is whatever reads the object as a whole.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/** Daily expenses claim bill sent to the server. */
public class DailyExpenseClaimBill extends BaseClaimBill {
    /**
     * Stays null until setDailyExpenseBillId is called; the two lists likewise stay null, not
     * empty, until they are set.
     */
    private String dailyExpenseBillId;
    private List<WriteOffCashAdvanceBill> cashAdvanceBills;
    private List<BillBook> billBooks;

    public void setDailyExpenseBillId(String dailyExpenseBillId) {
        this.dailyExpenseBillId = dailyExpenseBillId;
    }

    public void setCashAdvanceBills(List<WriteOffCashAdvanceBill> cashAdvanceBills) {
        this.cashAdvanceBills = cashAdvanceBills;
    }

    public void setBillBooks(List<BillBook> billBooks) {
        this.billBooks = billBooks;
    }
}
