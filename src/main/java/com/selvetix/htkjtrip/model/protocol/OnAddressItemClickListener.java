/*
 * Receives the CarServiceAddress passed when an address item is clicked.
 */
package com.selvetix.htkjtrip.model.protocol;

import com.selvetix.htkjtrip.model.dto.CarServiceAddress;

public interface OnAddressItemClickListener {
    void onItemClick(CarServiceAddress item);
}
