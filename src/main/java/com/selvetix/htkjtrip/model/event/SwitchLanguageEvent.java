package com.selvetix.htkjtrip.model.event;

/** Posted after the app language has been changed. */
public class SwitchLanguageEvent {
}
