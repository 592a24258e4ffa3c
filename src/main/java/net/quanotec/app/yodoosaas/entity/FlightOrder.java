/*
 * Flat flight order whose public fields are read and written directly, adding route, times,
 * passenger and price data to BaseTravelOrder.
 */
package net.quanotec.app.yodoosaas.entity;

/** Flight order shown by FlightOrderDetail. */
public class FlightOrder extends BaseTravelOrder {
    public String orderStatus;
    public String publicOrPrivate;
    public String paymentMethod;
    /**
     * Times and dates here are plain strings, so any formatting or sorting works on text.
     */
    public String orderTime;
    public String passenger;
    public String identityCards;
    public String tel;
    public String airline;
    public String flight;
    public String departureTime;
    public String dCity;
    public String dCityAirport;
    public String arrivalTime;
    public String aCity;
    public String aCityAirport;
    public String classLevel;
    public String currency;
    /**
     * Price, discoun and amount are separate doubles; nothing here computes amount from the other
     * two.
     */
    public double price;
    public double discoun;
    public double amount;
}
