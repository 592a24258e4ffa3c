/*
 * Immutable pair set by the constructor; UBTAgent's traceWithCode returns one.
 */
package com.ctrip.ubt.mobile.common;

/**
 * A trace code with the priority its trace is sent with.
 */
public class UBTObject {
    private String code;
    private short priority;

    public UBTObject(String code, short priority) {
        this.code = code;
        this.priority = priority;
    }
}
