/*
 * Write-only goods line: every field has a setter and none has a getter, so values leave only as
 * part of the whole object.
 */
package net.quanotec.app.yodoosaas.entity;

/** Goods line of an invoice as sent to the server. */
public class InvoiceProductDetail {
    private String name;
    private String unit;
    private String quantity;
    private String price;
    /**
     * Only amount is a boxed Double; quantity, price, tax amount and rate are strings. Filling
     * this from a ProductDetail therefore means parsing productAmount and copying the rest as
     * text.
     */
    private Double amount;
    private String taxAmount;
    private String taxRate;

    public void setName(String name) {
        this.name = name;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
    }

    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }
}
