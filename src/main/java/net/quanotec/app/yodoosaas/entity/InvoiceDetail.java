/*
 * Read-only invoice for display: category, identifiers, buyer and seller details, three money
 * figures, a tax rate, a file path and the goods lines. Every money figure and the rate are
 * strings, so any arithmetic needs parsing first. Nothing here checks that the summary amount
 * equals the amount plus the tax.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/** Invoice as recognised and verified by the server; money fields are text. */
public class InvoiceDetail {
    /**
     * An int category here, while InvoiceMsg holds the category as text, so moving data between
     * the two needs a conversion.
     */
    private int invoiceCategory;
    private String invoiceCode;
    private String invoiceNo;
    private String vCode;
    private String invoiceDate;
    /**
     * Buyer fields run name, tax code, address-phone and account-bank, and the seller fields
     * mirror that order.
     */
    private String buyerCompanyName;
    private String buyerCompanyTaxCode;
    private String buyerAddressPhone;
    private String buyerAccountBank;
    private String sellerCompanyName;
    private String sellerCompanyTaxCode;
    private String sellerCompanyAddressPhone;
    private String sellerAccountBank;
    /**
     * A value such as "100.00" stays text; parsing it is left to the caller.
     */
    private String invoiceAmount;
    private String taxAmount;
    private String invoiceSummaryAmount;
    private String taxRate;
    private String filePath;
    /**
     * Null when absent; ProductDetail lines also hold every figure as text.
     */
    private List<ProductDetail> productDetailList;

    public int getInvoiceCategory() {
        return invoiceCategory;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getvCode() {
        return vCode;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public String getBuyerCompanyName() {
        return buyerCompanyName;
    }

    public String getBuyerCompanyTaxCode() {
        return buyerCompanyTaxCode;
    }

    public String getBuyerAddressPhone() {
        return buyerAddressPhone;
    }

    public String getBuyerAccountBank() {
        return buyerAccountBank;
    }

    public String getSellerCompanyName() {
        return sellerCompanyName;
    }

    public String getSellerCompanyTaxCode() {
        return sellerCompanyTaxCode;
    }

    public String getSellerCompanyAddressPhone() {
        return sellerCompanyAddressPhone;
    }

    public String getSellerAccountBank() {
        return sellerAccountBank;
    }

    public String getInvoiceAmount() {
        return invoiceAmount;
    }

    public String getTaxAmount() {
        return taxAmount;
    }

    public String getInvoiceSummaryAmount() {
        return invoiceSummaryAmount;
    }

    public String getTaxRate() {
        return taxRate;
    }

    public String getFilePath() {
        return filePath;
    }

    public List<ProductDetail> getProductDetailList() {
        return productDetailList;
    }
}
