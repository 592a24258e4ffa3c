/*
 * Receives map zoom-out, zoom-in and navigation actions.
 */
package com.selvetix.htkjtrip.model.protocol;

public interface onLocationOperationListener {

    void mapZoomout();

    void mapZoomIn();

    void mapNavi();
}
