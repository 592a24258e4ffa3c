/*
 * Holds three string arrays, for car, departure and arrival.
 */
package com.selvetix.htkjtrip.model.dto.easyride;

import java.util.Arrays;

public class SiteInfo {
    /**
     * Getters and setters pass the array reference itself, so changing an element after setCar or
     * getCar also changes this object.
     */
    private String[] car;
    private String[] departure;
    private String[] arrival;

    public String[] getArrival() {
        return arrival;
    }

    public String[] getCar() {
        return car;
    }

    public String[] getDeparture() {
        return departure;
    }

    public void setArrival(String[] arrival) {
        this.arrival = arrival;
    }

    public void setCar(String[] car) {
        this.car = car;
    }

    public void setDeparture(String[] departure) {
        this.departure = departure;
    }

    @Override
    public String toString() {
        // Uses Arrays.toString so the elements print, for example [a, b], and a null array prints
        // as null.
        return "SiteInfo{" + "car=" + Arrays.toString(car) + ", departure=" + Arrays.toString(departure)
                + ", arrival=" + Arrays.toString(arrival) + '}';
    }
}
