/*
 * Holds four invoicing strings and exposes them only together, through getLines.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** Ticket opening (invoicing) info of the company: the title and tax number to put on invoices, and where to. */
public class TicketOpenInfo implements Serializable {
    private String companyName;
    private String taxNo;
    private String addressPhone;
    private String bankAccount;

    /** The lines a page shows, in the order of its text views. */
    public String[] getLines() {
        // Builds a new four-element array on each call, nulls kept for unset fields, so a caller
        // may change it without touching this object.
        return new String[]{companyName, taxNo, addressPhone, bankAccount};
    }
}
