/*
 * One flat bean serves every ticket kind, so port, room and delivery fields sit side by side with
 * the common order fields and the passenger list. Only getters exist, so every field keeps null, 0
 * or 0.0 until filled from outside.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;
import java.util.List;

/** A booked flight, hotel or train ticket of a trip. */
public class TicketBean implements Serializable {
    private int id;
    /**
     * ticketType is an int code whose values are not defined in this class.
     */
    private int ticketType;
    private String orderId;
    private String orderName;
    private String levelName;
    /**
     * status and payType are int codes with no meaning fixed here; both read 0 when unset.
     */
    private int status;
    private int payType;
    /**
     * amount, price, fuelPrice and discount are doubles starting at 0.0, so an unset price cannot
     * be told from a zero one.
     */
    private double amount;
    private double price;
    private double fuelPrice;
    private double discount;
    /**
     * startDate and endDate are raw longs with no unit set here; 0 means unset.
     */
    private long startDate;
    private long endDate;
    private String startPortName;
    private String endPortName;
    /**
     * Three city fields exist, city, toCity and cityName, and this class does not relate them.
     */
    private String city;
    private String toCity;
    private String cityName;
    private String roomName;
    /**
     * roomNum and breakfast are ints that read 0 when unset.
     */
    private int roomNum;
    private int breakfast;
    private String detailAddress;
    private String contactName;
    private String contactTel;
    private String deliveryAddress;
    /**
     * getPassengers returns the stored list, shared with the caller, or null when unset.
     */
    private List<PassengerInfoBean> passengers;

    public int getId() {
        return id;
    }

    public int getTicketType() {
        return ticketType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderName() {
        return orderName;
    }

    public String getLevelName() {
        return levelName;
    }

    public int getStatus() {
        return status;
    }

    public int getPayType() {
        return payType;
    }

    public double getAmount() {
        return amount;
    }

    public double getPrice() {
        return price;
    }

    public double getFuelPrice() {
        return fuelPrice;
    }

    public double getDiscount() {
        return discount;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getStartPortName() {
        return startPortName;
    }

    public String getEndPortName() {
        return endPortName;
    }

    public String getCity() {
        return city;
    }

    public String getToCity() {
        return toCity;
    }

    public String getCityName() {
        return cityName;
    }

    public String getRoomName() {
        return roomName;
    }

    public int getRoomNum() {
        return roomNum;
    }

    public int getBreakfast() {
        return breakfast;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactTel() {
        return contactTel;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public List<PassengerInfoBean> getPassengers() {
        return passengers;
    }
}
