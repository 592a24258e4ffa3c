package net.quanotec.app.yodoosaas.entity;

/** Daily expenses application associated with a daily claim bill. */
public class DailyExpenseBill extends RelationBaseApplicationBill {
}
