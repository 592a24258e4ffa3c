/*
 * Carries one refund record as plain data: order and refund identifiers, amounts, application and
 * audit times, the refund reason, status strings, audit fields, and a list of FlightRefundDtlInfos
 * detail rows. Each method only gets or sets its own field, so no amount is derived and no status
 * is kept in step with another. Unset fields stay at Java defaults, which means null for the
 * Strings and the list and 0 for the numbers.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * 
 * Filename: FlightRefundInfos.java
 * <p/>
 * <p/>
 * Description: 退票信息数据模型
 */
public class FlightRefundInfos extends BaseModel {

    private int id;
    private int orderType;//订单类型
    /**
     * The amounts are independent doubles; no refund total is worked out from payCustomerAmount
     * and otherDeductibleAmount in this class.
     */
    private double payCustomerAmount;//客户支付金额
    private double otherDeductibleAmount;//其他扣款
    /**
     * The updater is a String here while createdBy is an int, so the two user fields cannot be
     * compared without a conversion.
     */
    private String updatedBy;
    /**
     * The order id is a String, unlike the int orderid kept by FlightRebookedInfo and
     * InsuranceInfo.
     */
    private String orderId; //业务order号
    /**
     * The refund time is a String, while refundAplyTime and refundAuditedTime are longs; nothing
     * parses one form into the other, so each is read in the form it was stored.
     */
    private String refundTime; //退还时间
    private String refundStatus; //退款状态
    private String tokenNO;//订单交易流水号
    private String refundOrderId;//退票流水号
    private long refundAplyTime; //退票申请时间
    private long refundAuditedTime; //审核时间
    private String refundDesc; //退票原因
    
    private long createdOn;
    private int createdBy;
    private long updatedOn;
    private String createOrgCode;
    private String audited;
    /**
     * Kept apart from refundStatus and audited; setting any one of the three leaves the others as
     * they were.
     */
    private String status;//辅助字段，退票状态
    /**
     * Null until set; the getter and setter pass the same list reference through without copying
     * it.
     */
    private List<FlightRefundDtlInfos> flightRefundDtlInfos;

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public double getPayCustomerAmount() {
        return payCustomerAmount;
    }

    public void setPayCustomerAmount(double payCustomerAmount) {
        this.payCustomerAmount = payCustomerAmount;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public void setRefundTime(String refundTime) {
        this.refundTime = refundTime;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(String refundStatus) {
        this.refundStatus = refundStatus;
    }

    public String getTokenNO() {
        return tokenNO;
    }

    public void setTokenNO(String tokenNO) {
        this.tokenNO = tokenNO;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }

    public String getAudited() {
        return audited;
    }

    public void setAudited(String audited) {
        this.audited = audited;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public long getRefundAplyTime() {
        return refundAplyTime;
    }

    public void setRefundAplyTime(long refundAplyTime) {
        this.refundAplyTime = refundAplyTime;
    }

    public String getRefundOrderId() {
        return refundOrderId;
    }

    public void setRefundOrderId(String refundOrderId) {
        this.refundOrderId = refundOrderId;
    }

    public String getRefundDesc() {
        return refundDesc;
    }

    public void setRefundDesc(String refundDesc) {
        this.refundDesc = refundDesc;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public long getRefundAuditedTime() {
        return refundAuditedTime;
    }

    public void setRefundAuditedTime(long refundAuditedTime) {
        this.refundAuditedTime = refundAuditedTime;
    }

    public String getCreateOrgCode() {
        return createOrgCode;
    }

    public void setCreateOrgCode(String createOrgCode) {
        this.createOrgCode = createOrgCode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getOtherDeductibleAmount() {
        return otherDeductibleAmount;
    }

    public void setOtherDeductibleAmount(double otherDeductibleAmount) {
        this.otherDeductibleAmount = otherDeductibleAmount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<FlightRefundDtlInfos> getFlightRefundDtlInfos() {
        return flightRefundDtlInfos;
    }

    public void setFlightRefundDtlInfos(List<FlightRefundDtlInfos> flightRefundDtlInfos) {
        this.flightRefundDtlInfos = flightRefundDtlInfos;
    }
}
