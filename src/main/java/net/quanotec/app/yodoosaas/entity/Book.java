package net.quanotec.app.yodoosaas.entity;

/** Expense record shown in a claim bill detail. */
public class Book {
    private int bookId;
    private int tempType;

    public int getBookId() {
        return bookId;
    }

    public int getTempType() {
        return tempType;
    }
}
