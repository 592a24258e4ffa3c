package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** Base of the vehicle kinds. */
public class Vehicle implements Serializable {
}
