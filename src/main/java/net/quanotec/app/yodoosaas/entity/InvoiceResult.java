/*
 * Wraps one list of InvoiceMsg; the list is null, not empty, when absent.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/** One page of invoices. */
public class InvoiceResult {
    private List<InvoiceMsg> resultlist;

    public List<InvoiceMsg> getResultlist() {
        return resultlist;
    }
}
