/*
 * Holds a draft daily expenses application as read-only values: applicant ids and approval type,
 * tally department and project, a planned date and joined personnel, its cost budget lines, an
 * ifAdvance flag and the payment and bank fields. Nothing in the class assigns them, so each reads
 * null, 0 or false until filled from outside.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;
import java.util.List;

/** Saved (draft) daily expenses application bill. */
public class SaveDailyExpensesApplicationBillDetail implements Serializable {
    private String remark;
    private int approvalType;
    private String applyUserIds;
    private int tallyDepartId;
    private String tallyDepartName;
    private int tallyProjectId;
    private String tallyProjectName;
    /**
     * planDate is a raw long with no unit fixed here; 0 means unset.
     */
    private long planDate;
    private String joinPersonnel;
    /**
     * getCostBudgets hands out the stored list itself, so edits by a caller change this draft;
     * null, not empty, when unset.
     */
    private List<CostBudget> costBudgets;
    /**
     * isIfAdvance keeps the field name after the is prefix and reads false when unset.
     */
    private boolean ifAdvance;
    /**
     * Payment and bank fields are kept whatever ifAdvance holds; nothing here ties them to the
     * flag.
     */
    private String payType;
    private int currencySettleType;
    private String receiver;
    private String bankNo;
    private String bankName;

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

    public long getPlanDate() {
        return planDate;
    }

    public String getJoinPersonnel() {
        return joinPersonnel;
    }

    public List<CostBudget> getCostBudgets() {
        return costBudgets;
    }

    public boolean isIfAdvance() {
        return ifAdvance;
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
}
