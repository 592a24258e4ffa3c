/*
 * Both fields are package-private, so only this package can read them.
 */
package com.cyvelix.internet;

/** One form field of a POST or multipart request. */
public class Param {
    String key;
    String value;

    public Param(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
