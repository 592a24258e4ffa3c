/*
 * Turns expense-source numbers into drawable ids, and rewrites a stored InvoiceMsg into the JSON
 * form the invoice-detail screen reads. The rewrite goes through a Gson tree of the invoice and
 * copies and renames fields one by one, including each product line. Small enums carry the numbers
 * the server uses for bill kinds, expense origin and travel type.
 */
package net.quanotec.app.yodoosaas.common;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.entity.InvoiceMsg;

/** Maps expense sources ("ditch" types) to their icons, plus the bill enums the screens pass around. */
public class DitchIconMapper {

    /** Expense source: the booked train, flight or hotel order, or a scanned invoice. */
    private static final int DITCH_TRAIN = 1;
    /**
     * The source numbers 1 to 4 are matched in getIconRes; any other number has no icon.
     */
    private static final int DITCH_FLIGHT = 2;
    private static final int DITCH_HOTEL = 3;
    private static final int DITCH_INVOICE = 4;

    /** The icon of an expense source, or 0 when the source has none (typed in by hand). */
    public static int getIconRes(int ditchType) {
        // For example, ditchType 3 gives the hotel icon and 5 gives 0, so callers must treat 0 as
        // no image.
        switch (ditchType) {
        case DITCH_TRAIN:
            return R.drawable.z_crec_order_train;
        case DITCH_FLIGHT:
            return R.drawable.z_crec_order_flight;
        case DITCH_HOTEL:
            return R.drawable.z_crec_order_hotel;
        case DITCH_INVOICE:
            return R.drawable.z_invoice_comm;
        default:
            return 0;
        }
    }

    /**
     * Same result as getIconRes.
     */
    public static int getIconResId(int ditchType) {
        return getIconRes(ditchType);
    }

    /** Turns a stored invoice into the invoice-detail form (the JSON keys InvoiceDetail reads). */
    public static JsonObject convert(InvoiceMsg invoiceMsg) {
        // Gson builds the tree from InvoiceMsg's serialized field names, so the source keys below
        // must match those names exactly.
        Gson gson = new Gson();
        JsonObject msg = gson.toJsonTree(invoiceMsg).getAsJsonObject();
        JsonObject detail = new JsonObject();
        // Each copy renames a key where needed, for example "salerName" becomes
        // "sellerCompanyName". Keys that are missing or null are left out of the result rather
        // than written as null.
        copy(msg, "id", detail, "id");
        copy(msg, "invoiceCode", detail, "invoiceCode");
        copy(msg, "invoiceNo", detail, "invoiceNo");
        copy(msg, "invoiceCategory", detail, "invoiceCategory");
        copy(msg, "invoiceDate", detail, "invoiceDate");
        copy(msg, "invoiceAmount", detail, "invoiceAmount");
        copy(msg, "invoiceSummaryAmount", detail, "invoiceSummaryAmount");
        copy(msg, "taxAmount", detail, "taxAmount");
        copy(msg, "taxRate", detail, "taxRate");
        copy(msg, "vCode", detail, "vCode");
        copy(msg, "buyerName", detail, "buyerCompanyName");
        copy(msg, "buyerTaxCode", detail, "buyerCompanyTaxCode");
        copy(msg, "buyerAddressPhone", detail, "buyerAddressPhone");
        copy(msg, "buyerAccountBank", detail, "buyerAccountBank");
        copy(msg, "salerName", detail, "sellerCompanyName");
        copy(msg, "salerTaxCode", detail, "sellerCompanyTaxCode");
        copy(msg, "salerAddressPhone", detail, "sellerCompanyAddressPhone");
        copy(msg, "salerAccountBank", detail, "sellerAccountBank");
        copy(msg, "attachement", detail, "filePath");
        // The product list is rewritten only when it is a JSON array; without one, the result has
        // no "productDetailList" key at all. Each element must be an object, since getAsJsonObject
        // throws otherwise.
        JsonElement products = msg.get("invoiceProductDtos");
        if (products != null && products.isJsonArray()) {
            JsonArray list = new JsonArray();
            for (JsonElement e : products.getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                JsonObject d = new JsonObject();
                copy(p, "name", d, "productName");
                copy(p, "unit", d, "productUnit");
                copy(p, "quantity", d, "productCount");
                copy(p, "price", d, "productPrice");
                copy(p, "amount", d, "productAmount");
                copy(p, "taxAmount", d, "productTaxAmount");
                copy(p, "taxRate", d, "productTaxRate");
                list.add(d);
            }
            detail.add("productDetailList", list);
        }
        return detail;
    }

    /**
     * The same JsonElement is added to the target, not a copy, so both trees share it.
     */
    private static void copy(JsonObject from, String fromKey, JsonObject to, String toKey) {
        JsonElement value = from.get(fromKey);
        if (value != null && !value.isJsonNull()) {
            to.add(toKey, value);
        }
    }

    /** The kinds of bill waiting to be handled, with the type number the server uses. */
    public enum WaitBillType {
        /**
         * Server type numbers 1 to 6, in declaration order.
         */
        TRAVEL_EXPENSES_CLAIM(1), DAILY_EXPENSES_CLAIM(2), TRAVEL_APPLICATION(3),
        DAILY_EXPENSES_APPLICATION(4), DAILY_TRAVEL(5), CASH_REPAYMENT(6);

        private final int value;

        WaitBillType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns the same number as getValue.
         */
        public int getType() {
            return value;
        }
    }

    /** Why an invoice scan failed, handed back by the scan result screen. */
    public enum ScanFailureType {
        /**
         * Carries no number of its own; only its name and ordinal tell the two flags apart.
         */
        FLAG_ONE, FLAG_TWO
    }

    /** Where a new expense comes from; APPLY = added while filling in a bill. */
    public enum ExpenseSource {
        /**
         * APPLY is the only origin, with server number 1.
         */
        APPLY(1);

        private final int value;

        ExpenseSource(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The kind of travel order. */
    public enum TravelType {
        /**
         * Uses the same numbers as the train, flight and hotel sources in getIconRes.
         */
        TRAIN(1), FLIGHT(2), HOTEL(3);

        private final int value;

        TravelType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
