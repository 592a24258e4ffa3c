/*
 * A Comment starts in SUCCESS unless another state is set.
 */
package com.cyvelix.model;

/** Send state of a ticket reply shown in the conversation. */
public enum MessageStatu {
    SENDING, SUCCESS, FAILED
}
