/*
 * A flight segment bean with no persistence or serialization annotations of its own. It holds
 * order linkage, flight and airline codes, eight money values, cabin class, rule flags with their
 * notes, times, names for the departure and arrival places, a set of lowest-fare comparison
 * values, and audit fields. Every member is a getter or setter that stores or returns the value
 * unchanged, so no total, duration or consistency check is ever worked out here. Callers that need
 * derived values, such as a fare total or a flight duration, must compute them from the raw
 * fields.
 */
package net.quanotec.app.yodoosaas.entity;

public class FlightInfo extends BaseModel {

	/**
	 * These three ids are primitive ints, and this class does not check any link between them. An
	 * unset value reads 0, which looks the same as a real 0.
	 */
	private int id;
	private int orderid;
	private int sequence;

	private String flight;
	private String airLineCode;
	private String airLineName;

	/**
	 * There are eight money values stored as double, so arithmetic carries binary rounding: 0.1 +
	 * 0.2 gives 0.30000000000000004. The class never adds them together.
	 */
	private double standardPrice;
	private double amount;
	private double price;
	private double printPrice;
	private double priceRate;
	private double oilFee;
	private double tax;
	private double serverFee;

	/**
	 * AgeType and OfficeNo begin with a capital letter. Their setters assign without this. because
	 * the lowercase parameter does not shadow the field.
	 */
	private String AgeType;
	private String className;
	private String subClass;
	private String OfficeNo;

	/**
	 * nonRer, nonRef and nonEnd are Strings, not booleans, and each is paired with the notes field
	 * below it. Nothing here requires a notes value when a flag is set.
	 */
	private String nonRer;
	private String rerNotes;// 改签退票备注信息

	private String nonRef;
	private String refNotes;// 改签退票备注信息

	private String nonEnd;
	private String endNotes;// 签转备注信息

	private String remark;

	/**
	 * The takeoff and arrival times are raw longs whose unit this class does not fix. Nothing
	 * checks that arrivalTime comes after takeoffTime, so a duration worked out as arrivalTime -
	 * takeoffTime can come out negative or zero.
	 */
	private long takeoffTime;
	private long arrivalTime;
	/**
	 * The departure side and the arrival side each keep three separate name strings, for city,
	 * port and airport, and all six are set independently.
	 */
	private String departCityName;
	private String departPortName;
	private String departAirportName;
	private String arriveCityName;
	private String arrivePortName;
	private String arriveAirportName;

	/**
	 * 低价原因
	 */
	private String lowPriceReason;
	/**
	 * 返回低价航班号
	 */
	private String lowFlight;
	/**
	 * 返回低价舱位
	 */
	private String lowClass;
	/**
	 * 返回低价票面价
	 */
	private double lowestPrice;
	/**
	 * 返回低价折扣
	 */
	private double lowRate;
	/**
	 * 返回低价起飞时间
	 */
	private long LowDTime;

	/**
	 * tpm and FlightTime are plain ints. FlightTime begins with a capital letter like LowDTime, so
	 * its setter also assigns without this.
	 */
	private boolean hasMeal;
	private int tpm;
	private int FlightTime;

	/**
	 * The two timestamps are primitive longs that default to 0. createdBy and updatedBy are boxed
	 * Integers that stay null until they are set.
	 */
	private long createdOn;
	private Integer createdBy;
	private long updatedOn;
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

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getFlight() {
		return flight;
	}

	public void setFlight(String flight) {
		this.flight = flight;
	}

	public String getAirLineCode() {
		return airLineCode;
	}

	public void setAirLineCode(String airLineCode) {
		this.airLineCode = airLineCode;
	}

	public String getAirLineName() {
		return airLineName;
	}

	public void setAirLineName(String airLineName) {
		this.airLineName = airLineName;
	}

	public double getStandardPrice() {
		return standardPrice;
	}

