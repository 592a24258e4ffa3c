/*
 * Wraps an array of city search results; the array is null until it is set.
 */
package com.selvetix.htkjtrip.model.dto;

public class SearchCityResponse {
    private SearchCityBean[] city;

    public SearchCityBean[] getCity() {
        return city;
    }

    public void setCity(SearchCityBean[] city) {
        this.city = city;
    }
}
