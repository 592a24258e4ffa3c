/*
 * Pairs a globalFlag string with a BookPolicies value held as seatType; both are stored and
 * returned unchanged and are null until set.
 */
package net.quanotec.app.yodoosaas.entity;

public class TravelFlightStandard extends BaseModel {
    private String globalFlag;

    private BookPolicies seatType;

    public String getGlobalFlag() {
        return globalFlag;
    }

    public void setGlobalFlag(String globalFlag) {
        this.globalFlag = globalFlag;
    }

    public BookPolicies getSeatType() {
        return seatType;
    }

    public void setSeatType(BookPolicies seatType) {
        this.seatType = seatType;
    }



}