	public void setStandardPrice(double standardPrice) {
		this.standardPrice = standardPrice;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getPrintPrice() {
		return printPrice;
	}

	public void setPrintPrice(double printPrice) {
		this.printPrice = printPrice;
	}

	public double getPriceRate() {
		return priceRate;
	}

	public void setPriceRate(double priceRate) {
		this.priceRate = priceRate;
	}

	public double getOilFee() {
		return oilFee;
	}

	public void setOilFee(double oilFee) {
		this.oilFee = oilFee;
	}

	public double getTax() {
		return tax;
	}

	public void setTax(double tax) {
		this.tax = tax;
	}

	public double getServerFee() {
		return serverFee;
	}

	public void setServerFee(double serverFee) {
		this.serverFee = serverFee;
	}

	public String getAgeType() {
		return AgeType;
	}

	public void setAgeType(String ageType) {
		AgeType = ageType;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getSubClass() {
		return subClass;
	}

	public void setSubClass(String subClass) {
		this.subClass = subClass;
	}

	public String getOfficeNo() {
		return OfficeNo;
	}

	public void setOfficeNo(String officeNo) {
		OfficeNo = officeNo;
	}

	public String getNonRer() {
		return nonRer;
	}

	public void setNonRer(String nonRer) {
		this.nonRer = nonRer;
	}

	public String getRerNotes() {
		return rerNotes;
	}

	public void setRerNotes(String rerNotes) {
		this.rerNotes = rerNotes;
	}

	public String getNonRef() {
		return nonRef;
	}

	public void setNonRef(String nonRef) {
		this.nonRef = nonRef;
	}

	public String getRefNotes() {
		return refNotes;
	}

	public void setRefNotes(String refNotes) {
		this.refNotes = refNotes;
	}

	public String getNonEnd() {
		return nonEnd;
	}

	public void setNonEnd(String nonEnd) {
		this.nonEnd = nonEnd;
	}

	public String getEndNotes() {
		return endNotes;
	}

	public void setEndNotes(String endNotes) {
		this.endNotes = endNotes;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getTakeoffTime() {
		return takeoffTime;
	}

	public void setTakeoffTime(long takeoffTime) {
		this.takeoffTime = takeoffTime;
	}

	public long getArrivalTime() {
		return arrivalTime;
	}

	public void setArrivalTime(long arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	public String getDepartCityName() {
		return departCityName;
	}

	public void setDepartCityName(String departCityName) {
		this.departCityName = departCityName;
	}

	public String getDepartPortName() {
		return departPortName;
	}

	public void setDepartPortName(String departPortName) {
		this.departPortName = departPortName;
	}

	public String getDepartAirportName() {
		return departAirportName;
	}

	public void setDepartAirportName(String departAirportName) {
		this.departAirportName = departAirportName;
	}

	public String getArriveCityName() {
		return arriveCityName;
	}

	public void setArriveCityName(String arriveCityName) {
		this.arriveCityName = arriveCityName;
	}

	public String getArrivePortName() {
		return arrivePortName;
	}

	public void setArrivePortName(String arrivePortName) {
		this.arrivePortName = arrivePortName;
	}

	public String getArriveAirportName() {
		return arriveAirportName;
	}

	public void setArriveAirportName(String arriveAirportName) {
		this.arriveAirportName = arriveAirportName;
	}

	public String getLowPriceReason() {
		return lowPriceReason;
	}

	public void setLowPriceReason(String lowPriceReason) {
		this.lowPriceReason = lowPriceReason;
	}

	public String getLowFlight() {
		return lowFlight;
	}

	public void setLowFlight(String lowFlight) {
		this.lowFlight = lowFlight;
	}

	public String getLowClass() {
		return lowClass;
	}

	public void setLowClass(String lowClass) {
		this.lowClass = lowClass;
	}

	public double getLowestPrice() {
		return lowestPrice;
	}

	public void setLowestPrice(double lowestPrice) {
		this.lowestPrice = lowestPrice;
	}

	public double getLowRate() {
		return lowRate;
	}

	public void setLowRate(double lowRate) {
		this.lowRate = lowRate;
	}

	/**
	 * Reads the capitalized LowDTime field. Like the other low-fare values, it is unrelated to
	 * takeoffTime and price unless a caller sets them in agreement.
	 */
	public long getLowDTime() {
		return LowDTime;
	}

	public void setLowDTime(long lowDTime) {
		LowDTime = lowDTime;
	}

	/**
	 * Because this boolean getter is named isHasMeal, JavaBeans introspection reports it as a
	 * property called hasMeal.
	 */
	public boolean isHasMeal() {
		return hasMeal;
	}

	public void setHasMeal(boolean hasMeal) {
		this.hasMeal = hasMeal;
	}

	public int getTpm() {
		return tpm;
	}

	public void setTpm(int tpm) {
		this.tpm = tpm;
	}

	public int getFlightTime() {
		return FlightTime;
	}

	public void setFlightTime(int flightTime) {
		FlightTime = flightTime;
	}

	public long getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(long createdOn) {
		this.createdOn = createdOn;
	}

	/**
	 * This can return null. Assigning the result straight to an int would unbox it and throw
	 * NullPointerException.
	 */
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

	/**
	 * Like getCreatedBy, this returns a boxed value that may be null.
	 */
	public Integer getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(Integer updatedBy) {
		this.updatedBy = updatedBy;
	}

	public String getCreateOrgCode() {
		return createOrgCode;
	}

	/**
	 * Stores the string as given, with no trimming or validation, so null and empty values pass
	 * through.
	 */
	public void setCreateOrgCode(String createOrgCode) {
		this.createOrgCode = createOrgCode;
	}

}
