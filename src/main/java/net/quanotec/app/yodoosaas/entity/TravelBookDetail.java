/*
 * Holds one flight or train booking line as a mutable bean: product type, traveller name, start
 * time, origin and destination each as name plus code, position level as name plus code, airline
 * fields or train number, price, discount, currency, remark and the ifBeyondStandard flag. Callers
 * build it field by field through the setters and readers use the getters. Only the default
 * constructor exists, so every field starts at null, 0 or false.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** A flight or train booking of a travel application. */
public class TravelBookDetail implements Serializable {
    /**
     * id and currencyCode have getters but no setters, so this class's own methods never assign
     * them.
     */
    private String id;
    private String productType;
    private String userName;
    private long startTime;
    /**
     * Each city comes as a name and a code set by separate setters; nothing here keeps a name and
     * its code in step.
     */
    private String startCity;
    private String startCityCode;
    private String toCity;
    private String toCityCode;
    private String positionLevelName;
    private String positionLevelCode;
    /**
     * Airline fields and trainsNo are independent, and this class does not clear one group when
     * the other is set.
     */
    private String airlineCode;
    private String airlineName;
    private String trainsNo;
    /**
     * price and discount are doubles starting at 0.0, so an unset price reads the same as a zero
     * one.
     */
    private double price;
    private double discount;
    private String currencyCode;
    private String remark;
    private boolean ifBeyondStandard;

    public String getId() {
        return id;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getStartCity() {
        return startCity;
    }

    public void setStartCity(String startCity) {
        this.startCity = startCity;
    }

    public String getStartCityCode() {
        return startCityCode;
    }

    public void setStartCityCode(String startCityCode) {
        this.startCityCode = startCityCode;
    }

    public String getToCity() {
        return toCity;
    }

    public void setToCity(String toCity) {
        this.toCity = toCity;
    }

    public String getToCityCode() {
        return toCityCode;
    }

    public void setToCityCode(String toCityCode) {
        this.toCityCode = toCityCode;
    }

    public String getPositionLevelName() {
        return positionLevelName;
    }

    public void setPositionLevelName(String positionLevelName) {
        this.positionLevelName = positionLevelName;
    }

    public String getPositionLevelCode() {
        return positionLevelCode;
    }

    public void setPositionLevelCode(String positionLevelCode) {
        this.positionLevelCode = positionLevelCode;
    }

    public String getAirlineCode() {
        return airlineCode;
    }

    public void setAirlineCode(String airlineCode) {
        this.airlineCode = airlineCode;
    }

    public String getAirlineName() {
        return airlineName;
    }

    public void setAirlineName(String airlineName) {
        this.airlineName = airlineName;
    }

    public String getTrainsNo() {
        return trainsNo;
    }

    public void setTrainsNo(String trainsNo) {
        this.trainsNo = trainsNo;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Named with get rather than is; it reads false until setIfBeyondStandard(true) is called.
     */
    public boolean getIfBeyondStandard() {
        return ifBeyondStandard;
    }

    public void setIfBeyondStandard(boolean ifBeyondStandard) {
        this.ifBeyondStandard = ifBeyondStandard;
    }
}
