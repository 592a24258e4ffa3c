/*
 * Holds a submitted daily expense claim: id, proposer, approval type, tally names, creation and
 * update times, the expense lines as BookData and the advance amounts as AdvancesAmountData. Only
 * createdBy can be set, through the overrides of BaseSubmitedBill.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/** Submitted daily expenses claim bill. */
public class SubmitedDailyExpensesClaimBillDetail extends BaseSubmitedBill {
    private String id;
    private String proposer;
    private int approvalType;
    private String tallyDepartName;
    private String tallyProjectName;
    private long createdOn;
    private int createdBy;
    private long updatedOn;
    /**
     * Both lists are returned as stored, so an unset field gives null rather than an empty list.
     */
    private List<BookData> bookDatas;
    private List<AdvancesAmountData> advancesAmountDatas;

    public String getId() {
        return id;
    }

    public String getProposer() {
        return proposer;
    }

    public int getApprovalType() {
        return approvalType;
    }

    public String getTallyDepartName() {
        return tallyDepartName;
    }

    public String getTallyProjectName() {
        return tallyProjectName;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

    public List<BookData> getBookDatas() {
        return bookDatas;
    }

    public List<AdvancesAmountData> getAdvancesAmountDatas() {
        return advancesAmountDatas;
    }

    /**
     * Overriding keeps createdBy in this class, so BaseSubmitedBill callers reach this field.
     */
    @Override
    public int getCreatedBy() {
        return createdBy;
    }

    @Override
    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }
}
