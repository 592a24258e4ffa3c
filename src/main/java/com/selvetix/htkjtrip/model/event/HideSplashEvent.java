package com.selvetix.htkjtrip.model.event;

/** Posted when the first page has loaded and the splash can go. */
public class HideSplashEvent {
}
