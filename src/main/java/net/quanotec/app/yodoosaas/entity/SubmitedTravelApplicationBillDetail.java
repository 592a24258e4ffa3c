/*
 * Holds one submitted travel-application bill as a mutable bean. Its scalar fields cover order,
 * approval, accounting, trip and payment data, and its lists hold budget lines, cash advances,
 * booking records and passengers. Every accessor reads or writes exactly one field, with no
 * validation or conversion, so whatever a caller sets is what later getters return. Unset fields
 * keep Java defaults: null for strings and lists, 0 for numbers and false for flags. The createdBy
 * accessors override ones declared in BaseSubmitedBill, so code holding the base type still
 * reaches this class's own createdBy field.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

public class SubmitedTravelApplicationBillDetail extends BaseSubmitedBill{
	
	private String id;//主键
	/**
	 * Kept as an int rather than a boolean, so any integer passes through unchanged; no value is
	 * checked or given meaning here.
	 */
	private int ifCanDel;
	private String orderNo;//订单号
	/**
	 * The applying department id is a String while tallyDepartId below is an int, so copying one
	 * into the other needs a conversion.
	 */
	private String applyDepartId;//申请部门id
	private int approvalType;//审批类型
	private int tallyDepartId;//记账部门id
	private String tallyDepartName;//记账部门名称
	private int tallyProjectId;//记账项目id
	private String tallyProjectName;//记账项目名称
	private String proposer;//申请人
	
	/**
	 * The audit times are longs and the user ids are ints; nothing in this class sets them
	 * automatically, so they stay 0 until a caller or mapper fills them.
	 */
	private long createdOn;
	private int createdBy;
	private long updatedOn;
	private int updatedBy;
	
	private String evectionCity;//出差地点
	/**
	 * Stored as given rather than computed from startDate, leaveDate or endDate, so it can
	 * disagree with them when callers set them separately.
	 */
	private int evectionDayNumber;
	private String startAddressCity;
	/**
	 * leaveDate and endDate are stored independently, and the setters do not check that the start
	 * comes before the end.
	 */
	private long leaveDate;//离开日期区间的开始时间
	private long endDate;//离开日期区间的结束时间
	private String receiver;//收款人
	private String bankNo;//银行账号
	private String bankName;//银行名称
	
	private boolean ifTrip;
	/**
	 * A separate field from updatedOn above; setUpdateOn and setUpdatedOn each change only their
	 * own field, so code must read the one its source fills.
	 */
	private long updateOn;
	private String evectionCityCode;
	/**
	 * cashAdvanceBillId, ifAdvance and the advances list are not kept in step by this class;
	 * setting one leaves the others as they were.
	 */
	private String cashAdvanceBillId;
	private String payType;//付款方式
	/**
	 * Currency and status codes are plain ints, and this class defines no constants for them, so
	 * their meaning lives with whatever produces them.
	 */
	private int currencySettleType;//币种
	private int financeApprovalStatus;//财务审批状态
	private int billApprovalStatus;//单据审批状态
	private int billExpenseStatus;
	private boolean ifAll;
	private boolean ifAdvance;//是否有预支
	private String startAddressCode;
	/**
	 * startDate is a field of its own; no setter derives it from leaveDate or endDate, or the
	 * other way round.
	 */
	private long startDate;//出差开始日期
	
	/**
	 * The list setters store the caller's reference and the getters hand that same reference back,
	 * so changes made through either side show up in this object. An unset list is null, not
	 * empty.
	 */
	private List<FormatCostBudget> formatCostBudgets;
	private List<CashAdvance> advances;
	private List<FormatTravelBook> travelBook;
	private List<TravelBookbeans> travelBookbeans;
	private List<PassengerBean> passengerBean;
	
	public String getStartAddressCode() {
		return startAddressCode;
	}
	public void setStartAddressCode(String startAddressCode) {
		this.startAddressCode = startAddressCode;
	}
	public long getStartDate() {
		return startDate;
	}
	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}
	public String getStartAddressCity() {
		return startAddressCity;
	}
	public void setStartAddressCity(String startAddressCity) {
		this.startAddressCity = startAddressCity;
	}
	public String getEvectionCityCode() {
		return evectionCityCode;
	}
	public void setEvectionCityCode(String evectionCityCode) {
		this.evectionCityCode = evectionCityCode;
	}
	public long getLeaveDate() {
		return leaveDate;
	}
	public void setLeaveDate(long leaveDate) {
		this.leaveDate = leaveDate;
	}
	public String getEvectionCity() {
		return evectionCity;
	}
	public void setEvectionCity(String evectionCity) {
		this.evectionCity = evectionCity;
	}
	public int getEvectionDayNumber() {
		return evectionDayNumber;
	}
	public void setEvectionDayNumber(int evectionDayNumber) {
		this.evectionDayNumber = evectionDayNumber;
	}
	public String getReceiver() {
		return receiver;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	
	public String getBankNo() {
		return bankNo;
	}
	public void setBankNo(String bankNo) {
		this.bankNo = bankNo;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	public int getCurrencySettleType() {
		return currencySettleType;
	}
	public void setCurrencySettleType(int currencySettleType) {
		this.currencySettleType = currencySettleType;
	}
	
	public String getCashAdvanceBillId() {
		return cashAdvanceBillId;
	}
	public void setCashAdvanceBillId(String cashAdvanceBillId) {
		this.cashAdvanceBillId = cashAdvanceBillId;
	}
	public boolean isIfAll() {
		return ifAll;
	}
	public void setIfAll(boolean ifAll) {
		this.ifAll = ifAll;
	}
	public boolean isIfAdvance() {
		return ifAdvance;
	}
	public void setIfAdvance(boolean ifAdvance) {
		this.ifAdvance = ifAdvance;
	}
	
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public String getApplyDepartId() {
		return applyDepartId;
	}
	public void setApplyDepartId(String applyDepartId) {
		this.applyDepartId = applyDepartId;
	}
	public int getApprovalType() {
		return approvalType;
	}
	public void setApprovalType(int approvalType) {
		this.approvalType = approvalType;
	}
	public int getTallyDepartId() {
		return tallyDepartId;
	}
	public void setTallyDepartId(int tallyDepartId) {
		this.tallyDepartId = tallyDepartId;
	}
	public String getTallyDepartName() {
		return tallyDepartName;
	}
	public void setTallyDepartName(String tallyDepartName) {
		this.tallyDepartName = tallyDepartName;
	}
	public int getTallyProjectId() {
		return tallyProjectId;
	}
	public void setTallyProjectId(int tallyProjectId) {
		this.tallyProjectId = tallyProjectId;
	}
	public String getTallyProjectName() {
		return tallyProjectName;
	}
	public void setTallyProjectName(String tallyProjectName) {
		this.tallyProjectName = tallyProjectName;
	}
	public int getBillApprovalStatus() {
		return billApprovalStatus;
	}
	public void setBillApprovalStatus(int billApprovalStatus) {
		this.billApprovalStatus = billApprovalStatus;
	}
	public int getFinanceApprovalStatus() {
		return financeApprovalStatus;
	}
	public void setFinanceApprovalStatus(int financeApprovalStatus) {
		this.financeApprovalStatus = financeApprovalStatus;
	}
	public String getProposer() {
		return proposer;
	}
	public void setProposer(String proposer) {
		this.proposer = proposer;
	}
	public long getCreatedOn() {
		return createdOn;
	}
	public void setCreatedOn(long createdOn) {
		this.createdOn = createdOn;
	}
	@Override
	public int getCreatedBy() {
		return createdBy;
	}
	@Override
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
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public List<FormatCostBudget> getFormatCostBudgets() {
		return formatCostBudgets;
	}
	public void setFormatCostBudgets(List<FormatCostBudget> formatCostBudgets) {
		this.formatCostBudgets = formatCostBudgets;
	}
	public List<CashAdvance> getAdvances() {
		return advances;
	}
	public void setAdvances(List<CashAdvance> advances) {
		this.advances = advances;
	}
	public List<FormatTravelBook> getTravelBook() {
		return travelBook;
	}
	public void setTravelBook(List<FormatTravelBook> travelBook) {
		this.travelBook = travelBook;
	}
	public int getBillExpenseStatus() {
		return billExpenseStatus;
	}
	public void setBillExpenseStatus(int billExpenseStatus) {
		this.billExpenseStatus = billExpenseStatus;
	}
	public List<TravelBookbeans> getTravelBookbeans() {
		return travelBookbeans;
	}
	public void setTravelBookbeans(List<TravelBookbeans> travelBookbeans) {
		this.travelBookbeans = travelBookbeans;
	}
	public List<PassengerBean> getPassengerBean() {
		return passengerBean;
	}
	public void setPassengerBean(List<PassengerBean> passengerBean) {
		this.passengerBean = passengerBean;
	}
	public boolean isIfTrip() {
		return ifTrip;
	}
	public void setIfTrip(boolean ifTrip) {
		this.ifTrip = ifTrip;
	}
	public long getUpdateOn() {
		return updateOn;
	}
	public void setUpdateOn(long updateOn) {
		this.updateOn = updateOn;
	}
	public long getEndDate() {
		return endDate;
	}
	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}
	public int getIfCanDel() {
		return ifCanDel;
	}
	public void setIfCanDel(int ifCanDel) {
		this.ifCanDel = ifCanDel;
	}
}
