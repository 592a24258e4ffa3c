/*
 * Holds a draft daily expense claim as read-only values: applicant ids, approval type, tally
 * department and project, payment and bank fields, the expense lines in copyBooks, one linked
 * DailyExpenseBill and a list of ClaimCashAdvanceBill entries. All getters return stored
 * references, so both lists are shared with callers rather than copied, and fields stay null or 0
 * until filled from outside.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;
import java.util.List;

/** Saved (draft) daily expenses claim bill. */
public class SaveDailyExpensesClaimBillDetail implements Serializable {
    private String remark;
    private int approvalType;
    private String applyUserIds;
    private int tallyDepartId;
    private String tallyDepartName;
    private int tallyProjectId;
    private String tallyProjectName;
    private String payType;
    private int currencySettleType;
    private String receiver;
    private String bankNo;
    private String bankName;
    /**
     * Each element is one ExpensesList; the field is null rather than an empty list when unset.
     */
    private List<ExpensesList> copyBooks;
    /**
     * A single linked DailyExpenseBill, or null when none was set.
     */
    private DailyExpenseBill dailyExpenseBill;
    /**
     * Unlike the draft daily application, this claim has no ifAdvance flag; advance bills come as
     * this list instead.
     */
    private List<ClaimCashAdvanceBill> cashAdvanceBills;

    public String getRemark() {
        return remark;
    }

    public int getApprovalType() {
        return approvalType;
    }

    public String getApplyUserIds() {
        return applyUserIds;
    }

    public int getTallyDepartId() {
        return tallyDepartId;
    }

    public String getTallyDepartName() {
        return tallyDepartName;
    }

    public int getTallyProjectId() {
        return tallyProjectId;
    }

    public String getTallyProjectName() {
        return tallyProjectName;
    }

    public String getPayType() {
        return payType;
    }

    public int getCurrencySettleType() {
        return currencySettleType;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getBankNo() {
        return bankNo;
    }

    public String getBankName() {
        return bankName;
    }

    public List<ExpensesList> getCopyBooks() {
        return copyBooks;
    }

    public DailyExpenseBill getDailyExpenseBill() {
        return dailyExpenseBill;
    }

    public List<ClaimCashAdvanceBill> getCashAdvanceBills() {
        return cashAdvanceBills;
    }
}
