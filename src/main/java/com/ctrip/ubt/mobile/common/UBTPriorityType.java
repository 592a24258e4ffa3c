/*
 * Names which of the two send queues a message goes to.
 */
package com.ctrip.ubt.mobile.common;

/**
 * Send queues: realtime (priority 99, table ubt_msg_rt) and normal (table ubt_msg).
 */
public enum UBTPriorityType {
    REALTIME,
    NORMAL
}
