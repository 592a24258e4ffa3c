package net.quanotec.app.yodoosaas.entity;

/** Travel application associated with a travel claim bill. */
public class BusinessTripBill extends RelationBaseApplicationBill {
}
