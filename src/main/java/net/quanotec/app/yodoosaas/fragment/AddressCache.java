/*
 * Builds an amount, date and remark form in code for one expense. The host activity configures it
 * through the setters before the view is made, forwards clicks to handleClick, and checks
 * hasChanges, isInputValid, hasPendingCheck and canSave before calling save. When looking at or
 * editing an existing bill, the form pages through unamortized and then amortized expenses to find
 * the one with billId and fill itself from it. save posts a new ExpensesList built from the form.
 * onSaved then either resets the form for another entry, or finishes the activity, first opening a
 * claim bill when the save mode asks for one.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.BaseBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.CreateCostActivity;
import net.quanotec.app.yodoosaas.activity.DailyExpensesClaimBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.ExpensesActivity;
import net.quanotec.app.yodoosaas.activity.TravelExpensesClaimBillCreateActivity;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.CostCateController;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.util.JsonUtils;

/** Cost-entry form hosted by CreateCostActivity: amount, date and remark of one expense. */
public class AddressCache extends Fragment implements DatePickerDialog.OnDateSetListener {

    /** Whether the expense is being created, looked at or edited. */
    public enum BillStatus {
        CREATE, LOOK, EDIT
    }

    /* Largest page asked for when looking up the expense being shown */
    private static final int LOOKUP_PAGE_SIZE = 100;

    /**
     * The setters must run before onCreateView, which reads billStatus and billId.
     */
    private BillStatus billStatus = BillStatus.CREATE;
    private int billId;
    private int saveStatus;
    private int billLocalId;
    private String travelUuid;
    private CreateCostActivity.SaveMode saveMode;

    private EditText amountEdit;
    private TextView dateText;
    private EditText remarkEdit;
    private DatePickerDialog datePickerDialog;

    /* The expense as loaded (or empty for a new one); hasChanges compares against it */
    private ExpensesList expense = new ExpensesList();
    /**
     * Milliseconds of the date that is shown and saved. Until a loaded expense or the picker
     * changes it, this is the creation time.
     */
    private long startDate = System.currentTimeMillis();
    /**
     * loading is true while lookup pages are outstanding. saving blocks a second save until the
     * reply arrives.
     */
    private boolean loading;
    private boolean saving;

    public void setBillStatus(BillStatus billStatus) {
        this.billStatus = billStatus;
    }

    public void setBillId(int billId) {
        this.billId = billId;
    }

    public void setSaveStatus(int saveStatus) {
        this.saveStatus = saveStatus;
    }

    public void setBillLocalId(int billLocalId) {
        this.billLocalId = billLocalId;
    }

    public void setTravelUuid(String travelUuid) {
        this.travelUuid = travelUuid;
    }

    public void setSaveMode(CreateCostActivity.SaveMode saveMode) {
        this.saveMode = saveMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        amountEdit = new EditText(activity);
        amountEdit.setHint(R.string.lable_amount_);
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        layout.addView(amountEdit);

        dateText = new TextView(activity);
        dateText.setId(R.id.tv_date);
        // The host forwards every click to handleClick, which opens the date picker.
        dateText.setOnClickListener((View.OnClickListener) activity);
        layout.addView(dateText);

        remarkEdit = new EditText(activity);
        remarkEdit.setHint(R.string.hint_please_input_remark_);
        layout.addView(remarkEdit);

        // Only LOOK locks the fields. CREATE and EDIT leave them open.
        boolean editable = billStatus != BillStatus.LOOK;
        amountEdit.setEnabled(editable);
        dateText.setEnabled(editable);
        remarkEdit.setEnabled(editable);
        // Shows the empty expense first. A lookup started below fills the form in later.
        showExpense();

        // A new expense, or an id of 0, has nothing to look up.
        if (billStatus != BillStatus.CREATE && billId != 0) {
            loadExpense(ExpensesActivity.CostStatus.Unamortized, 0L);
        }
        return layout;
    }

    /** Finds the expense among the unamortized ones, then among the amortized ones, page after page. */
    private void loadExpense(final ExpensesActivity.CostStatus status, long lastUpdateTime) {
        loading = true;
        BillApi.getInstance(getActivity()).getExpenses(null, status, LOOKUP_PAGE_SIZE, lastUpdateTime,
                new HttpRequest.ResultCallback<List<ExpensesList>>() {
                    @Override
                    public void onSuccess2(List<ExpensesList> expenses) {
                        if (expenses != null) {
                            for (ExpensesList item : expenses) {
                                // Matches on the server id. A hit ends the paging and fills the
                                // form with that expense and its date.
                                if (item.getId() == billId) {
                                    loading = false;
                                    expense = item;
                                    startDate = item.getStartDate();
                                    showExpense();
                                    return;
                                }
                            }
                        }
                        // A full page may have more after it. With 100 items and no match, the
                        // next request starts from item 99's updateOn. A short unamortized page
                        // moves on to the amortized list from 0, and a short amortized page ends
                        // the search, leaving the form empty. isAdded stops the chain once the
                        // fragment is detached.
                        if (expenses != null && expenses.size() == LOOKUP_PAGE_SIZE && isAdded()) {
                            // a full page: the next one starts after its last expense
                            loadExpense(status, expenses.get(LOOKUP_PAGE_SIZE - 1).getUpdateOn());
                        } else if (status == ExpensesActivity.CostStatus.Unamortized && isAdded()) {
                            loadExpense(ExpensesActivity.CostStatus.Amortized, 0L);
                        } else {
                            loading = false;
                        }
                    }

                    @Override
                    public void onError2(int errorCode, String message) {
                        // Any error ends the lookup. The form keeps what it shows, and saving is
                        // allowed again.
                        loading = false;
                    }
                });
    }

