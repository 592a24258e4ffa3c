/*
 * Holds ten independent text values about a car and its trip, such as name, number, contact,
 * distance, times and passenger details. Each value is read and written through a plain getter and
 * setter pair, with no checks or conversion.
 */
package com.selvetix.htkjtrip.model.dto.easyride;

public class CarBaseInfo {
    /**
     * Every field is a String that starts as null. Distance and the two times are kept as text, so
     * any arithmetic on them needs parsing by the caller.
     */
    private String name;
    private String number;
    private String detail;
    private String contact;

    private String serviceTip;
    private String distance;
    private String time;
    private String spendTime;
    private String passengerTel;
    private String passengerInfo;

    public String getContact() {
        return contact;
    }

    public String getDetail() {
        return detail;
    }

    public String getDistance() {
        return distance;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPassengerInfo() {
        return passengerInfo;
    }

    public String getPassengerTel() {
        return passengerTel;
    }

    public String getServiceTip() {
        return serviceTip;
    }

    public String getSpendTime() {
        return spendTime;
    }

    public String getTime() {
        return time;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPassengerInfo(String passengerInfo) {
        this.passengerInfo = passengerInfo;
    }

    public void setPassengerTel(String passengerTel) {
        this.passengerTel = passengerTel;
    }

    public void setServiceTip(String serviceTip) {
        this.serviceTip = serviceTip;
    }

    public void setSpendTime(String spendTime) {
        this.spendTime = spendTime;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Wraps each field in single quotes without escaping, so a null field prints as
        // name='null', and a value that itself holds a quote makes the output ambiguous. For
        // example, name "A" with every other field unset gives CarBaseInfo{name='A',
        // number='null', ...}.
        return "CarBaseInfo{" +
                "name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", detail='" + detail + '\'' +
                ", contact='" + contact + '\'' +
                ", serviceTip='" + serviceTip + '\'' +
                ", distance='" + distance + '\'' +
                ", time='" + time + '\'' +
                ", spendTime='" + spendTime + '\'' +
                ", passengerTel='" + passengerTel + '\'' +
                ", passengerInfo='" + passengerInfo + '\'' +
                '}';
    }
}
