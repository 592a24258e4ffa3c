/*
 * Read-only itinerary holding three separate order lists (flight, hotel and train), each of which
 * may be null when absent.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;
import java.util.List;

/** Ctrip itinerary with its flight, hotel and train orders. */
public class ItineraryEntity implements Serializable {
    /**
     * The three lists are independent; nothing here links a flight order to a hotel or train
     * order.
     */
    private List<FlightOrderInfoEntity> flightOrderInfoList;
    private List<HotelOrderInfoEntity> hotelOrderInfoList;
    private List<TrainOrderInfoEntity> trainOrderInfoList;

    public List<FlightOrderInfoEntity> getFlightOrderInfoList() {
        return flightOrderInfoList;
    }

    public List<HotelOrderInfoEntity> getHotelOrderInfoList() {
        return hotelOrderInfoList;
    }

    public List<TrainOrderInfoEntity> getTrainOrderInfoList() {
        return trainOrderInfoList;
    }
}
