/*
 * Mutable boolean holder with a spare string slot; LogUtils uses one instance as both its lock
 * object and its busy flag.
 */
package com.selvetix.htkjtrip.corpfoundation.logger;

public class BOOL {

    private boolean val = true;
    private String passVal;

    public BOOL(boolean val) {
        this.val = val;
    }

    public void Val(boolean v) {
        val = v;
    }

    public boolean Val() {
        return val;
    }

    public String getPassVal() {
        return passVal;
    }

    public void setPassVal(String passVal) {
        this.passVal = passVal;
    }
}
