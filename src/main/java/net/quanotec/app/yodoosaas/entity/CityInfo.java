/*
 * Holds one city entry, with its airport code, hotel city id, display name and spelling, as plain
 * getters and setters on top of BaseModel. It has no validation and no derived values.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 机票城市实体类
 */
public class CityInfo extends BaseModel {
    /**
     * All codes and ids here are Strings and are returned exactly as set.
     */
    private String cityAirportCode;
    private String cityHotelId;
    private String cityName;
    private String citySpell;

    public String getCitySpell() {
        return citySpell;
    }

    public void setCitySpell(String citySpell) {
        this.citySpell = citySpell;
    }

    public String getCityAirportCode() {
        return cityAirportCode;
    }

    public void setCityAirportCode(String cityAirportCode) {
        this.cityAirportCode = cityAirportCode;
    }

    public String getCityHotelId() {
        return cityHotelId;
    }

    public void setCityHotelId(String cityHotelId) {
        this.cityHotelId = cityHotelId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
