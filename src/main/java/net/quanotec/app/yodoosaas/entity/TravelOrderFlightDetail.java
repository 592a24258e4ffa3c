/*
 * Read-only view of a flight order: order number, creator id, amount, order time, pay type, and
 * lists of passengers, refunds and flights. Only getters exist, so values come from
 * deserialization. The lists are not initialized here, so each stays null unless the incoming data
 * supplies it.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;
import java.util.List;

/** Detail of a TMC flight order. */
public class TravelOrderFlightDetail implements Serializable {
    private String orderNo;
    private int createdBy;
    private double amount;
    private long orderDate;
    private String payType;
    private List<PassengerInfo> passengerInfos;
    private List<FlightRefundInfos> flightRefundInfos;
    private List<FlightInfo> flightInfos;

    public String getOrderNo() {
        return orderNo;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public double getAmount() {
        return amount;
    }

    public long getOrderDate() {
        return orderDate;
    }

    public String getPayType() {
        return payType;
    }

    public List<PassengerInfo> getPassengerInfos() {
        return passengerInfos;
    }

    public List<FlightRefundInfos> getFlightRefundInfos() {
        return flightRefundInfos;
    }

    public List<FlightInfo> getFlightInfos() {
        return flightInfos;
    }
}
