/*
 * Read-only view of a submitted advance repayment: proposer, approval type, tally names, creation
 * time and a list of AdvanceInfo items. Only createdBy can be changed, through the overrides of
 * BaseSubmitedBill.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/** Submitted advance repayment bill. */
public class SubmitedAdvanceRepaymentBillDetail extends BaseSubmitedBill {
    private String proposer;
    private int approvalType;
    private String tallyDepartName;
    private String tallyProjectName;
    private long createdOn;
    private int createdBy;
    /**
     * Null, not empty, when unset; the getter returns the stored list.
     */
    private List<AdvanceInfo> cashAdvances;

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

    public List<AdvanceInfo> getCashAdvances() {
        return cashAdvances;
    }

    /**
     * The overrides keep createdBy in this class's own field, so calls through a BaseSubmitedBill
     * reference read and write this value.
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
