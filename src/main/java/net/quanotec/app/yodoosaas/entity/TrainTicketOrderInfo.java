/*
 * Holds one passenger's ticket within a train order: ids, the dealt seat and price, refund and
 * change state with their fees, passenger details, and a nested TrainTicketInfo carrying journey
 * data. Most members are plain accessors; getDealSeatName and getSeatType each return a fallback
 * field when their own field is null or empty. Nothing here copies values from the nested
 * trainTicketInfo into this object's own fields such as ticketInfoId, firstSeatTypeName or
 * serviceFee, so both sides must be filled wherever they are read.
 */
package net.quanotec.app.yodoosaas.entity;

import android.text.TextUtils;

public class TrainTicketOrderInfo extends BaseModel {
    private int id;
    /**
     * orderId is a String here and passengerId an int; neither is checked for presence or format.
     */
    private String orderId;
    private int passengerId;
    private String ticketInfoId;
    private String orderTicketId;
    /**
     * enableRefundTicket is a boxed Boolean with three states: true, false, and null when never
     * set. A test such as if (getEnableRefundTicket()) throws NullPointerException on null, so
     * compare against Boolean.TRUE. enableChangeTicket below is a primitive that reads false when
     * unset.
     */
    private Boolean enableRefundTicket;
    private String dealSeatNo;
    private String dealSeatName;
    private double dealTicketPrice;
    /**
     * heightestTicketPrice and dealTicketPrice are stored independently, and nothing here makes
     * one bound the other.
     */
    private double heightestTicketPrice;
    private String refundTicketStatus;
    /**
     * refundTicketFee and refund are separate amounts set by callers; this class does not derive
     * refund from dealTicketPrice minus refundTicketFee.
     */
    private double refundTicketFee;
    private double refund;
    private double dealTicketServiceFee;
    private String ticketType;
    private String changeStatus;
    private String changeRemark;
    private double dealChangeServiceFee;
    private boolean enableChangeTicket;
    /**
     * oriOrderTicketId is only a String; nothing here resolves it to another TrainTicketOrderInfo.
     */
    private String oriOrderTicketId;
    private long createdOn;
    private int createdBy;
    private long updatedOn;
    private int updatedBy;
    private String createOrgCode;
    /**
     * The getter returns this same object rather than a copy, so changes made through it show up
     * here. It is null until set.
     */
    private TrainTicketInfo trainTicketInfo;
    private String passengerName;
    private String passengerCard;
    private String changeOrderNo;
    private String employeeId;
    private String firstSeatTypeName;
    private String ticketTypeName;
    /**
     * serviceFee sits beside dealTicketServiceFee and dealChangeServiceFee; each is read back
     * exactly as set, and no total is computed here.
     */
    private double serviceFee;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getPassengerId() {
        return passengerId;
    }

    public void setPassengerId(int passengerId) {
        this.passengerId = passengerId;
    }

    public String getTicketInfoId() {
        return ticketInfoId;
    }

    public void setTicketInfoId(String ticketInfoId) {
        this.ticketInfoId = ticketInfoId;
    }

    public String getOrderTicketId() {
        return orderTicketId;
    }

    public void setOrderTicketId(String orderTicketId) {
        this.orderTicketId = orderTicketId;
    }

    public Boolean getEnableRefundTicket() {
        return enableRefundTicket;
    }

    public void setEnableRefundTicket(Boolean enableRefundTicket) {
        this.enableRefundTicket = enableRefundTicket;
    }

    public String getDealSeatNo() {
        return dealSeatNo;
    }

    public void setDealSeatNo(String dealSeatNo) {
        this.dealSeatNo = dealSeatNo;
    }

    public String getDealSeatName() {
        // Returns dealSeatName unless it is null or "", and otherwise dealSeatNo. For example,
        // dealSeatName "" with dealSeatNo "12" gives "12", and dealSeatName "A" gives "A". With
        // both unset the result is null.
        return !TextUtils.isEmpty(dealSeatName) ? dealSeatName : dealSeatNo;
    }

    public void setDealSeatName(String dealSeatName) {
        this.dealSeatName = dealSeatName;
    }

