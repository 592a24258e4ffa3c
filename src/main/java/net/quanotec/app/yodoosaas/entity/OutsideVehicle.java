package net.quanotec.app.yodoosaas.entity;

import net.quanotec.app.yodoosaas.view.VehicleTypes2;

/**
 * A Vehicle that also carries a type taken from VehicleTypes2. The type is null until set.
 */
public class OutsideVehicle extends Vehicle {
	private VehicleTypes2.VehicleType type;

	public VehicleTypes2.VehicleType getType() {
		return type;
	}

	public void setType(VehicleTypes2.VehicleType type) {
		this.type = type;
	}

}
