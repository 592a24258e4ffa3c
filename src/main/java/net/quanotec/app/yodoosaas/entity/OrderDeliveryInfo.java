/*
 * Holds the delivery details for an order: the order reference and type, a province, city and area
 * address with a detail line, receiver contact data, shipment company and number, a text delivery
 * status with failure message, and audit stamps. Callers fill it through setters and read it
 * through getters; nothing is validated, derived or kept in sync. Numeric fields start at 0 and
 * text fields at null.
 */
package net.quanotec.app.yodoosaas.entity;

public class OrderDeliveryInfo extends BaseModel {

	/**
	 * Defaults to 0 until setId runs; nothing here keeps it unique or non-zero.
	 */
	private int id;

	/**
	 * 订单类型
	 */
	private int orderType;

	/**
	 * 父单id
	 */
	private int orderId;
	
	/**
	 * 送货类型名称
	 */
	private String deliveryTypeName;

	/**
	 * 省
	 */
	private String Province;

	/**
	 * 城市
	 */
	private String City;
	/**
	 * 区
	 */
	private String Area;
	/**
	 * 送货地址
	 */
	private String deliveryAddress;
	
	/**
	 * 送货地址详情
	 */
	private String deliveryAddressDetail;

	/**
	 * 收货人邮政编码
	 */
	private String deliveryContactZipCode;

	/**
	 * 收货人手机号
	 */
	private String deliveryContactMobile;

	/**
	 * 收货人姓名
	 */
	private String deliveryContactName;

	/**
	 * 收货人电话
	 */
	private String deliveryContactTel;

	/**
	 * 收货人邮箱
	 */
	private String deliveryContactEMail;

	/**
	 * 送货订单类型
	 */
	private String deliveryOrderType;

	/**
	 * 收货公司
	 */
	private String ShipmentCompany;

	/**
	 * 收货公司单号
	 */
	private String ShipmentNo;

	/**
	 * 送货状态
	 */
	private String DeliverStatus;

	/**
	 * 送货失败原因
	 */
	private String DeliverFailMessage;
	
	/**
	 * createdOn and updatedOn are plain long values; this class fixes no unit and never fills them
	 * itself, so left unset they stay 0.
	 */
	private long createdOn;
	/**
	 * createdBy and updatedBy are int values that stay 0 when their setters are never called.
	 */
	private int createdBy;
	private long updatedOn;
	private int updatedBy;
	/**
	 * Stays null until set; it is the only audit field that can be null.
	 */
	private String createOrgCode;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getDeliveryTypeName() {
		return deliveryTypeName;
	}

	public void setDeliveryTypeName(String deliveryTypeName) {
		this.deliveryTypeName = deliveryTypeName;
	}

	/**
	 * Bean-style access through this getter names the property province, while anything reading
	 * fields directly sees Province; the two differ only in case.
	 */
	public String getProvince() {
		return Province;
	}

	/**
	 * The field starts upper-case and the parameter does not, so this plain assignment reaches the
	 * field; naming the parameter Province would shadow the field and make this a self-assignment.
	 * The City, Area, ShipmentCompany, ShipmentNo, DeliverStatus and DeliverFailMessage setters
	 * rely on the same difference.
	 */
	public void setProvince(String province) {
		Province = province;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getArea() {
		return Area;
	}

	public void setArea(String area) {
		Area = area;
	}

	public String getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(String deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public String getDeliveryAddressDetail() {
		return deliveryAddressDetail;
	}

	public void setDeliveryAddressDetail(String deliveryAddressDetail) {
		this.deliveryAddressDetail = deliveryAddressDetail;
	}

	public String getDeliveryContactZipCode() {
		return deliveryContactZipCode;
	}

	public void setDeliveryContactZipCode(String deliveryContactZipCode) {
		this.deliveryContactZipCode = deliveryContactZipCode;
	}

	public String getDeliveryContactMobile() {
		return deliveryContactMobile;
	}

	public void setDeliveryContactMobile(String deliveryContactMobile) {
		this.deliveryContactMobile = deliveryContactMobile;
	}

	public String getDeliveryContactName() {
		return deliveryContactName;
	}

	public void setDeliveryContactName(String deliveryContactName) {
		this.deliveryContactName = deliveryContactName;
	}

	public String getDeliveryContactTel() {
		return deliveryContactTel;
	}

	public void setDeliveryContactTel(String deliveryContactTel) {
		this.deliveryContactTel = deliveryContactTel;
	}

	public String getDeliveryContactEMail() {
		return deliveryContactEMail;
	}

	public void setDeliveryContactEMail(String deliveryContactEMail) {
		this.deliveryContactEMail = deliveryContactEMail;
	}

	public String getDeliveryOrderType() {
		return deliveryOrderType;
	}

	public void setDeliveryOrderType(String deliveryOrderType) {
		this.deliveryOrderType = deliveryOrderType;
	}

	public String getShipmentCompany() {
		return ShipmentCompany;
	}

	public void setShipmentCompany(String shipmentCompany) {
		ShipmentCompany = shipmentCompany;
	}

	public String getShipmentNo() {
		return ShipmentNo;
	}

	public void setShipmentNo(String shipmentNo) {
		ShipmentNo = shipmentNo;
	}

	public String getDeliverStatus() {
		return DeliverStatus;
	}

	/**
	 * Accepts any string, null included; no set of allowed status values is enforced here.
	 */
	public void setDeliverStatus(String deliverStatus) {
		DeliverStatus = deliverStatus;
	}

	public String getDeliverFailMessage() {
		return DeliverFailMessage;
	}

	public void setDeliverFailMessage(String deliverFailMessage) {
		DeliverFailMessage = deliverFailMessage;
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

	/**
	 * No check keeps updatedOn at or after createdOn.
	 */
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

}
