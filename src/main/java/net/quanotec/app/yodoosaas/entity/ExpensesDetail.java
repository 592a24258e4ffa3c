/*
 * Subclass whose only addition is a clone typed as ExpensesDetail.
 */
package net.quanotec.app.yodoosaas.entity;

/** Expense record found by the search; same shape as ExpensesList. */
public class ExpensesDetail extends ExpensesList {
    /**
     * The cast holds when the parent clone keeps the runtime class, as Object.clone does;
     * CloneNotSupportedException passes straight to the caller.
     */
    @Override
    public ExpensesDetail clone() throws CloneNotSupportedException {
        return (ExpensesDetail) super.clone();
    }
}
