package net.quanotec.app.yodoosaas.controller;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.ExpensesStandard;

/** The company's expense standards, loaded once from the server; none (or error 1004) means expenses are not open. */
public class CostCateManager {

    private static final List<Integer> TAX_RATE_TYPES = Arrays.asList(CostCateController.CostType.FLIGHT.getValue(),
            CostCateController.CostType.TRAIN.getValue(), CostCateController.CostType.HOTEL.getValue(),
            CostCateController.CostType.BUS.getValue(), CostCateController.CostType.SHIP.getValue());

    private static CostCateManager instance;

    private final Context context;
    private final List<ExpensesStandard> standards = new ArrayList<ExpensesStandard>();

    private CostCateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CostCateManager getInstance(Context context) {
        if (instance == null) {
            instance = new CostCateManager(context);
        }
        return instance;
    }

    public List<ExpensesStandard> getCostCates() {
        return standards;
    }

    public List<ExpensesStandard> getStandards() {
        return standards;
    }

    /** Whether expenses of this kind carry a deductible tax rate (transport tickets and hotels). */
    public boolean isTaxRateRelated(int costType) {
        return TAX_RATE_TYPES.contains(costType);
    }

    public void loadCostCates(HttpRequest.ResultCallback<List<ExpensesStandard>> callback) {
        loadStandards(callback);
    }

    public void loadExpensesStandards(HttpRequest.ResultCallback<List<ExpensesStandard>> callback) {
        loadStandards(callback);
    }

    /** Answers from the cache when standards were loaded before, else loads them. */
    public void loadStandards(final HttpRequest.ResultCallback<List<ExpensesStandard>> callback) {
        if (!standards.isEmpty()) {
            callback.onSuccess2(standards);
            return;
        }
        HttpRequest<List<ExpensesStandard>> request = new HttpRequest<List<ExpensesStandard>>(context);
        request.setResultCallback(new HttpRequest.ResultCallback<List<ExpensesStandard>>() {
            @Override
            public void onSuccess2(List<ExpensesStandard> result) {
                standards.clear();
                standards.addAll(result);
                callback.onSuccess2(standards);
            }

            @Override
            public void onError2(int errorCode, String errorMsg) {
                callback.onError2(errorCode, errorMsg);
            }
        });
        request.get("expenses/standards", null, new TypeToken<List<ExpensesStandard>>() {
        }.getType());
    }
}
