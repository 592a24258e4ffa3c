/*
 * Read-only expense record filled from server data: its id, template type and name, amount,
 * currency code and start date.
 */
package net.quanotec.app.yodoosaas.entity;

/** Expense record shown in a claim bill detail. */
public class Book {
    private int bookId;
    private int tempType;
    private String tempName;
    private double amount;
    private String currencyCode;
    /**
     * Kept as the long the server sends; nothing here converts it.
     */
    private long startDate;

    public int getBookId() {
        return bookId;
    }

    public int getTempType() {
        return tempType;
    }

    public String getTempName() {
        return tempName;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getStartDate() {
        return startDate;
    }
}
