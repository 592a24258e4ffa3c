/*
 * Carries one flight leg of a TMC order as a mutable bean. It holds identifiers, airline and
 * flight numbers, a breakdown of fares and fees, ticket change, refund and endorsement rules,
 * departure and arrival places and times, and the meal and tpm values. Every accessor reads or
 * writes one field directly, with no checks and no derived values, so totals such as fare plus
 * fees are never computed here.
 */
package net.quanotec.app.yodoosaas.entity;

public class TmcOrderFlightDto extends BaseModel {

	private int id;// 主键
	private int orderid;// 机票外键
	/**
	 * sequence and orderid are plain ints that default to 0 when unset; the class neither
	 * validates nor orders them.
	 */
	private int sequence;
	private String flight;// 航班号
	private String airLineCode;// 航空code
	private String airLineName;// 航空公司
	/**
	 * Money values are doubles, so any sum of fare, fuel, tax and service fee can carry binary
	 * rounding error; this class adds none of them itself.
	 */
	private double standardPrice;// 标准价
	private double amount;// 价格
	private double price;// 机票差额
	private double printPrice;// 行程单费
	private double priceRate;// 返点
	private double oilFee;// 燃油费
	private double tax;// 税费
	private double serverFee;// 服务费
	/**
	 * Unlike most fields this one starts with a capital letter; getAgeType and setAgeType still
	 * map to it.
	 */
	private String AgeType;// 乘客类型，（成人，儿童，婴儿）
	private String classType;// 仓位等级（头等舱，公务舱，经济舱，折扣舱）
	
	/**
	 * Each non* flag sits beside a notes string, and the two are set separately, so a flag may be
	 * true with null notes or false with notes present.
	 */
	private boolean nonRer;// 不可改签
	private String rerNotes;// 改签信息
	private boolean nonRef;// 不可退票
	private String refNotes;// 退签信息
	private boolean nonEnd;// 不可签转
	private String endNotes;// 客票签转信息
	private String remark;//备注
	private String departCityName;//出发城市
	private String departPortName;//出发机场
	/**
	 * Each end of the trip has three separate name strings, and nothing here ties a port or
	 * terminal name to its city.
	 */
	private String departAirportName;//出发候机楼
	private String arriveCityName;//到达城市
	private String arrivePortName;//到达机场
	private String arriveAirportName;//到达候机楼
	
	/**
	 * Takeoff and arrival times are longs stored as given; FlightTime below is a separate int and
	 * is not derived from their difference.
	 */
	private long takeoffTime;//起飞时间
	private long arrivalTime;//到达时间
	private int FlightTime;//航班时长
	
	private boolean hasMeal;//是否有餐
	private int tpm;
	
	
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
	/**
	 * The assignment needs no "this." because the parameter ageType differs in case from the field
	 * AgeType, so it does not shadow it.
	 */
	public void setAgeType(String ageType) {
		AgeType = ageType;
	}
	public String getClassType() {
		return classType;
	}
	public void setClassType(String classType) {
		this.classType = classType;
	}
	public boolean isNonRer() {
		return nonRer;
	}
	public void setNonRer(boolean nonRer) {
		this.nonRer = nonRer;
	}
	public String getRerNotes() {
		return rerNotes;
	}
	public void setRerNotes(String rerNotes) {
		this.rerNotes = rerNotes;
	}
	public boolean isNonRef() {
		return nonRef;
	}
	public void setNonRef(boolean nonRef) {
		this.nonRef = nonRef;
	}
	public String getRefNotes() {
		return refNotes;
	}
	public void setRefNotes(String refNotes) {
		this.refNotes = refNotes;
	}
	public boolean isNonEnd() {
		return nonEnd;
	}
	public void setNonEnd(boolean nonEnd) {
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
	/**
	 * As with AgeType, the lowercase parameter flightTime does not shadow the capitalised field,
	 * so the bare assignment writes the field.
	 */
	public void setFlightTime(int flightTime) {
		FlightTime = flightTime;
	}
	

	
}
