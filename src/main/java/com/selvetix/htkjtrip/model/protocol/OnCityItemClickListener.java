/*
 * Receives the CarServiceCity passed when a city item is clicked.
 */
package com.selvetix.htkjtrip.model.protocol;

import com.selvetix.htkjtrip.model.dto.CarServiceCity;

public interface OnCityItemClickListener {
    void onItemClick(CarServiceCity carServiceCity);
}
