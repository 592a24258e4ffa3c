/*
 * Inserting or reordering constants changes the type sent, so add new kinds at the end.
 */
package com.ctrip.ubt.mobile.common;

/**
 * Malfunction kinds; the ordinal is the type sent, and type 0 is rejected as invalid.
 */
public enum MalfunctionType {
    // Placeholder so that no real kind has the invalid ordinal 0.
    Unknown,
    Crash,
    ANR,
    Error
}
