/*
 * Reordering constants changes the stored ids, so stored messages would read as other kinds; only
 * append new ones.
 */
package com.ctrip.ubt.mobile.common;

/**
 * Message kinds; the ordinal is the type id stored with each message and read by the sender.
 */
public enum UBTDataType {
    m_pv,
    m_action,
    m_metric,
    m_trace,
    m_monitor,
    m_hybrid,
    m_malfunction,
    m_private
}
