/*
 * Delete keeps its mixed case, which matters wherever name() or valueOf is used.
 */
package com.ctrip.ubt.mobile.common;

/**
 * State of a built UBTPackage: OK to send, FAIL (too long, to be split) or Delete (not built yet).
 */
public enum Flag {
    OK,
    FAIL,
    Delete
}
