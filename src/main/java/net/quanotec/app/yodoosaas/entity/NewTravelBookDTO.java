/*
 * Editable trip record. The start and the destination each carry a name, a code, an area code and
 * a spelling, followed by start and end times, a global flag, a type, a remark, a hotel flag, a
 * temporary uid, an approval number and ticket entries. Every field has a setter except approvalNo
 * and ticketBean, which are read-only here and keep whatever value they arrived with.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;
import java.util.List;

/** A trip (route, dates, transport kinds) of a travel application. */
public class NewTravelBookDTO implements Serializable {
    /**
     * An int id that stays 0 until set, so here a new trip looks the same as one whose id is 0.
     */
    private int id;
    /**
     * Each end of the route is four separate strings; setting the city name does not update its
     * code, area code or spelling, so changing a city means setting all four.
     */
    private String startCity;
    private String startCityCode;
    private String startAreaCode;
    private String startCitySpell;
    private String toCity;
    private String toCityCode;
    private String toAreaCode;
    private String toCitySpell;
    /**
     * Raw longs with no unit conversion; nothing here checks that endTime comes after startTime.
     */
    private long startTime;
    private long endTime;
    /**
     * A text flag whose values are not fixed in this class.
     */
    private String globalFlag;
    /**
     * An int type that stays 0 until set.
     */
    private int tbType;
    private String remark;
    /**
     * A primitive, so it reads false until set.
     */
    private boolean hotelBooking;
    /**
     * A text id separate from the int id; nothing here ties the two together.
     */
    private String tempUid;
    private String approvalNo;
    /**
     * Null until filled from outside, since it has no setter and no initialiser.
     */
    private List<TicketBean> ticketBean;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getStartAreaCode() {
        return startAreaCode;
    }

    public void setStartAreaCode(String startAreaCode) {
        this.startAreaCode = startAreaCode;
    }

    public String getStartCitySpell() {
        return startCitySpell;
    }

    public void setStartCitySpell(String startCitySpell) {
        this.startCitySpell = startCitySpell;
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

    public String getToAreaCode() {
        return toAreaCode;
    }

    public void setToAreaCode(String toAreaCode) {
        this.toAreaCode = toAreaCode;
    }

    public String getToCitySpell() {
        return toCitySpell;
    }

    public void setToCitySpell(String toCitySpell) {
        this.toCitySpell = toCitySpell;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getGlobalFlag() {
        return globalFlag;
    }

    public void setGlobalFlag(String globalFlag) {
        this.globalFlag = globalFlag;
    }

    public int getTbType() {
        return tbType;
    }

    public void setTbType(int tbType) {
        this.tbType = tbType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isHotelBooking() {
        return hotelBooking;
    }

    public void setHotelBooking(boolean hotelBooking) {
        this.hotelBooking = hotelBooking;
    }

    public String getTempUid() {
        return tempUid;
    }

    public void setTempUid(String tempUid) {
        this.tempUid = tempUid;
    }

    public String getApprovalNo() {
        return approvalNo;
    }

    /**
     * Returns the held list itself, so a caller that changes it changes this trip.
     */
    public List<TicketBean> getTicketBean() {
        return ticketBean;
    }
}
