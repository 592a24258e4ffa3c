/*
 * Two display kinds, TEXT and AI_MESSAGE, with no extra data.
 */
package com.zaldarix.model;

/** How a chat message is shown. */
public enum MessageType {
    TEXT, AI_MESSAGE
}
