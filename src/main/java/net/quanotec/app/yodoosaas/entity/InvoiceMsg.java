/*
 * Invoice record that is partly read and mostly filled through setters. Id, source type, validity,
 * category, number, date, tax amount and summary amount have getters. Code, check code, invoice
 * amount, rate, buyer, seller, attachment, etag and goods lines can be set but not read here.
 * Field names differ from InvoiceDetail's (saler against seller, buyerName against
 * buyerCompanyName), and money is Double rather than String, so copying one into the other means
 * mapping field by field and parsing.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/** Invoice saved for the user; invoiceCategory is the numeric category as text. */
public class InvoiceMsg {
    private int id;
    private int sourceType;
    /**
     * Raw long with no unit conversion here; it reads 0 when absent.
     */
    private long validityDay;
    /**
     * Held as text, unlike the int in InvoiceDetail; for example, String.valueOf(4) stores "4"
     * here.
     */
    private String invoiceCategory;
    private String invoiceCode;
    private String invoiceNo;
    private String invoiceDate;
    private String vCode;
    /**
     * The money fields are boxed Double, so unset amounts stay null, and unboxing a null one into
     * a double throws NullPointerException.
     */
    private Double invoiceAmount;
    private Double taxAmount;
    private Double invoiceSummaryAmount;
    private String taxRate;
    private String buyerName;
    private String buyerTaxCode;
    private String buyerAddressPhone;
    private String buyerAccountBank;
    private String salerName;
    private String salerTaxCode;
    private String salerAddressPhone;
    private String salerAccountBank;
    private String attachement;
    /**
     * Set alongside attachement; neither has a getter here.
     */
    private String etag;
    private List<InvoiceProductDetail> invoiceProductDtos;

    public int getId() {
        return id;
    }

    public int getSourceType() {
        return sourceType;
    }

    public long getValidityDay() {
        return validityDay;
    }

    public String getInvoiceCategory() {
        return invoiceCategory;
    }

    public void setInvoiceCategory(String invoiceCategory) {
        this.invoiceCategory = invoiceCategory;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public void setvCode(String vCode) {
        this.vCode = vCode;
    }

    /**
     * Accepts null, which leaves the amount unset.
     */
    public void setInvoiceAmount(Double invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public Double getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(Double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public Double getInvoiceSummaryAmount() {
        return invoiceSummaryAmount;
    }

    public void setInvoiceSummaryAmount(Double invoiceSummaryAmount) {
        this.invoiceSummaryAmount = invoiceSummaryAmount;
    }

    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public void setBuyerTaxCode(String buyerTaxCode) {
        this.buyerTaxCode = buyerTaxCode;
    }

    public void setBuyerAddressPhone(String buyerAddressPhone) {
        this.buyerAddressPhone = buyerAddressPhone;
    }

    public void setBuyerAccountBank(String buyerAccountBank) {
        this.buyerAccountBank = buyerAccountBank;
    }

    public void setSalerName(String salerName) {
        this.salerName = salerName;
    }

    public void setSalerTaxCode(String salerTaxCode) {
        this.salerTaxCode = salerTaxCode;
    }

    public void setSalerAddressPhone(String salerAddressPhone) {
        this.salerAddressPhone = salerAddressPhone;
    }

    public void setSalerAccountBank(String salerAccountBank) {
        this.salerAccountBank = salerAccountBank;
    }

    public void setAttachement(String attachement) {
        this.attachement = attachement;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show up here.
     */
    public void setInvoiceProductDtos(List<InvoiceProductDetail> invoiceProductDtos) {
        this.invoiceProductDtos = invoiceProductDtos;
    }
}
