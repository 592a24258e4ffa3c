/*
 * Lets a navigation bar be told to refresh its back text, optionally immediately.
 */
package com.selvetix.htkjtrip.model.protocol;

public interface NaviBarUpdateBackListener {

    void shouldUpdateBackText(boolean immediately);
}
