package net.quanotec.app.yodoosaas.entity;

/** Expense standard of the company. */
public class ExpensesStandard {
}
