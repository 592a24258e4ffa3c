/*
 * Holds one train ticket's journey and charges: train and seat names, departure and arrival city,
 * station and time, several price and fee amounts, status strings and audit fields. Apart from
 * plain get and set pairs, only getSeatType derives anything, choosing between seatType and
 * firstSeatTypeName. No field is checked or kept in step with another, so callers must fill every
 * value they later read.
 */
package net.quanotec.app.yodoosaas.entity;

import android.text.TextUtils;

/**
 * Fields keep Java defaults until set: numbers read as 0 or 0.0 and objects as null, so an unset
 * amount cannot be told apart from a real zero.
 */
public class TrainTicketInfo extends BaseModel {
    private int id;
    private int orderId;
    private String ticketInfoId;
    private String trainName;
    private String departCityName;
    /**
     * departDateTime and arrivalDateTime are plain longs; nothing here checks that arrival comes
     * after departure or fixes their unit.
     */
    private long departDateTime;
    private String departStationName;
    private String arrivalCityName;
    private String arrivalStationName;
    private long arrivalDateTime;
    private String firstSeatTypeName;
    /**
     * ticketPrice and dealTicketPrice are set separately, and neither is computed from the other
     * or from the fees below. All amounts are binary doubles, so sums can carry rounding error,
     * for example 0.1 + 0.2 giving 0.30000000000000004.
     */
    private double ticketPrice;
    private double dealTicketPrice;
    private String electronicOrderNo;
    private double serviceFee;
    private double deliverFee;
    private double paperTicketFee;
    private String trainTicketType;
    private double changeServiceFee;
    private double grabServiceFee;
    private String changeStatus;
    private long createdOn;
    /**
     * createdBy is a boxed Integer, so it can be null, and unboxing it into an int then throws
     * NullPointerException. updatedBy is a primitive that reads 0 when unset.
     */
    private Integer createdBy;
    private long updatedOn;
    private int updatedBy;
    private String createOrgCode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getTicketInfoId() {
        return ticketInfoId;
    }

    public void setTicketInfoId(String ticketInfoId) {
        this.ticketInfoId = ticketInfoId;
    }

    public String getTrainName() {
        return trainName;
    }

    public void setTrainName(String trainName) {
        this.trainName = trainName;
    }

    public String getDepartCityName() {
        return departCityName;
    }

    public void setDepartCityName(String departCityName) {
        this.departCityName = departCityName;
    }

    public long getDepartDateTime() {
        return departDateTime;
    }

    public void setDepartDateTime(long departDateTime) {
        this.departDateTime = departDateTime;
    }

    public String getDepartStationName() {
        return departStationName;
    }

    public void setDepartStationName(String departStationName) {
        this.departStationName = departStationName;
    }

    public String getArrivalCityName() {
        return arrivalCityName;
    }

    public void setArrivalCityName(String arrivalCityName) {
        this.arrivalCityName = arrivalCityName;
    }

    public String getArrivalStationName() {
        return arrivalStationName;
    }

    public void setArrivalStationName(String arrivalStationName) {
        this.arrivalStationName = arrivalStationName;
    }

    public long getArrivalDateTime() {
        return arrivalDateTime;
    }

    public void setArrivalDateTime(long arrivalDateTime) {
        this.arrivalDateTime = arrivalDateTime;
    }

    /**
     * Returns the raw field even when seatType is set; getSeatType is the accessor that applies
     * the preference.
     */
    public String getFirstSeatTypeName() {
        return firstSeatTypeName;
    }

    public void setFirstSeatTypeName(String firstSeatTypeName) {
        this.firstSeatTypeName = firstSeatTypeName;
    }

    public void setTicketPrice(double ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    public double getTicketPrice() {
        return ticketPrice;
    }

    public double getDealTicketPrice() {
        return dealTicketPrice;
    }

    public void setDealTicketPrice(double dealTicketPrice) {
        this.dealTicketPrice = dealTicketPrice;
    }

    public String getElectronicOrderNo() {
        return electronicOrderNo;
    }

    public void setElectronicOrderNo(String electronicOrderNo) {
        this.electronicOrderNo = electronicOrderNo;
    }

    public double getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(double serviceFee) {
        this.serviceFee = serviceFee;
    }

    public double getDeliverFee() {
        return deliverFee;
    }

    public void setDeliverFee(double deliverFee) {
        this.deliverFee = deliverFee;
    }

    public double getPaperTicketFee() {
        return paperTicketFee;
    }

    public void setPaperTicketFee(double paperTicketFee) {
        this.paperTicketFee = paperTicketFee;
    }

    public String getTrainTicketType() {
        return trainTicketType;
    }

    public void setTrainTicketType(String trainTicketType) {
        this.trainTicketType = trainTicketType;
    }

    public double getChangeServiceFee() {
        return changeServiceFee;
    }

    public void setChangeServiceFee(double changeServiceFee) {
        this.changeServiceFee = changeServiceFee;
    }

    public double getGrabServiceFee() {
        return grabServiceFee;
    }

    public void setGrabServiceFee(double grabServiceFee) {
        this.grabServiceFee = grabServiceFee;
    }

    public String getChangeStatus() {
        return changeStatus;
    }

    public void setChangeStatus(String changeStatus) {
        this.changeStatus = changeStatus;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public Integer getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Integer createdBy) {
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

    /**
     * seatType may stay null, because the getter below then falls back and so no default is
     * needed.
     */
    private String seatType;

    // Falls back to the first seat type name when no seat type is set
    public String getSeatType() {
        // TextUtils.isEmpty treats null and "" alike. seatType "" with firstSeatTypeName "X" gives
        // "X", seatType "Y" gives "Y", and with both unset the result is null. A blank " " counts
        // as non-empty and is returned as it is.
        return !TextUtils.isEmpty(seatType) ? seatType : firstSeatTypeName;
    }

    /**
     * Setting null or "" here restores the fallback to firstSeatTypeName on the next getSeatType
     * call.
     */
    public void setSeatType(String seatType) {
        this.seatType = seatType;
    }
}
