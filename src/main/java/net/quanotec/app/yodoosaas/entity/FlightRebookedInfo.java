/*
 * Carries one rebooking record as plain data: identifiers that link it to an order, a passenger
 * and a flight; the ch-prefixed airline, flight, time, airport and terminal fields; the fee
 * amounts; the status strings; the audit fields; and a list of FlightInfo legs. Each method only
 * gets or sets its own field, so no setter validates, derives or keeps two fields in step. Unset
 * fields keep Java defaults: 0 for the int, long and double fields, and null for the String and
 * list fields. Callers fill the record field by field and read it back in any order.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * 
 * Filename: FlightRebookedInfo.java
 * <p>
 * <p/>
 * Description: 改签记录数据模型
 */
public class FlightRebookedInfo extends BaseModel {

    /**
     * Plain int identifier that reads 0 until set, so a fresh instance cannot be told apart from
     * one whose id really is 0.
     */
    private int id;
    /**
     * The order reference is an int here, while FlightRefundInfos keeps its orderId as a String,
     * so moving a value between the two needs an explicit conversion.
     */
    private int orderid;
    private int passengerInfoId;
    /**
     * Ordering number with no range check; any int, negative included, is stored exactly as given.
     */
    private int sequence;
    /**
     * Kept as a String and separate from the numeric id above; the two are never compared or
     * synced in this class.
     */
    private String rebookId; //改签业务 ID
    private int flightId;
    private String tmcUserId;
    private String tmcUserName;
    private String passengerName;
    /**
     * This status string is held apart from rebookStatus below; setting one leaves the other
     * unchanged, so code that shows a status must choose which field it reads.
     */
    private String chStatus;
    /**
     * The fee amounts here and in priceDifferential, dateChangeFee and sendTicketFee are
     * independent doubles, and no total is computed in this class, so any sum of them is left to
     * the caller.
     */
    private double chFee;//改签机票钱
    private double rebookServiceFee;//改签服务费
    /**
     * Both times are raw long values with no unit fixed by this class, and they are not checked
     * against each other, so their order is whatever the caller set.
     */
    private long rebookingTime;
    private long rebookedTime;
    private String oriTicketNo;
    private String chTicketNo;
    private String chAirline; //改签航空公司code
    private String chAirlineName; //改签航空公司name
    private String chAirType;
    private String chFlight;
    private String subClass; //舱位代码
    /**
     * Take-off and arrival are also raw longs; nothing here requires arrival to be later than
     * take-off.
     */
    private long chTakeOffTime;//起飞时间
    private long chArrivalTime;//到达时间
    private String chDepartCityName;
    private String chDepartPortName;
    private String chDepartTerminalName;
    private String chArriveCityName;
    private String chArrivePortName;
    private String chArriveTerminalName;
    private String rebookStatus;//改签状态
    private double priceDifferential; //票面差值
    private double dateChangeFee;//改期费
    private double sendTicketFee; //送票服务费
    /**
     * This carries the same comment as chAirline but is a separate field; a setter on either one
     * leaves the other as it was, so both must be filled if both are read.
     */
    private String chAirLineCode;//改签航空公司code
    /**
     * Counterpart of chAirLineCode for the original ticket; it is not derived from oriTicketNo, so
     * it must be set on its own.
     */
    private String oriAirLineCode;//原票航空公司code


    /**
     * Audit fields hold the creation and update times as longs, the two user references as ints
     * and the organisation code as a String; none is stamped automatically, so the caller sets
     * each one.
     */
    private long createdOn;
    private int createdBy;
    private long updatedOn;
    private int updatedBy;
    private String createOrgCode;
    /**
     * Null until setFlightInfos is called, so readers must check it before iterating.
     */
    private List<FlightInfo> flightInfos;//航程信息

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrderid() {
        return orderid;
    }

    public void setOrderid(int orderid) {
        this.orderid = orderid;
    }

    public int getPassengerInfoId() {
        return passengerInfoId;
    }

