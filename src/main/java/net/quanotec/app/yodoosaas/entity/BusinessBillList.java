/*
 * Holds one row of a bill list, with summary fields, child lists and leave and trip details. Some
 * values come in paired fields: createOn with createdOn, updateOn with updatedOn, and uuid with
 * id. The getters merge each pair so that either spelling yields a value: a getter returns its own
 * field unless it is 0 or empty, and then returns its partner. Setters write only their own field.
 * clone gives a field-by-field copy, and the class implements Cloneable, which keeps the copy from
 * failing.
 */
package net.quanotec.app.yodoosaas.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 申请单列表实体类
 */
public class BusinessBillList implements Serializable, Cloneable {
    /**
     * Also serves as the fallback for getUuid when uuid is null or empty.
     */
    private String id;
    private int createBy;
    private String typeName;// 申请单类型名称
    /**
     * Paired with createdOn. getCreateOn and getCreatedOn each prefer their own field and fall
     * back to the other when it is 0.
     */
    private long createOn;
    private String uuid;// 申请单ID
    private int type;// 申请单类型
    /**
     * Paired with updatedOn through getUpdateOn and getUpdatedOn, using the same zero fallback.
     */
    private long updateOn;// 申请单最后更新时间
    private long startDate;
    private long endDate;
    private int billApprovalStatus;// 申请单审批状态
    private String remark;
    private String proposer;// 申请人
    private long createdOn;// 申请单创建时间
    private long updatedOn;// 申请单最后更新时间
    /**
     * Held as a String rather than a number, so no arithmetic is done on it in this class.
     */
    private String cashAdvancesWaitAmount;// 待还金额
    private List<TravelBookbeans> beans;// 工单集合
    private int billExpenseStatus;// 申请单费用状态
    private String orderNo;// 申请单号
    private List<FormatCostBudget> formatCostBudget;
    private List<CashAdvance> cashAdvance;
    private List<AdvancesAmountData> amountDatas;
    private String leaveTimeSpanD;//时间跨度
    private String leveaType;//请假类型
    private String timeSpanM;//请假时长
    /**
     * Defaults to false when never set.
     */
    private boolean ifLegalHoliday;//公假
    private String passengers;//乘车人
    private String avatar;//头像

    public BusinessBillList() {

    }

    /**
     * Sets only these five fields; every other field keeps its Java default of null, 0 or false.
     */
    public BusinessBillList(int createBy, String uuid, int type,
            long updateOn, int billApprovalStatus) {
        super();
        this.createBy = createBy;
        this.uuid = uuid;
        this.type = type;
        this.updateOn = updateOn;
        this.billApprovalStatus = billApprovalStatus;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getCreateBy() {
        return createBy;
    }

    public void setCreateBy(int createBy) {
        this.createBy = createBy;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUuid() {
        // Example: uuid null and id "A1" gives "A1"; uuid "B2" gives "B2" whatever id is. If both
        // are empty, id is returned as it is, possibly null.
        return TextUtils.isEmpty(uuid) ? id : uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getUpdateOn() {
        // Example: updateOn 0 and updatedOn 1500 gives 1500, while updateOn 1200 gives 1200. With
        // both set to 1200 and 1500, this returns 1200 while getUpdatedOn returns 1500. If both
        // are 0, the result is 0.
        return updateOn == 0 ? updatedOn : updateOn;
    }

    public void setUpdateOn(long updateOn) {
        this.updateOn = updateOn;
    }

    public long getUpdatedOn() {
        // Mirror of getUpdateOn with the preference reversed: updatedOn 0 and updateOn 1200 gives
        // 1200.
        return updatedOn == 0 ? updateOn : updatedOn;
    }

    public void setUpdatedOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }

    public int getBillApprovalStatus() {
        return billApprovalStatus;
    }

    public void setBillApprovalStatus(int billApprovalStatus) {
        this.billApprovalStatus = billApprovalStatus;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getProposer() {
        return proposer;
    }

    public void setProposer(String proposer) {
        this.proposer = proposer;
    }

    public long getCreatedOn() {
        // Example: createdOn 0 and createOn 900 gives 900. If both are non-zero, this returns
        // createdOn and getCreateOn returns createOn.
        return createdOn == 0 ? createOn : createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public long getCreateOn() {
        // Mirror of getCreatedOn: createOn 0 falls back to createdOn, and both 0 gives 0.
        return createOn == 0 ? createdOn : createOn;
    }

    public void setCreateOn(long createOn) {
        this.createOn = createOn;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCashAdvancesWaitAmount() {
        return cashAdvancesWaitAmount;
    }

    public void setCashAdvancesWaitAmount(String cashAdvancesWaitAmount) {
        this.cashAdvancesWaitAmount = cashAdvancesWaitAmount;
    }

    public List<TravelBookbeans> getBeans() {
        // Returns the stored list reference itself, so edits by callers change this object; it is
        // null until set.
        return beans;
    }

    public void setBeans(List<TravelBookbeans> beans) {
        this.beans = beans;
    }

    public int getBillExpenseStatus() {
        return billExpenseStatus;
    }

    public void setBillExpenseStatus(int billExpenseStatus) {
        this.billExpenseStatus = billExpenseStatus;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public List<FormatCostBudget> getFormatCostBudget() {
        return formatCostBudget;
    }

    public void setFormatCostBudget(List<FormatCostBudget> formatCostBudget) {
        this.formatCostBudget = formatCostBudget;
    }

    public List<CashAdvance> getCashAdvance() {
        return cashAdvance;
    }

    public void setCashAdvance(List<CashAdvance> cashAdvance) {
        this.cashAdvance = cashAdvance;
    }

    public List<AdvancesAmountData> getAmountDatas() {
        return amountDatas;
    }

    public void setAmountDatas(List<AdvancesAmountData> amountDatas) {
        this.amountDatas = amountDatas;
    }

    public String getLeaveTimeSpanD() {
        return leaveTimeSpanD;
    }

    public void setLeaveTimeSpanD(String leaveTimeSpanD) {
        this.leaveTimeSpanD = leaveTimeSpanD;
    }

    public String getLeveaType() {
        return leveaType;
    }

    public void setLeveaType(String leveaType) {
        this.leveaType = leveaType;
    }

    public String getTimeSpanM() {
        return timeSpanM;
    }

    public void setTimeSpanM(String timeSpanM) {
        this.timeSpanM = timeSpanM;
    }

    public boolean isIfLegalHoliday() {
        return ifLegalHoliday;
    }

    public void setIfLegalHoliday(boolean ifLegalHoliday) {
        this.ifLegalHoliday = ifLegalHoliday;
    }

    public String getPassengers() {
        return passengers;
    }

    public void setPassengers(String passengers) {
        this.passengers = passengers;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    @Override
    protected BusinessBillList clone() throws CloneNotSupportedException {
        return (BusinessBillList) super.clone();
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
