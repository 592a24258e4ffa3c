package net.quanotec.app.yodoosaas.entity;

/** Cash advance bill written off by a claim or repayment. */
public class ClaimCashAdvanceBill extends RelationBaseApplicationBill {
}
