/*
 * Holds two strings, time and data, and a current flag.
 */
package com.selvetix.htkjtrip.model.dto.easyride;

public class WaitReplyDateInfo {
    private String time;
    private String data;
    /**
     * current defaults to false. An untouched object therefore prints time='null', data='null',
     * current=false.
     */
    private boolean current;

    public String getData() {
        return data;
    }

    public String getTime() {
        return time;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "WaitReplyDateInfo{" + "time='" + time + '\'' + ", data='" + data + '\'' + ", current=" + current
                + '}';
    }
}
