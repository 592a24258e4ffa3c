/*
 * Flat hotel order whose public fields are read and written directly, on top of BaseTravelOrder.
 */
package net.quanotec.app.yodoosaas.entity;

/** Hotel order shown by HotelOrderDetail. */
public class HotelOrder extends BaseTravelOrder {
    public String orderStatus;
    public String publicOrPrivate;
    public String paymentMethod;
    public String paymentType;
    public String orderTime;
    public String checkIn;
    public String tel;
    public String checkInTime;
    public String arriveTime;
    public String cityName;
    public String hotelName;
    /**
     * Star, checkInDay and roomNumber are ints that read 0 when unset.
     */
    public int star;
    public String roomType;
    public int checkInDay;
    public int roomNumber;
    public String currency;
    /**
     * Price and amount are independent doubles; nothing here multiplies price by nights or rooms.
     */
    public double price;
    public double amount;
}
