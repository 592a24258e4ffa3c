/*
 * Groups expense records under a code, with an amount; books is null when the response has none.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/** Group of expense records in a claim bill detail. */
public class BookData {
    private String code;
    private double amount;
    private List<Book> books;

    public String getCode() {
        return code;
    }

    public double getAmount() {
        return amount;
    }

    public List<Book> getBooks() {
        return books;
    }
}
