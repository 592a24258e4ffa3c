/*
 * Groups one WaitReplyDateInfo, one WaitReplyDepartInfo and one WaitReplyArriveInfo, and any of
 * them may be null independently.
 */
package com.selvetix.htkjtrip.model.dto.easyride;

public class WaitReplyInfo {
    /**
     * The field named data holds the WaitReplyDateInfo. toString nests each part's own toString,
     * so a missing part prints as null.
     */
    private WaitReplyDateInfo data;
    private WaitReplyDepartInfo depart;
    private WaitReplyArriveInfo arrive;

    public WaitReplyArriveInfo getArrive() {
        return arrive;
    }

    public WaitReplyDateInfo getData() {
        return data;
    }

    public WaitReplyDepartInfo getDepart() {
        return depart;
    }

    public void setArrive(WaitReplyArriveInfo arrive) {
        this.arrive = arrive;
    }

    public void setData(WaitReplyDateInfo data) {
        this.data = data;
    }

    public void setDepart(WaitReplyDepartInfo depart) {
        this.depart = depart;
    }

    @Override
    public String toString() {
        return "WaitReplyInfo{" + "data=" + data + ", depart=" + depart + ", arrive=" + arrive + '}';
    }
}
