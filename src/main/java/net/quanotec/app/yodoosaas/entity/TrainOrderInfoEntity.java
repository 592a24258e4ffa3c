package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** Train order of a Ctrip itinerary. */
public class TrainOrderInfoEntity implements Serializable {
}
