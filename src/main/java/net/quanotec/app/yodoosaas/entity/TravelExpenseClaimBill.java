/*
 * Adds the fields only a travel claim carries to BaseClaimBill: the linked business trip bill id,
 * its bill books and its cash advance bills. Only setters exist, so the object is filled in and
 * then serialized for sending.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/** Travel expense claim bill as sent to the server. */
public class TravelExpenseClaimBill extends BaseClaimBill {
    private String businessTripBillId;
    private List<BillBook> billBooks;
    private List<WriteOffCashAdvanceBill> cashAdvanceBills;

    public void setBusinessTripBillId(String businessTripBillId) {
        this.businessTripBillId = businessTripBillId;
    }

    public void setBillBooks(List<BillBook> billBooks) {
        this.billBooks = billBooks;
    }

    public void setCashAdvanceBills(List<WriteOffCashAdvanceBill> cashAdvanceBills) {
        this.cashAdvanceBills = cashAdvanceBills;
    }
}
