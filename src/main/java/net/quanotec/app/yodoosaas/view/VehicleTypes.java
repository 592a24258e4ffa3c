package net.quanotec.app.yodoosaas.view;

/** Holder of the vehicle type of the Vehicle kinds. */
public class VehicleTypes {

    /** The type a vehicle carries (no type is named by the app yet). */
    public enum VehicleType {
    }
}
