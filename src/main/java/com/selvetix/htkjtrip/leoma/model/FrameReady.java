/*
 * Frame-ready message with one read-only delay value, in milliseconds.
 */
package com.selvetix.htkjtrip.leoma.model;

/** The page's frame-ready message; delay is how long to wait before navigating, in ms. */
public class FrameReady {
    private long delay;

    public long getDelay() {
        return delay;
    }
}
