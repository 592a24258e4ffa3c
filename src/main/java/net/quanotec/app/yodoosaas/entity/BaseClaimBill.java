/*
 * A mostly write-only base for claim and cash advance payloads: screens set each field, and
 * serializing the private fields carries them to the server. It holds the approval status and
 * method, the department and project the cost is booked to, the payment type and settle currency,
 * a remark and the receiver's bank account. Only applyUserIds can be read back.
 */
package net.quanotec.app.yodoosaas.entity;

/** Fields shared by the claim and cash advance bills sent to the server. */
public class BaseClaimBill {
    /**
     * billApprovalStatus and approvalType are int codes whose values are not checked here.
     */
    private int billApprovalStatus;
    private int approvalType;
    /**
     * Each of department and project is a name plus a separate int id, and each is set on its own.
     */
    private String tallyDepartName;
    private int tallyDepartId;
    private String tallyProjectName;
    private int tallyProjectId;
    private String payType;
    private int currencySettleType;
    private String remark;
    private String receiver;
    private String bankNo;
    private String bankName;
    /**
     * Applicant ids travel as one String; this is the only field with a getter.
     */
    private String applyUserIds;

    public void setBillApprovalStatus(int billApprovalStatus) {
        this.billApprovalStatus = billApprovalStatus;
    }

    public void setApprovalType(int approvalType) {
        this.approvalType = approvalType;
    }

    public void setTallyDepartName(String tallyDepartName) {
        this.tallyDepartName = tallyDepartName;
    }

    public void setTallyDepartId(int tallyDepartId) {
        this.tallyDepartId = tallyDepartId;
    }

    public void setTallyProjectName(String tallyProjectName) {
        this.tallyProjectName = tallyProjectName;
    }

    public void setTallyProjectId(int tallyProjectId) {
        this.tallyProjectId = tallyProjectId;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setCurrencySettleType(int currencySettleType) {
        this.currencySettleType = currencySettleType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getApplyUserIds() {
        return applyUserIds;
    }

    public void setApplyUserIds(String applyUserIds) {
        this.applyUserIds = applyUserIds;
    }
}
