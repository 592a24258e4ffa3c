/*
 * Read-only view of a train order. It has the same common order fields as the flight detail and,
 * like the hotel detail, a service fee, plus passenger and ticket lists. Only getters exist, and
 * the lists stay null unless the incoming data fills them.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;
import java.util.List;

/** Detail of a TMC train order. */
public class TravelOrderTrainDetail implements Serializable {
    private String orderNo;
    private int createdBy;
    private double amount;
    private double serviceFee;
    private long orderDate;
    private String payType;
    private List<PassengerInfo> passengerInfos;
    private List<TrainTicketInfo> trainTicketInfos;

    public String getOrderNo() {
        return orderNo;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public double getAmount() {
        return amount;
    }

    public double getServiceFee() {
        return serviceFee;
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

    public List<TrainTicketInfo> getTrainTicketInfos() {
        return trainTicketInfos;
    }
}