    public void setPassengerInfoId(int passengerInfoId) {
        this.passengerInfoId = passengerInfoId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getRebookId() {
        return rebookId;
    }

    public void setRebookId(String rebookId) {
        this.rebookId = rebookId;
    }

    public int getFlightId() {
        return flightId;
    }

    public void setFlightId(int flightId) {
        this.flightId = flightId;
    }

    public String getTmcUserId() {
        return tmcUserId;
    }

    public void setTmcUserId(String tmcUserId) {
        this.tmcUserId = tmcUserId;
    }

    public String getTmcUserName() {
        return tmcUserName;
    }

    public void setTmcUserName(String tmcUserName) {
        this.tmcUserName = tmcUserName;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getChStatus() {
        return chStatus;
    }

    public void setChStatus(String chStatus) {
        this.chStatus = chStatus;
    }

    public double getChFee() {
        return chFee;
    }

    public void setChFee(double chFee) {
        this.chFee = chFee;
    }

    public double getRebookServiceFee() {
        return rebookServiceFee;
    }

    public void setRebookServiceFee(double rebookServiceFee) {
        this.rebookServiceFee = rebookServiceFee;
    }

    public long getRebookingTime() {
        return rebookingTime;
    }

    public void setRebookingTime(long rebookingTime) {
        this.rebookingTime = rebookingTime;
    }

    public long getRebookedTime() {
        return rebookedTime;
    }

    public void setRebookedTime(long rebookedTime) {
        this.rebookedTime = rebookedTime;
    }

    public String getOriTicketNo() {
        return oriTicketNo;
    }

    public void setOriTicketNo(String oriTicketNo) {
        this.oriTicketNo = oriTicketNo;
    }

    public String getChTicketNo() {
        return chTicketNo;
    }

    public void setChTicketNo(String chTicketNo) {
        this.chTicketNo = chTicketNo;
    }

    public String getChAirline() {
        return chAirline;
    }

    public void setChAirline(String chAirline) {
        this.chAirline = chAirline;
    }

    public String getChAirlineName() {
        return chAirlineName;
    }

    public void setChAirlineName(String chAirlineName) {
        this.chAirlineName = chAirlineName;
    }

    public String getChAirType() {
        return chAirType;
    }

    public void setChAirType(String chAirType) {
        this.chAirType = chAirType;
    }

    public String getChFlight() {
        return chFlight;
    }

    public void setChFlight(String chFlight) {
        this.chFlight = chFlight;
    }

    public String getSubClass() {
        return subClass;
    }

    public void setSubClass(String subClass) {
        this.subClass = subClass;
    }

    public long getChTakeOffTime() {
        return chTakeOffTime;
    }

    public void setChTakeOffTime(long chTakeOffTime) {
        this.chTakeOffTime = chTakeOffTime;
    }

    public long getChArrivalTime() {
        return chArrivalTime;
    }

    public void setChArrivalTime(long chArrivalTime) {
        this.chArrivalTime = chArrivalTime;
    }

    public String getChDepartCityName() {
        return chDepartCityName;
    }

    public void setChDepartCityName(String chDepartCityName) {
        this.chDepartCityName = chDepartCityName;
    }

    public String getChDepartPortName() {
        return chDepartPortName;
    }

    public void setChDepartPortName(String chDepartPortName) {
        this.chDepartPortName = chDepartPortName;
    }

    public String getChDepartTerminalName() {
        return chDepartTerminalName;
    }

    public void setChDepartTerminalName(String chDepartTerminalName) {
        this.chDepartTerminalName = chDepartTerminalName;
    }

    public String getChArriveCityName() {
        return chArriveCityName;
    }

    public void setChArriveCityName(String chArriveCityName) {
        this.chArriveCityName = chArriveCityName;
    }

    public String getChArrivePortName() {
        return chArrivePortName;
    }

    public void setChArrivePortName(String chArrivePortName) {
        this.chArrivePortName = chArrivePortName;
    }

    public String getChArriveTerminalName() {
        return chArriveTerminalName;
    }

    public void setChArriveTerminalName(String chArriveTerminalName) {
        this.chArriveTerminalName = chArriveTerminalName;
    }

    public String getRebookStatus() {
        return rebookStatus;
    }

    public void setRebookStatus(String rebookStatus) {
        this.rebookStatus = rebookStatus;
    }

    public double getPriceDifferential() {
        return priceDifferential;
    }

    public void setPriceDifferential(double priceDifferential) {
        this.priceDifferential = priceDifferential;
    }

    public double getDateChangeFee() {
        return dateChangeFee;
    }

    public void setDateChangeFee(double dateChangeFee) {
        this.dateChangeFee = dateChangeFee;
    }

    public double getSendTicketFee() {
        return sendTicketFee;
    }

    public void setSendTicketFee(double sendTicketFee) {
        this.sendTicketFee = sendTicketFee;
    }

    public String getChAirLineCode() {
        return chAirLineCode;
    }

    public void setChAirLineCode(String chAirLineCode) {
        this.chAirLineCode = chAirLineCode;
    }

    public String getOriAirLineCode() {
        return oriAirLineCode;
    }

    public void setOriAirLineCode(String oriAirLineCode) {
        this.oriAirLineCode = oriAirLineCode;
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

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public List<FlightInfo> getFlightInfos() {
        return flightInfos;
    }

    /**
     * Stores the caller's reference without copying, so later edits to that list are seen here;
     * passing null leaves the record with no legs.
     */
    public void setFlightInfos(List<FlightInfo> flightInfos) {
        this.flightInfos = flightInfos;
    }
}
