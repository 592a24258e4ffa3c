package net.quanotec.app.yodoosaas.entity;

/** A bill offered for association; same shape as a BusinessBillList row. */
public class RelationTravelApplicationBill extends BusinessBillList {
}
