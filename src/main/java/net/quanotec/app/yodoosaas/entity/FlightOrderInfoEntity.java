package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** Flight order of a Ctrip itinerary. */
public class FlightOrderInfoEntity implements Serializable {
}
