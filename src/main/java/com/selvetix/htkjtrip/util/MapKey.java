/*
 * Key under which two contact entries are the same only when both name and number match, and
 * either part may be null.
 */
package com.selvetix.htkjtrip.util;

import android.text.TextUtils;

/** Map key of a contact entry: name and phone number together. */
public class MapKey {
    private String name;
    private String number;

    public MapKey(String name, String number) {
        this.name = name;
        this.number = number;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MapKey)) {
            return false;
        }
        MapKey other = (MapKey) o;
        return TextUtils.equals(name, other.name) && TextUtils.equals(number, other.number);
    }

    @Override
    public int hashCode() {
        // Null parts count as 0, so keys equal under TextUtils.equals also hash alike; e.g. a null
        // name with number "1" hashes to 49.
        return (name == null ? 0 : name.hashCode()) * 31 + (number == null ? 0 : number.hashCode());
    }
}
