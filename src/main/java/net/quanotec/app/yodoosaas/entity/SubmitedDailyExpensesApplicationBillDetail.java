/*
 * Holds a submitted daily expenses application: id and proposer, approval type, tally names,
 * planned date and personnel, creation and update times, three status codes, formatted cost budget
 * lines and its advances. Every field has only a getter except createdBy, whose getter and setter
 * override BaseSubmitedBill.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/** Submitted daily expenses application bill. */
public class SubmitedDailyExpensesApplicationBillDetail extends BaseSubmitedBill {
    private String id;
    private String proposer;
    private int approvalType;
    private String tallyDepartName;
    private String tallyProjectName;
    private long planDate;
    private String joinPersonnel;
    private long createdOn;
    private int createdBy;
    private long updatedOn;
    /**
     * The three status fields are raw ints with no meaning fixed here; each reads 0 when unset, so
     * 0 cannot be told from a missing value.
     */
    private int billApprovalStatus;
    private int billExpenseStatus;
    private int financeApprovalStatus;
    /**
     * Budgets come as FormatCostBudget rather than the CostBudget type the draft application
     * holds.
     */
    private List<FormatCostBudget> formatCostBudgets;
    /**
     * Advances reuse the CashAdvance type that the cash advance draft also lists.
     */
    private List<CashAdvance> advances;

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

    public long getPlanDate() {
        return planDate;
    }

    public String getJoinPersonnel() {
        return joinPersonnel;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

    public int getBillApprovalStatus() {
        return billApprovalStatus;
    }

    public int getBillExpenseStatus() {
        return billExpenseStatus;
    }

    public int getFinanceApprovalStatus() {
        return financeApprovalStatus;
    }

    public List<FormatCostBudget> getFormatCostBudgets() {
        return formatCostBudgets;
    }

    public List<CashAdvance> getAdvances() {
        return advances;
    }

    /**
     * Dynamic dispatch sends BaseSubmitedBill callers to this class's createdBy field.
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
