/*
 * Read-only view of a hotel order. It holds the common order fields (number, creator, amount,
 * order time, pay type), plus a service fee, hotel contact data, the stay period, a cancel
 * deadline, room counts, order and refund status, and passenger and room lists. Only getters
 * exist, so all values come from deserialization.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;
import java.util.List;

/** Detail of a TMC hotel order. */
public class TravelOrderHotelDetail implements Serializable {
    private String orderNo;
    private int createdBy;
    private double amount;
    /**
     * Kept apart from amount; nothing here adds the two, so a caller that wants a total must sum
     * them itself.
     */
    private double serviceFee;
    private long orderDate;
    private String payType;
    private String hotelName;
    private String hotelPhone;
    private String address;
    private long startTime;
    private long endTime;
    /**
     * Held as a long like startTime and endTime, so all three compare directly as numbers.
     */
    private long lastCancelTime;
    private int roomQuantity;
    private int roomDays;
    /**
     * Both statuses are free strings rather than numeric codes, unlike the int status fields of
     * the other entities.
     */
    private String orderStatus;
    private String refundStatus;
    private List<PassengerInfo> passengerInfos;
    private List<HotelRoomInfo> hotelRoomInfos;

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

    public String getHotelName() {
        return hotelName;
    }

    public String getHotelPhone() {
        return hotelPhone;
    }

    public String getAddress() {
        return address;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getLastCancelTime() {
        return lastCancelTime;
    }

    public int getRoomQuantity() {
        return roomQuantity;
    }

    public int getRoomDays() {
        return roomDays;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public List<PassengerInfo> getPassengerInfos() {
        return passengerInfos;
    }

    public List<HotelRoomInfo> getHotelRoomInfos() {
        return hotelRoomInfos;
    }
}