    public double getDealTicketPrice() {
        return dealTicketPrice;
    }

    public void setDealTicketPrice(double dealTicketPrice) {
        this.dealTicketPrice = dealTicketPrice;
    }

    public double getHeightestTicketPrice() {
        return heightestTicketPrice;
    }

    public void setHeightestTicketPrice(double heightestTicketPrice) {
        this.heightestTicketPrice = heightestTicketPrice;
    }

    public String getRefundTicketStatus() {
        return refundTicketStatus;
    }

    public void setRefundTicketStatus(String refundTicketStatus) {
        this.refundTicketStatus = refundTicketStatus;
    }

    public double getRefundTicketFee() {
        return refundTicketFee;
    }

    public void setRefundTicketFee(double refundTicketFee) {
        this.refundTicketFee = refundTicketFee;
    }

    public double getRefund() {
        return refund;
    }

    public void setRefund(double refund) {
        this.refund = refund;
    }

    public double getDealTicketServiceFee() {
        return dealTicketServiceFee;
    }

    public void setDealTicketServiceFee(double dealTicketServiceFee) {
        this.dealTicketServiceFee = dealTicketServiceFee;
    }

    public String getTicketType() {
        return ticketType;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    public String getChangeStatus() {
        return changeStatus;
    }

    public void setChangeStatus(String changeStatus) {
        this.changeStatus = changeStatus;
    }

    public String getChangeRemark() {
        return changeRemark;
    }

    public void setChangeRemark(String changeRemark) {
        this.changeRemark = changeRemark;
    }

    public double getDealChangeServiceFee() {
        return dealChangeServiceFee;
    }

    public void setDealChangeServiceFee(double dealChangeServiceFee) {
        this.dealChangeServiceFee = dealChangeServiceFee;
    }

    public boolean isEnableChangeTicket() {
        return enableChangeTicket;
    }

    public void setEnableChangeTicket(boolean enableChangeTicket) {
        this.enableChangeTicket = enableChangeTicket;
    }

    public String getOriOrderTicketId() {
        return oriOrderTicketId;
    }

    public void setOriOrderTicketId(String oriOrderTicketId) {
        this.oriOrderTicketId = oriOrderTicketId;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }

    public int getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(int updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getCreateOrgCode() {
        return createOrgCode;
    }

    public void setCreateOrgCode(String createOrgCode) {
        this.createOrgCode = createOrgCode;
    }

    public TrainTicketInfo getTrainTicketInfo() {
        return trainTicketInfo;
    }

    public void setTrainTicketInfo(TrainTicketInfo trainTicketInfo) {
        this.trainTicketInfo = trainTicketInfo;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getPassengerCard() {
        return passengerCard;
    }

    public void setPassengerCard(String passengerCard) {
        this.passengerCard = passengerCard;
    }

    private String seatType;

    /**
     * Falls back to the first seat type's name when the seat type is null or empty, as
     * TrainTicketInfo does.
     */
    public String getSeatType() {
        // The fallback uses this object's own firstSeatTypeName field, not the one inside
        // trainTicketInfo. It therefore yields null unless setFirstSeatTypeName was called on this
        // object, even when the nested record holds a value.
        return !TextUtils.isEmpty(seatType) ? seatType : firstSeatTypeName;
    }

    public void setSeatType(String seatType) {
        this.seatType = seatType;
    }

    public String getChangeOrderNo() {
        return changeOrderNo;
    }

    public void setChangeOrderNo(String changeOrderNo) {
        this.changeOrderNo = changeOrderNo;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * Returns the raw field, without the seatType preference that getSeatType applies.
     */
    public String getFirstSeatTypeName() {
        return firstSeatTypeName;
    }

    public void setFirstSeatTypeName(String firstSeatTypeName) {
        this.firstSeatTypeName = firstSeatTypeName;
    }

    public String getTicketTypeName() {
        return ticketTypeName;
    }

    public void setTicketTypeName(String ticketTypeName) {
        this.ticketTypeName = ticketTypeName;
    }

    public double getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(double serviceFee) {
        this.serviceFee = serviceFee;
    }
}
