/*
 * Wraps the CarServiceAddress results in a field named List, which is null until set.
 */
package com.selvetix.htkjtrip.model.dto;

public class FuzzySearchResponse {
    private CarServiceAddress[] List;

    public CarServiceAddress[] getList() {
        return List;
    }

    public void setList(CarServiceAddress[] list) {
        List = list;
    }
}
