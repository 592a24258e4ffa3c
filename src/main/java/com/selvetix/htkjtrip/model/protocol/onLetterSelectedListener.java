/*
 * Single callback that receives a selected letter as a string.
 */
package com.selvetix.htkjtrip.model.protocol;

public interface onLetterSelectedListener {

    void letterSelected(String letter);
}