    private void showExpense() {
        // Views exist only after onCreateView, so an earlier call does nothing.
        if (amountEdit == null) {
            return;
        }
        // An amount of 0 is shown blank so that the hint appears.
        amountEdit.setText(expense.getAmount() == 0 ? "" : String.valueOf(expense.getAmount()));
        remarkEdit.setText(expense.getRemark());
        dateText.setText(DateFormats.DATE_FORMAT.format(new Date(startDate)));
    }

    public boolean hasChanges() {
        if (amountEdit == null || billStatus == BillStatus.LOOK) {
            return false;
        }
        // Formats the same way as showExpense, so an untouched form compares equal. Typing "12.50"
        // over "12.5" counts as a change, because the comparison is textual.
        String amount = expense.getAmount() == 0 ? "" : String.valueOf(expense.getAmount());
        String remark = expense.getRemark() == null ? "" : expense.getRemark();
        return !amount.equals(amountEdit.getText().toString())
                || !remark.equals(remarkEdit.getText().toString())
                || (expense.getStartDate() != 0 && expense.getStartDate() != startDate);
    }

    public void handleClick(View v) {
        // The host forwards every click, so other views, and any click in LOOK mode, are ignored.
        if (v.getId() != R.id.tv_date || billStatus == BillStatus.LOOK) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startDate);
        datePickerDialog = new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // set keeps the current time of day from getInstance, so startDate is the chosen day at
        // the present clock time.
        calendar.set(year, month, dayOfMonth);
        startDate = calendar.getTimeInMillis();
        dateText.setText(DateFormats.DATE_FORMAT.format(calendar.getTime()));
    }

    private double getAmount() {
        try {
            // Blank or non-numeric text gives 0. " 12.5 " gives 12.5 and "abc" gives 0.
            return Double.parseDouble(amountEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isInputValid() {
        // Zero and negative amounts fail, and so does a form not yet built.
        return amountEdit != null && getAmount() > 0;
    }

    public void showInvalidInput() {
        ((BaseActivity) getActivity()).showToast(R.string.toast_amount_min_0);
        amountEdit.requestFocus();
    }

    /** An expense being edited can be saved only after it has been loaded. */
    public boolean hasPendingCheck() {
        return loading;
    }

    public void runPendingCheck() {
        ((BaseActivity) getActivity()).showToast(R.string.is_loading);
    }

    public boolean canSave() {
        // Saving is also refused while a save is in flight.
        return billStatus != BillStatus.LOOK && !saving;
    }

    public void save() {
        final BaseActivity activity = (BaseActivity) getActivity();
        // A missing costType in the intent bundle saves type 0.
        CostCateController.CostType costType = (CostCateController.CostType)
                activity.getIntentBundle().getSerializable("costType");
        // A fresh item is built instead of changing expense. Its currency falls back to "CNY" when
        // the loaded expense has none.
        final ExpensesList item = new ExpensesList();
        item.setId(billId);
        item.set_id(billLocalId);
        item.setSaveStatus(saveStatus);
        item.setTempType(costType == null ? 0 : costType.getValue());
        item.setAmount(getAmount());
        item.setRemark(remarkEdit.getText().toString().trim());
        item.setStartDate(startDate);
        item.setTempTravelid(travelUuid);
        item.setCurrencyCode(TextUtils.isEmpty(expense.getCurrencyCode()) ? "CNY" : expense.getCurrencyCode());

        // saving is set before the request goes out, so canSave stays false until either callback
        // resets it.
        saving = true;
        activity.showLoadingDialog(activity).show();
        // No API client method saves a single expense, so the request goes out directly.
        HttpRequest<String> request = new HttpRequest<String>(activity);
        request.setResultCallback(new HttpRequest.ResultCallback<String>() {
            @Override
            public void onSuccess2(String result) {
                saving = false;
                activity.dismissLoadingDialog();
                activity.showToast(R.string.save_success);
                onSaved(activity, item);
            }

            @Override
            public void onError2(int errorCode, String message) {
                saving = false;
                activity.dismissLoadingDialog();
            }
        });
        // Posted to the "expenses" path, with the reply read as a String.
        request.postObject("expenses", item, String.class);
    }

    private void onSaved(BaseActivity activity, ExpensesList item) {
        // SAVE_RECODE returns before finish, so the activity stays open with an empty form dated
        // now.
        if (saveMode == CreateCostActivity.SaveMode.SAVE_RECODE) {
            // Save and record another: the form starts over as a new expense.
            billId = 0;
            billLocalId = 0;
            billStatus = BillStatus.CREATE;
            expense = new ExpensesList();
            startDate = System.currentTimeMillis();
            showExpense();
            return;
        }
        // REIMBUSE passes the saved item as a one-element JSON list in a new claim bill. A travel
        // uuid picks the travel claim, and its absence picks the daily claim. The code then falls
        // through and finishes like every other mode.
        if (saveMode == CreateCostActivity.SaveMode.REIMBUSE) {
            List<ExpensesList> expenses = new ArrayList<ExpensesList>();
            expenses.add(item);
            Bundle bundle = new Bundle();
            bundle.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
            bundle.putString("expenses_list", JsonUtils.toJson(expenses));
            activity.openActivity(TextUtils.isEmpty(travelUuid) ? DailyExpensesClaimBillCreateActivity.class
                    : TravelExpensesClaimBillCreateActivity.class, bundle);
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    public void release() {
        // Dismisses a showing picker and drops the reference. A later click makes a new one.
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            datePickerDialog.dismiss();
        }
        datePickerDialog = null;
    }
}
