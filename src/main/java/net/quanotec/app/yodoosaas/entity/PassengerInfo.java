/*
 * Read-only passenger record: name, card number, employee id and ticket type, plus three lists for
 * flight sequences, rebookings and train tickets.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;
import java.util.List;

/** Passenger of a TMC order with tickets per flight sequence. */
public class PassengerInfo implements Serializable {
    private String passengerName;
    /**
     * Held as received; no splitting into card type and number happens here.
     */
    private String cardTypeNumber;
    private String employeeId;
    private String ticketTypeName;
    /**
     * Each list is independent and is null, not empty, when absent, so callers check for null
     * before iterating.
     */
    private List<SequenceInfos> sequenceInfos;
    private List<FlightRebookedInfo> flightRebookedInfos;
    private List<TrainTicketOrderInfo> trainTicketOrderInfos;

    public String getPassengerName() {
        return passengerName;
    }

    public String getCardTypeNumber() {
        return cardTypeNumber;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public String getTicketTypeName() {
        return ticketTypeName;
    }

    public List<SequenceInfos> getSequenceInfos() {
        return sequenceInfos;
    }

    public List<FlightRebookedInfo> getFlightRebookedInfos() {
        return flightRebookedInfos;
    }

    public List<TrainTicketOrderInfo> getTrainTicketOrderInfos() {
        return trainTicketOrderInfos;
    }
}
