package net.quanotec.app.yodoosaas.entity;

import net.quanotec.app.yodoosaas.view.VehicleTypes;

/**
 * Adds a VehicleTypes.VehicleType to the inherited Vehicle data; the field is null until setType
 * is called.
 */
public class CityVehicle extends Vehicle {
	private VehicleTypes.VehicleType type;

	public VehicleTypes.VehicleType getType() {
		return type;
	}

	public void setType(VehicleTypes.VehicleType type) {
		this.type = type;
	}
}
