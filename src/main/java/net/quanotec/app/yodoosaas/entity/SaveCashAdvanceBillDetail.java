/*
 * Carries a draft cash advance bill as read-only values: applicant ids and approval type, the
 * department and project it is tallied to, payment and bank fields, its advance lines and up to
 * two linked application bills. Nothing here assigns the fields, so each keeps its language
 * default (null or 0) until filled from outside the class, and every getter returns the stored
 * value or reference as is.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;
import java.util.List;

/** Saved (draft) cash advance bill. */
public class SaveCashAdvanceBillDetail implements Serializable {
    private String id;
    private String remark;
    private int approvalType;
    /**
     * applyUserIds is one String, not a list; this class does no splitting of it.
     */
    private String applyUserIds;
    /**
     * Department and project are each kept as an id plus a name, not checked against each other
     * here; an unset id reads 0.
     */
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
     * updatedOn is a raw long with no unit fixed here; 0 means it was never set.
     */
    private long updatedOn;
    /**
     * getCashAdvances returns the stored list itself, so changes a caller makes to it show in this
     * draft.
     */
    private List<CashAdvance> cashAdvances;
    /**
     * Both linked bills share the RelationBaseApplicationBill type, so only the field used tells
     * which kind a bill is.
     */
    private RelationBaseApplicationBill dailyExpenseBill;
    private RelationBaseApplicationBill businessTripBill;

    public String getId() {
        return id;
    }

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

    public long getUpdatedOn() {
        return updatedOn;
    }

    public List<CashAdvance> getCashAdvances() {
        return cashAdvances;
    }

    public RelationBaseApplicationBill getDailyExpenseBill() {
        return dailyExpenseBill;
    }

    public RelationBaseApplicationBill getBusinessTripBill() {
        return businessTripBill;
    }
}
