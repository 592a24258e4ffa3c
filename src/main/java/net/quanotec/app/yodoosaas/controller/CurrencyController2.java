package net.quanotec.app.yodoosaas.controller;

import android.content.Context;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.Currency;

/** Settlement currencies: their names by type code, and currency details from the server. */
public class CurrencyController2 {

    /** The settlement currency of a bill, with the code the server and settlement_currencies use. */
    public enum CurrencyType {
        BILL_CURRENCY(0), LOCAL_CURRENCY(1);

        private final int value;

        CurrencyType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static CurrencyController2 instance;

    private final Context context;

    private CurrencyController2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CurrencyController2 getInstance(Context context) {
        if (instance == null) {
            instance = new CurrencyController2(context);
        }
        return instance;
    }

    public static CurrencyController2 from(Context context) {
        return getInstance(context);
    }

    /** The name of a settlement currency type, from the "<code> <name>" entries of settlement_currencies. */
    public String getCurrencyName(int currencyType) {
        String[] entries = context.getResources().getStringArray(R.array.settlement_currencies);
        String code = String.valueOf(currencyType);
        for (String entry : entries) {
            int space = entry.indexOf(' ');
            if (space > 0 && entry.substring(0, space).equals(code)) {
                return entry.substring(space + 1);
            }
        }
        return "";
    }

    public String getName(int currencyType) {
        return getCurrencyName(currencyType);
    }

    public String getByCode(int currencyType) {
        return getCurrencyName(currencyType);
    }

    /** Loads the currency with this code (id, code, logo) from the server. */
    public void getCurrency(String currencyCode, HttpRequest.ResultCallback<Currency> callback) {
        HttpRequest<Currency> request = new HttpRequest<Currency>(context);
        request.setResultCallback(callback);
        request.get("currencies/" + currencyCode, null, Currency.class);
    }
}
