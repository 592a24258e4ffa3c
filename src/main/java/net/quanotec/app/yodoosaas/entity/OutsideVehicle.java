package net.quanotec.app.yodoosaas.entity;

import net.quanotec.app.yodoosaas.view.VehicleTypes;

/**
 * A Vehicle that also carries a type taken from VehicleTypes. The type is null until set.
 */
public class OutsideVehicle extends Vehicle {
	private VehicleTypes.VehicleType type;

	public VehicleTypes.VehicleType getType() {
		return type;
	}

	public void setType(VehicleTypes.VehicleType type) {
		this.type = type;
	}

}
