/*
 * Pairs a BookPolicies value held as cityLevel with an avgPrice amount; avgPrice reads 0.0 and
 * cityLevel null until set.
 */
package net.quanotec.app.yodoosaas.entity;

public class TravelHotelStandard extends BaseModel {

    private BookPolicies cityLevel;
    private double avgPrice;

    public BookPolicies getCityLevel() {
        return cityLevel;
    }

    public void setCityLevel(BookPolicies cityLevel) {
        this.cityLevel = cityLevel;
    }

    public double getAvgPrice() {
        return avgPrice;
    }

    public void setAvgPrice(double avgPrice) {
        this.avgPrice = avgPrice;
    }

}
