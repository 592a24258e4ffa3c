/*
 * Groups, under one flight id and an int sequence number, a FlightInfo with lists of passenger
 * ticket records and rebooking records. Getters return the stored list references and setters keep
 * the given ones, so changes made through either side show on the other; both lists are null until
 * set.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

public class SequenceInfos extends BaseModel {

    /**
     * Stored apart from flightInfo; nothing here keeps the two in agreement.
     */
    private String flightId;
    private int sequence;
    private FlightInfo flightInfo;
    private List<PassengerFlighTicketInfo> passengerFlighTicketInfos;
    private List<FlightRebookedInfo> flightRebookedInfos;

    public FlightInfo getFlightInfo() {
        return flightInfo;
    }

    public void setFlightInfo(final FlightInfo flightInfo) {
        this.flightInfo = flightInfo;
    }

    public String getFlightId() {
        return flightId;
    }

    public void setFlightId(final String flightId) {
        this.flightId = flightId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(final int sequence) {
        this.sequence = sequence;
    }

    public List<PassengerFlighTicketInfo> getPassengerFlighTicketInfos() {
        return passengerFlighTicketInfos;
    }

    public void setPassengerFlighTicketInfos(final List<PassengerFlighTicketInfo> passengerFlighTicketInfos) {
        this.passengerFlighTicketInfos = passengerFlighTicketInfos;
    }

    public List<FlightRebookedInfo> getFlightRebookedInfos() {
        return flightRebookedInfos;
    }

    public void setFlightRebookedInfos(final List<FlightRebookedInfo> flightRebookedInfos) {
        this.flightRebookedInfos = flightRebookedInfos;
    }

}
