/*
 * Read-only code and display name of one city.
 */
package net.quanotec.app.yodoosaas.entity;

/** City of the address picker. */
public class City {
    private String code;
    private String cityName;

    public String getCode() {
        return code;
    }

    public String getCityName() {
        return cityName;
    }
}
