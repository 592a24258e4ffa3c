/*
 * Status codes returned to pages; finishHandler treats every code except Success (0) as a failure.
 */
package com.selvetix.htkjtrip.leoma;

public enum ResponseStatusCode {
    Success(0), Illegal(99), Cancel(100), Fail(101), Deny(102), Error(103), Inaccuracy(104), ErrorTip(105);

    ResponseStatusCode(int value) {
        val = value;
    }

    int val = 0;

    public int value() {
        return val;
    }
}
