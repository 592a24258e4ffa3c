/*
 * Describes one trip segment of a travel application bill: destination, dates, day count,
 * allowance standard, prepaid amount, approval status and the linked booking list. It extends
 * BaseModel and adds plain getters and setters. The only derived value is getId, which falls back
 * to the uuid when id is empty. No field is validated or computed from another, so
 * evectionDayNumber and timespear are never checked against startDate and leaveDate.
 */
package net.quanotec.app.yodoosaas.entity;

import android.text.TextUtils;

import java.util.List;

/**
 * 差旅申请单-出差实体类
 */
public class CRECTravelApplicationBill extends BaseModel {
    private String id;
    private String evectionCityCode;// 出差城市code
    private String evectionCity;// 出差城市
    /**
     * startDate and leaveDate are plain longs; this class does not check their order.
     */
    private long startDate;// 开始日期
    private long leaveDate;// 结束日期
    private int evectionDayNumber;// 天数
    /**
     * standard and standardUnit are held separately, and nothing here combines them.
     */
    private double standard;// 标准
    private String standardUnit;// 标准单位
    private double amount;// 预付金额
    private long timespear;// 差旅时间跨度
    private String uuid;// 差旅申请单ID
    private String orderNo;// 订单编号
    private int billApprovalStatus;// 申请单审批状态
    private int type;// 类型
    private String remark;

    /**
     * The getter returns this exact list reference, which stays null until the setter is called.
     */
    private List<CRECBillBookCtrip> settlementBillBookBeans; // 订单集合

    public String getId() {
        // Example: id null and uuid "U9" gives "U9", while id "7" gives "7". If both are empty,
        // the result is whatever uuid holds. getUuid does not fall back to id, so the fallback
        // runs one way only.
        return TextUtils.isEmpty(id) ? getUuid() : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEvectionCityCode() {
        return evectionCityCode;
    }

    public void setEvectionCityCode(String evectionCityCode) {
        this.evectionCityCode = evectionCityCode;
    }

    public String getEvectionCity() {
        return evectionCity;
    }

    public void setEvectionCity(String evectionCity) {
        this.evectionCity = evectionCity;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getLeaveDate() {
        return leaveDate;
    }

    public void setLeaveDate(long leaveDate) {
        this.leaveDate = leaveDate;
    }

    public int getEvectionDayNumber() {
        return evectionDayNumber;
    }

    public void setEvectionDayNumber(int evectionDayNumber) {
        this.evectionDayNumber = evectionDayNumber;
    }

    public double getStandard() {
        return standard;
    }

    public void setStandard(double standard) {
        this.standard = standard;
    }

    public String getStandardUnit() {
        return standardUnit;
    }

    public void setStandardUnit(String standardUnit) {
        this.standardUnit = standardUnit;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public long getTimespear() {
        return timespear;
    }

    public void setTimespear(long timespear) {
        this.timespear = timespear;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getBillApprovalStatus() {
        return billApprovalStatus;
    }

    public void setBillApprovalStatus(int billApprovalStatus) {
        this.billApprovalStatus = billApprovalStatus;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<CRECBillBookCtrip> getSettlementBillBookBeans() {
        return settlementBillBookBeans;
    }

    public void setSettlementBillBookBeans(
            List<CRECBillBookCtrip> settlementBillBookBeans) {
        this.settlementBillBookBeans = settlementBillBookBeans;
    }
}
