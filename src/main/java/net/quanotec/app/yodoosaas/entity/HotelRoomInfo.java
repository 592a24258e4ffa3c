/*
 * Room record in two parts: room name, breakfast and check time can only be read, while address,
 * phone, dates, quantity, days and statuses have setters. Order-level data reaches a room only
 * through those setters, one field at a time, so a room shows order data only after the caller has
 * set each field.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** Room of a hotel order; the order-level fields are copied onto it for display. */
public class HotelRoomInfo implements Serializable {
    private String roomName;
    /**
     * An int breakfast value that reads 0 when absent; its meaning is not fixed here.
     */
    private int breakfast;
    /**
     * The long time values in this class are raw numbers with no unit conversion.
     */
    private long checkTime;
    private String address;
    private String hotelPhone;
    private long startTime;
    private long endTime;
    private long lastCancelTime;
    private int roomQuantity;
    private int roomDays;
    private String orderStatus;
    private String refundStatus;

    public String getRoomName() {
        return roomName;
    }

    public int getBreakfast() {
        return breakfast;
    }

    public long getCheckTime() {
        return checkTime;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Overwrites any address the room already held.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public String getHotelPhone() {
        return hotelPhone;
    }

    public void setHotelPhone(String hotelPhone) {
        this.hotelPhone = hotelPhone;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Start and end are set independently; nothing here checks that end comes after start.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getLastCancelTime() {
        return lastCancelTime;
    }

    public void setLastCancelTime(long lastCancelTime) {
        this.lastCancelTime = lastCancelTime;
    }

    public int getRoomQuantity() {
        return roomQuantity;
    }

    /**
     * Quantity and days are separate ints; nothing here derives one from the other or from the
     * start and end times.
     */
    public void setRoomQuantity(int roomQuantity) {
        this.roomQuantity = roomQuantity;
    }

    public int getRoomDays() {
        return roomDays;
    }

    public void setRoomDays(int roomDays) {
        this.roomDays = roomDays;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    /**
     * Order status and refund status are free text, stored exactly as given.
     */
    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(String refundStatus) {
        this.refundStatus = refundStatus;
    }
}
