/*
 * Empty marker event posted on the default EventBus when the share dialog is dismissed.
 */
package com.selvetix.htkjtrip.share;

public class ShareEvent {
}
