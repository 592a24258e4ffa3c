/*
 * Bare data holder with public fields and no accessors, so screens read and write them directly;
 * every time and city is a String, while price and amount are doubles starting at 0.0.
 */
package net.quanotec.app.yodoosaas.entity;

/** A Ctrip train order as shown on the train order detail screen. */
public class TrainOrder extends BaseTravelOrder {
    public String orderStatus;
    public String paymentMethod;
    public String orderTime;
    public String passengerName;
    public String identityCards;
    public String tel;
    public String dCity;
    public String departureTime;
    public String aCity;
    public String arrivalTime;
    public String trainNumber;
    public String seatNumber;
    public String seatLevel;
    public String currency;
    public double price;
    public double amount;
}
