/*
 * Status of a bridge answer, holding only a write-only integer code.
 */
package com.selvetix.htkjtrip.leoma.model;

/** The status part of a bridge answer. */
public class Status {
    private int code;

    public void setCode(int code) {
        this.code = code;
    }
}
