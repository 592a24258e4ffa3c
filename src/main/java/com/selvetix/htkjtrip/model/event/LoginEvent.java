package com.selvetix.htkjtrip.model.event;

/** Posted when the page asks for the native login. */
public class LoginEvent {
}
