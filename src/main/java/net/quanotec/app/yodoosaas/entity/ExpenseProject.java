package net.quanotec.app.yodoosaas.entity;

/** Expense project of the company. */
public class ExpenseProject {
}
