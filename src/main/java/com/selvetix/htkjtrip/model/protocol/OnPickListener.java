/*
 * Reports a contact pick: the chosen Contact on finish, or a cancel.
 */
package com.selvetix.htkjtrip.model.protocol;

import com.selvetix.htkjtrip.model.dto.Contact;

public interface OnPickListener {

    void onPickFinish(Contact contact);

    void onPickCancel();
}
