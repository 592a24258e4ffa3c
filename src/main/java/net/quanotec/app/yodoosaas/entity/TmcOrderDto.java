/*
 * Holds one travel order for the list view: order number, int type, text status and product type,
 * amount, order and stay times, hotel name with room days and quantity, flight way, and flight and
 * train ticket lists. Only getters exist, so values are never assigned by this class itself.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;
import java.util.List;

/** A TMC order (flight, hotel or train) in the order list. */
public class TmcOrderDto implements Serializable {
    private int id;
    private String orderNo;
    /**
     * orderType is an int while orderStatus and productType are Strings; none of their values is
     * fixed here.
     */
    private int orderType;
    private String orderStatus;
    private String productType;
    private double amount;
    /**
     * orderDate, startTime and endTime are raw longs; 0 means unset.
     */
    private long orderDate;
    private long startTime;
    private long endTime;
    private String hotelName;
    private int roomDays;
    private int roomQuantity;
    private String flightWay;
    /**
     * Flight and train details sit in two separate lists, each null rather than empty when unset
     * and returned as the same reference.
     */
    private List<TmcOrderFlightDto> flightDtos;
    private List<TmcOrderTrainDto> trainTicketDtos;

    public int getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getProductType() {
        return productType;
    }

    public double getAmount() {
        return amount;
    }

    public long getOrderDate() {
        return orderDate;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getHotelName() {
        return hotelName;
    }

    public int getRoomDays() {
        return roomDays;
    }

    public int getRoomQuantity() {
        return roomQuantity;
    }

    public String getFlightWay() {
        return flightWay;
    }

    public List<TmcOrderFlightDto> getFlightDtos() {
        return flightDtos;
    }

    public List<TmcOrderTrainDto> getTrainTicketDtos() {
        return trainTicketDtos;
    }
}
