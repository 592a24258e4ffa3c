/*
 * Carries one insurance record as plain data: links to an order, a flight, a ticket and a
 * train-ticket order, plus a quantity and unit price, a status, a type name, an insurance number,
 * a company name and audit fields. Each method gets or sets a single field with no checks, so
 * fields are filled and read independently of one another.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 
 * Filename: InsuranceInfo.java
 * <p>
 * <p/>
 * Description: 机票保险实体
 */
public class InsuranceInfo extends BaseModel {

    private int id;
    private int orderid;
    private int orderType;
    private int sequence;
    /**
     * The flight, flight-ticket and train-ticket links are separate ints with no rule that only
     * one be set, and each defaults to 0.
     */
    private int flightId;
    private int flighTicketId;
    /**
     * This ticket link is a String kept apart from the int flighTicketId above; nothing keeps the
     * two in step.
     */
    private String tmcOrderTicketId;
    private int trainTicketOrderId;
    /**
     * Quantity and unit price are stored apart and no total is computed here; a caller that needs
     * one multiplies them, so 2 and 30.0 give 60.0.
     */
    private int insuaranceQuantity;
    private double insuaranceUnitPrice;
    /**
     * Status and type name are free Strings; no set of allowed values is enforced in this class.
     */
    private String insuranceStatus;
    private String insuranceTypeName;
    private String insuranceNo;
    private String companyName;

    private long createdOn;
    private int createdBy;
    private long updatedOn;
    /**
     * Declared Integer, unlike the int createdBy, so it is null until set, and assigning
     * getUpdatedBy() to an int while it is null throws a NullPointerException.
     */
    private Integer updatedBy;
    private String createOrgCode;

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

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getFlightId() {
        return flightId;
    }

    public void setFlightId(int flightId) {
        this.flightId = flightId;
    }

    public int getFlighTicketId() {
        return flighTicketId;
    }

    public void setFlighTicketId(int flighTicketId) {
        this.flighTicketId = flighTicketId;
    }

    public String getTmcOrderTicketId() {
        return tmcOrderTicketId;
    }

    public void setTmcOrderTicketId(String tmcOrderTicketId) {
        this.tmcOrderTicketId = tmcOrderTicketId;
    }

    public int getTrainTicketOrderId() {
        return trainTicketOrderId;
    }

    public void setTrainTicketOrderId(int trainTicketOrderId) {
        this.trainTicketOrderId = trainTicketOrderId;
    }

    public int getInsuaranceQuantity() {
        return insuaranceQuantity;
    }

    public void setInsuaranceQuantity(int insuaranceQuantity) {
        this.insuaranceQuantity = insuaranceQuantity;
    }

    public double getInsuaranceUnitPrice() {
        return insuaranceUnitPrice;
    }

    public void setInsuaranceUnitPrice(double insuaranceUnitPrice) {
        this.insuaranceUnitPrice = insuaranceUnitPrice;
    }

    public String getInsuranceStatus() {
        return insuranceStatus;
    }

    public void setInsuranceStatus(String insuranceStatus) {
        this.insuranceStatus = insuranceStatus;
    }

    public String getInsuranceTypeName() {
        return insuranceTypeName;
    }

    public void setInsuranceTypeName(String insuranceTypeName) {
        this.insuranceTypeName = insuranceTypeName;
    }

    
    public String getInsuranceNo() {
		return insuranceNo;
	}

	public void setInsuranceNo(String insuranceNo) {
		this.insuranceNo = insuranceNo;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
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

    public Integer getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(Integer updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getCreateOrgCode() {
        return createOrgCode;
    }

    public void setCreateOrgCode(String createOrgCode) {
        this.createOrgCode = createOrgCode;
    }
}
