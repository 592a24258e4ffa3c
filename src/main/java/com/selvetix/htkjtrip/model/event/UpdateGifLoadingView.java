/*
 * Event that says whether to show or hide the loading animation; delay and couldBack are stored as
 * given in public fields.
 */
package com.selvetix.htkjtrip.model.event;

/** Asks the current activity to show or hide its loading animation. */
public class UpdateGifLoadingView {
    public boolean display;
    public long delay;
    public boolean couldBack;

    public UpdateGifLoadingView(boolean display, long delay, boolean couldBack) {
        this.display = display;
        this.delay = delay;
        this.couldBack = couldBack;
    }
}
