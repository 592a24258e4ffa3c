/*
 * Per-passenger ticket details for a flight order. The record holds order identifiers, three
 * ticket numbers, passenger name and card, airline code, a rebook id, a text status, two refund
 * amounts, and a nested FlightInfo with the segment's data. Only plain getters and setters are
 * present, so the record never fills in one field from another or checks values.
 */
package net.quanotec.app.yodoosaas.entity;

public class FlightItemDetailMsg extends BaseModel {

	/**
	 * These four ids are primitive ints, so any value that is never set reads 0.
	 */
	private int id;
	private int orderType;
	private int orderId;
	private int flightRefundId;

	private String ticketNo;// 机票退票单号
	private String chTicketNo;// 机票改签单号
	private String oriTicketNo;// 机票单号
	private String flight;
	private String airLineCode;
	private String rebookId;
	private String passengerCard;
	private String passengerName;
	/**
	 * AgeType begins with a capital letter, as it does in FlightInfo. setAgeType assigns it
	 * without this. because the parameter is lowercase.
	 */
	private String AgeType;
	/**
	 * status is free text, unlike the int orderType, and no set of allowed values is enforced.
	 */
	private String status;
	/**
	 * The two refund amounts are stored separately and never summed here. For example, a 50.0 fee
	 * plus a 10.0 service fee, 60.0 in all, must be added by the caller.
	 */
	private double refundFee;// 退票费
	private double refundServiceFee;// 退票服务费
	/**
	 * Held by reference, so getFlightInfo returns the same object, and changes made through it
	 * show up here. It stays null until setFlightInfo is called.
	 */
	private FlightInfo flightInfo;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public FlightInfo getFlightInfo() {
		return flightInfo;
	}

	public void setFlightInfo(FlightInfo flightInfo) {
		this.flightInfo = flightInfo;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getFlight() {
		return flight;
	}

	public void setFlight(String flight) {
		this.flight = flight;
	}

	public String getPassengerName() {
		return passengerName;
	}

	public void setPassengerName(String passengerName) {
		this.passengerName = passengerName;
	}

	public double getRefundFee() {
		return refundFee;
	}

	public void setRefundFee(double refundFee) {
		this.refundFee = refundFee;
	}

	public double getRefundServiceFee() {
		return refundServiceFee;
	}

	public void setRefundServiceFee(double refundServiceFee) {
		this.refundServiceFee = refundServiceFee;
	}

	public int getFlightRefundId() {
		return flightRefundId;
	}

	public void setFlightRefundId(int flightRefundId) {
		this.flightRefundId = flightRefundId;
	}

	public String getAirLineCode() {
		return airLineCode;
	}

	public void setAirLineCode(String airLineCode) {
		this.airLineCode = airLineCode;
	}

	public String getTicketNo() {
		return ticketNo;
	}

	public void setTicketNo(String ticketNo) {
		this.ticketNo = ticketNo;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPassengerCard() {
		return passengerCard;
	}

	public void setPassengerCard(String passengerCard) {
		this.passengerCard = passengerCard;
	}

	public String getRebookId() {
		return rebookId;
	}

	public void setRebookId(String rebookId) {
		this.rebookId = rebookId;
	}

	public String getAgeType() {
		return AgeType;
	}

	public void setAgeType(String ageType) {
		AgeType = ageType;
	}
}
