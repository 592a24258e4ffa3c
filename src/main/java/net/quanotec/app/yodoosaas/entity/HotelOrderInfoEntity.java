package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** Hotel order of a Ctrip itinerary. */
public class HotelOrderInfoEntity implements Serializable {
}
