/*
 * Calls the static get(String) of android.os.SystemProperties by reflection, loading the class
 * through the given context's class loader.
 */
package com.selvetix.htkjtrip.corpfoundation.utils;

import android.content.Context;

import java.lang.reflect.Method;

/** Reads a system property through the hidden android.os.SystemProperties. */
public class SystemPropertiesProxy {

    /** The property's value, or "" when it is unset or cannot be read. */
    public static String get(Context context, String key) {
        try {
            Class<?> clazz = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            // The receiver is ignored because the method is static; any exception, including a
            // missing class or method, ends in the empty-string return.
            return (String) get.invoke(clazz, key);
        } catch (Exception e) {
            return "";
        }
    }
}
