/*
 * Read-only address record of an int id, a city name with its cityCode, a company and a detail
 * address, reading 0 or null when unset.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** A common address saved on the server. */
public class ServerAddress implements Serializable {
    private int id;
    private String city;
    /**
     * The city is kept as a name and as a code; nothing here keeps the two in step.
     */
    private String cityCode;
    private String company;
    private String detailAddress;

    public int getId() {
        return id;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCompany() {
        return company;
    }

    public String getDetailAddress() {
        return detailAddress;
    }
}
