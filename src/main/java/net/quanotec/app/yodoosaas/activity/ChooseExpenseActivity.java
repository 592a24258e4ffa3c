/*
 * Lets the user tick unamortized expense records from a paged list and returns the ticked ones as
 * JSON; it can also start creating a new expense. Paging uses a cursor instead of a page number.
 * lastUpdateTime is 0 for the first page; for later pages it is the getUpdateOn value of the
 * adapter's last row. onResume refreshes, so the list reloads every time the screen comes back,
 * and a first page is preceded by the caller's existing expenses. The add button loads expense
 * standards through CostCateManager and opens ExpensesDialog; a chosen cost category launches
 * CreateCostActivity.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.common.Constants;
import net.quanotec.app.yodoosaas.adapter.ChooseExpensesAdapter;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.CostCateController;
import net.quanotec.app.yodoosaas.controller.CostCateManager;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.entity.ExpensesStandard;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.ExpensesDialog;
import net.quanotec.app.yodoosaas.view.RTPullListView;

public class ChooseExpenseActivity
        extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        HttpRequest.ResultCallback<List<ExpensesList>>,
        RTPullListView.OnGetMoreListener, ExpensesDialog.OnExpensesDialogListener {

    @ViewInject(id = R.id.refresh_cash_advance)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(id = R.id.lv_cash_advance)
    private RTPullListView listView;
    private ChooseExpensesAdapter adapter;

    /**
     * Cursor of the current request; 0 marks the first page, which is what showExpenses and
     * onError2 test to decide whether to rebuild the list.
     */
    private long lastUpdateTime;

    private ExpensesDialog expenseDialog;
    /**
     * Expenses sent by the caller as JSON under "existsExpenses"; re-added at the top each time
     * the first page loads, and skipped when parsing yields null.
     */
    private List<ExpensesList> existingExpenses;
    /**
     * Read from "expenses_source" with a default of 0 and forwarded unchanged to
     * CreateCostActivity.
     */
    private int expensesSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_expenses);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        adapter = new ChooseExpensesAdapter(this);
        expenseDialog = new ExpensesDialog(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getTitleView().setVisibility(View.GONE);
        getBackButton().setText(R.string.back);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.btn_all_selected);
        listView.setRefreshable(false);
        listView.setPageSize(20);
        listView.setAdapter(adapter);

        Bundle bundle = getIntentBundle();
        // The anonymous TypeToken subclass keeps the List<ExpensesList> generic type at runtime,
        // so Gson builds ExpensesList elements rather than generic maps.
        existingExpenses =
                (List<ExpensesList>) JsonUtils.fromJson(bundle.getString("existsExpenses"), new TypeToken<List<ExpensesList>>() {
                }.getType());
        // Ids the caller marked as selected go to the adapter; the list is null if the extra is
        // absent.
        ArrayList<Integer> selectedIds = bundle.getIntegerArrayList("selectedExpenses");
        adapter.setSelectedIds(selectedIds);

        // Optional JSON list under "expensesTempids"; it is parsed and handed to setTravelRecords
        // only when non-empty.
        String temps = bundle.getString("expensesTempids");
        if (!TextUtils.isEmpty(temps)) {
            List<ExpensesList> list =
                    (List<ExpensesList>) JsonUtils.fromJson(temps, new TypeToken<List<ExpensesList>>() {
                    }.getType());
            adapter.setTravelRecords(list);
        }
        expensesSource = bundle.getInt("expenses_source", 0);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        listView.setOnGetMoreListener(this);
        expenseDialog.setOnExpensesDialogListener(this);
    }


    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
        // The right title button, labelled btn_all_selected in initData, ticks every row through
        // checkAll after the base handler runs.
        adapter.checkAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because loading happens here and not in initData, returning from CreateCostActivity
        // reloads the list from the first page.
        onRefresh();
    }

    public void showExpenses(List<ExpensesList> expenses) {
        refreshLayout.setRefreshing(false);
        // A first page rebuilds the list: the existing expenses first, then the server rows.
        if (lastUpdateTime == 0) {
            adapter.clear();

            if (existingExpenses != null) {
                adapter.addAll(existingExpenses);
            }
        }
        adapter.addAll(expenses);
        listView.onLoadFinished(expenses.size());
    }

    @Override
    public void onError2(int code, String message) {
        refreshLayout.setRefreshing(false);
        // The same first-page rule applies on failure, so the existing expenses stay visible even
        // when the request fails.
        if (lastUpdateTime == 0) {
            adapter.clear();

            if (existingExpenses != null) {
                adapter.addAll(existingExpenses);
            }
        }
        listView.onLoadFinished(0);
    }

    @Override
    public void onRefresh() {
        // Resetting the cursor to 0 asks for the first page again.
        lastUpdateTime = 0;
        BillApi.getInstance(this)
                .getExpenses(null, ExpensesActivity.CostStatus.Unamortized,
                        listView.getPageSize(), lastUpdateTime, this);
    }

    @Override
    public void onLoadMore() {
        // The cursor is the update time of the last row shown, so the next request continues after
        // it. Example: with 25 rows shown, row 24's getUpdateOn becomes lastUpdateTime.
        int lastIndex = adapter.getCount() - 1;
        ExpensesList lastExpenses = adapter.getItem(lastIndex);
        lastUpdateTime = lastExpenses.getUpdateOn();

        BillApi.getInstance(this)
                .getExpenses(null, ExpensesActivity.CostStatus.Unamortized,
                        listView.getPageSize(), lastUpdateTime, this);
    }

    @Override
    public void onSuccess2(List<ExpensesList> expenses) {
        showExpenses(expenses);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_expenses:
                CostCateManager manager = CostCateManager.getInstance(this);
                // The loading dialog appears only when no standards are held yet; loadStandards
                // runs either way and reports to standardCallback.
                if (manager.getStandards().size() == 0) {
                    showLoadingDialog(currentActivity).show();
                }
                manager.loadStandards(standardCallback);
                break;
            case R.id.btn_confirm:
                List<ExpensesList> recordList = new ArrayList<ExpensesList>();
                // checkStates is indexed like the adapter rows, so each true entry i picks adapter
                // item i; a null array yields an empty list. Example: states {true, false, true}
                // return items 0 and 2.
                boolean[] checkStates = adapter.getCheckedStates();
                int count = checkStates == null ? 0 : checkStates.length;
                for (int i = 0; i < count; i++) {
                    if (checkStates[i]) {
                        ExpensesList list = adapter.getItem(i);
                        recordList.add(list);
                    }
                }
                Intent intent = new Intent();
                // The picked expenses go back as one JSON string under "expenses", in the same
                // form as the existing expenses arrive.
                intent.putExtra("expenses", JsonUtils.toJson(recordList));
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its code, is forwarded to the dialog.
        expenseDialog.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            return;
        }
    }

    /**
     * Receives the standards requested by the add button; both paths dismiss the loading dialog,
     * whether or not it was shown.
     */
    private HttpRequest.ResultCallback<List<ExpensesStandard>> standardCallback = new HttpRequest.ResultCallback<List<ExpensesStandard>>() {

        @Override
        public void onSuccess2(List<ExpensesStandard> standards) {
            showExpenseDialog(standards);
        }

        @Override
        public void onError2(int code, String message) {
            dismissLoadingDialog();
            // Error code 1004 gets the same toast_unopen_expenses message as an empty standards
            // list. Other codes use the message from Constants.ErrorMessages, or a generic network
            // toast when that message is empty.
            if (code == 1004) {
                showToast(R.string.toast_unopen_expenses);
            }
            else {
                String msg = Constants.ErrorMessages.getMessage(code);
                if (TextUtils.isEmpty(msg)) {
                    showToast(R.string.quanotec_toast_net_exception);
                }
                else {
                    showToast(msg);
                }
            }
        }

        public void showExpenseDialog(List<ExpensesStandard> standards) {
            dismissLoadingDialog();
            // With no standards the dialog is not shown, only the toast; the isShowing check keeps
            // a second tap from showing it twice.
            if (standards.size() == 0) {
                showToast(R.string.toast_unopen_expenses);
                return;
            }

            if (!expenseDialog.isShowing()) {
                expenseDialog.show();
            }
        }
    };


    @Override
    public void onCostCateSelected(CostCateController.CostType type, int position, CostCate costId) {
        // Both the cost type and the category must be non-null; otherwise the
        // connect_failuer_toast message is shown.
        if (type != null && costId != null) {
            costId.getName();
            Bundle bundle = new Bundle();
            bundle.putString("title", costId.getName());
            bundle.putSerializable("costType", type);
            bundle.putInt("expenses_source", expensesSource);
            // CreateCostActivity gets the category name as its title, the cost type and
            // expensesSource, under request code 4094. Its result reaches the dialog through
            // onActivityResult, and onResume then refreshes the list.
            openActivityForResult(CreateCostActivity.class, bundle, 4094);
        }
        else {
            showToast(R.string.connect_failuer_toast);
        }
    }
}
