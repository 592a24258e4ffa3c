/*
 * Carries one train ticket of a TMC order as a mutable bean: ids, train and station details,
 * departure and arrival times, fare and fee amounts, ticket type and change status. Each accessor
 * reads or writes one field with no validation, so values pass through exactly as set.
 */
package net.quanotec.app.yodoosaas.entity;

public class TmcOrderTrainDto extends BaseModel{
	
	private int id;// 主键
	/**
	 * ticketInfoId is a String while id is an int, so the two keys use different types and cannot
	 * be swapped without conversion.
	 */
	private String ticketInfoId;// 车票外键
	private String trainName;//车次
	private String departCityName;//出发城市
	/**
	 * Departure and arrival times are longs stored as given; nothing checks that arrival follows
	 * departure.
	 */
	private long departDateTime;//出发时间
	private String departStationName;//出发车站
	private String arrivalCityName;//到达城市
	private String arrivalStationName;//到达车站
	private long arrivalDateTime;//到达时间
	private String firstSeatTypeName;//坐席类型
	
	/**
	 * ticketPrice and dealTicketPrice are kept apart, and neither is derived from the other or
	 * from the fees below.
	 */
	private double ticketPrice;//票价
	private double dealTicketPrice;//成交票价
	
	private String electronicOrderNo;//	电子订单号
	/**
	 * The fees are doubles stored as given, and this class sums none of them, so any total ticket
	 * cost is worked out by callers and is subject to double rounding.
	 */
	private double serviceFee;//	服务费
	private double deliverFee;//	送票费
	private double paperTicketFee;//	纸质票手续费
	/**
	 * A free-form String rather than an enum, so any text is accepted without checking.
	 */
	private String trainTicketType;//	普通车票 OR 抢票车票
	private double changeServiceFee;//	改签服务费
	private double grabServiceFee;//	抢票服务费
	
	/**
	 * Also a plain String with no allowed values defined here; it is set independently of
	 * changeServiceFee.
	 */
	private String changeStatus;//	改签状态
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
	public String getFirstSeatTypeName() {
		return firstSeatTypeName;
	}
	public void setFirstSeatTypeName(String firstSeatTypeName) {
		this.firstSeatTypeName = firstSeatTypeName;
	}
	public double getTicketPrice() {
		return ticketPrice;
	}
	public void setTicketPrice(double ticketPrice) {
		this.ticketPrice = ticketPrice;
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

}
