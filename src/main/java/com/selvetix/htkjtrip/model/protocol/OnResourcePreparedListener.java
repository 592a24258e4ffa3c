/*
 * Single callback that receives a prepared resource's file string to launch.
 */
package com.selvetix.htkjtrip.model.protocol;

public interface OnResourcePreparedListener {

    void launch(String file);
}
