/*
 * Carries one public flag, needReLocate, set at construction and readable by any receiver.
 */
package com.selvetix.htkjtrip.model.event.debug;

/** Posted when the user leaves the location tips dialog; needReLocate asks for a new attempt. */
public class ReLocateEvent {
    public boolean needReLocate;

    public ReLocateEvent(boolean needReLocate) {
        this.needReLocate = needReLocate;
    }
}
