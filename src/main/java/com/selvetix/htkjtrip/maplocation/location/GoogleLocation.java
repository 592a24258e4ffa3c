package com.selvetix.htkjtrip.maplocation.location;

/** The last fix from the platform (GPS/network) location backend, the twin of NaviMapLocation. */
public class GoogleLocation extends MapLocation {
}
