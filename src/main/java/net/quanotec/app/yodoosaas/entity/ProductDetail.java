/*
 * Read-only goods line in which every figure is a string, including count, price, amount, tax rate
 * and tax amount.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** A goods line of a recognised invoice. */
public class ProductDetail implements Serializable {
    private String productName;
    private String productUnit;
    private String productCount;
    private String productPrice;
    /**
     * Not computed from count and price here: with count "2" and price "10.00", the amount is
     * still whatever text was received. Because InvoiceProductDetail takes amount as a Double,
     * copying it across needs a parse.
     */
    private String productAmount;
    private String productTaxRate;
    private String productTaxAmount;

    public String getProductName() {
        return productName;
    }

    public String getProductUnit() {
        return productUnit;
    }

    public String getProductCount() {
        return productCount;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductAmount() {
        return productAmount;
    }

    public String getProductTaxRate() {
        return productTaxRate;
    }

    public String getProductTaxAmount() {
        return productTaxAmount;
    }
}
