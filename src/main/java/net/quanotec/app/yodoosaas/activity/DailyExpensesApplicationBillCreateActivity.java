/*
 * Create-and-edit screen for a daily expense application bill, layered on the base
 * application-bill screen. The planned date comes from a date dialog, participants from a picker
 * screen that returns under request code 32, and budget rows from a budget dialog. Budget rows are
 * kept both in costBudgets and in the list adapter and are removed by swiping. Saving builds the
 * base bill, adds these fields, and either creates or updates it depending on whether a bill uuid
 * exists. A loaded saved bill arrives through onSuccess2 and repopulates every field, fetching the
 * payment type asynchronously for cash-advance bills.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.yodoo.crec.android.R;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuCreator;
import net.quanotec.app.base.swipemenulistview.SwipeMenuItem;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.TravelBudgetAdapter;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.airline.ColorResources;
import net.quanotec.app.yodoosaas.controller.ApprovalTypeController;
import net.quanotec.app.yodoosaas.controller.CurrencyController2;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.Budget;
import net.quanotec.app.yodoosaas.entity.CostBudget;
import net.quanotec.app.yodoosaas.entity.DailyExpensesApplicationBill;
import net.quanotec.app.yodoosaas.entity.SaveDailyExpensesApplicationBillDetail;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.BudgetDialog;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;

/**
 * 日常申请
 */
public class DailyExpensesApplicationBillCreateActivity extends BaseApplicationBillCreateActivity
        implements View.OnClickListener, ToggleButton.OnToggleChanged, SwipeMenuListView.OnMenuItemClickListener,
        SwipeMenuCreator, DateTimeDialog.DateSelectListener, BudgetDialog.BudgetListener {

    @ViewInject(id = R.id.tb_cash_advance)
    private ToggleButton cashAdvanceToggle;
    @ViewInject(id = R.id.ll_cash_advance)
    private View cashAdvanceLayout;
    @ViewInject(id = R.id.lv_advance_info)
    private SwipeMenuListView advanceListView;
    @ViewInject(id = R.id.tv_planned_date)
    private TextView plannedDateView;
    @ViewInject(id = R.id.tv_participants)
    private TextView participantsView;
    @ViewInject(id = R.id.btn_save)
    private Button saveButton;

    /**
     * Shows the same Budget objects that costBudgets holds; every add, remove and clear below
     * touches both so the list on screen matches what gets saved.
     */
    private TravelBudgetAdapter travelBudgetAdapter;
    private BudgetDialog budgetDialog;
    private DateTimeDialog dateDialog;
    /**
     * Set by onDateSet or when a saved bill is shown, then read at save time and handed back to
     * the date dialog as its starting value.
     */
    private Date plannedDate;

    /**
     * Sent as the bill's budgets on save; isInputValid refuses an empty list.
     */
    private List<Budget> costBudgets = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_expense_application_bill);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // initData and initListener dereference these three objects.
        travelBudgetAdapter = new TravelBudgetAdapter(this);
        budgetDialog = new BudgetDialog(this);
        dateDialog = new DateTimeDialog(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitle(R.string.title_daily_expense_application);
        setBackTitleRes(R.string.back);
        advanceListView.setAdapter(travelBudgetAdapter);
        AppUtils2.fitListViewHeightOnChange(this, advanceListView);
        // Hidden until the first budget row is added or loaded.
        advanceListView.setVisibility(View.GONE);
        dateDialog.setDisplayMode(DateTimeDialog.DisplayMode.DATE);
        // Called again with the bill's applicant ids and true when a saved bill is displayed.
        loadApprivers((String) null, false);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        cashAdvanceToggle.setOnToggleChanged(this);
        advanceListView.setMenuCreator(this);
        advanceListView.setOnMenuItemClickListener(this);
        budgetDialog.setBudgetListener(this);
        dateDialog.setDateSelectListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker, or one that returns no intent, leaves the current text unchanged.
        if (resultCode != RESULT_OK || data == null) return;

        switch (requestCode) {
            // participants input
            case 32:
                participantsView.setText(getExtraString(data));
                break;
        }
    }

    @Override
    public void onSaveTypeSelected(SaveType saveType) {
        super.onSaveTypeSelected(saveType);
        // The approver check applies only to a submit made while the unread count is exactly one;
        // in every other case the bill is sent without it.
        if (saveType == SaveType.SAVE_SUBMIT && YodooApplication.getInstance().getUnreadCount() == 1) {
            if (getApproverIds() == null || getApproverIds().size() == 0) {
                showToast(R.string.toast_check_approval_person);
                return;
            }
        }
        // The dialog stays up until hideLoading, which also re-enables the save button.
        showLoadingDialog(this).show();

        DailyExpensesApplicationBill bill = (DailyExpensesApplicationBill) buildBill();
        bill.setJoinPersonnel(getTrimedText(participantsView));
        bill.setPlanDate(plannedDate.getTime());
        bill.setCostBudgets(costBudgets);
        // The flag saved here is the same value that isInputValid and showValidationError read
        // from the toggle.
        bill.setIfAdvance(cashAdvanceToggle.c());
        // Disabled so a second tap cannot send another request while this one is pending;
        // hideLoading turns it back on.
        saveButton.setEnabled(false);
        BillApi billApi = BillApi.getInstance(this);
        // No uuid means a new bill, which is created without an approval status. An existing bill
        // is updated and gets the chosen save type's code as its status.
        if (TextUtils.isEmpty(getBillUuid())) {
            billApi.createDailyExpensesApplicationBill(bill, getCallback());
        } else {
            bill.setBillApprovalStatus(saveType.getCode());
            billApi.updateDailyExpensesApplicationBill(getBillType(), getBillUuid(), bill, getCallback());
        }
    }

    @Override
    protected void hideLoading() {
        super.hideLoading();
        saveButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_planned_date:
                dateDialog.setDate(plannedDate);
                dateDialog.show();
                break;
            case R.id.ll_expense_participants:
                showPickerA(R.string.lable_expense_participants, R.string.hint_please_input_expense_participants,
                        getTrimedText(participantsView), null, 32);
                break;
            case R.id.btn_application_budget:
                budgetDialog.show();
                break;
        }
    }

    @Override
    public boolean isInputValid() {
        // Every check must pass. A date and participants must be set, at least one budget is
        // required, and a payment check applies only while the toggle reports cash advance.
        return super.isInputValid() && !TextUtils.isEmpty(getTrimedText(plannedDateView))
                && !TextUtils.isEmpty(getTrimedText(participantsView))
                && costBudgets.size() > 0
                && (!cashAdvanceToggle.c() || isPaymentComplete());
    }

    @Override
    public void showValidationError() {
        // Runs the same checks in the same order as isInputValid and toasts only the first
        // failure. For example, with a date set but no participants, the participants message is
        // shown and the budget check is never reached.
        if (!super.isInputValid()) {
            super.showValidationError();
        } else if (TextUtils.isEmpty(getTrimedText(plannedDateView))) {
            showToast(R.string.toast_please_choose_plan_date);
        } else if (TextUtils.isEmpty(getTrimedText(participantsView))) {
            showToast(R.string.toast_please_set_expenses_participants);
        } else if (costBudgets.size() == 0) {
            showToast(R.string.toast_please_add_application_budget);
        } else if (cashAdvanceToggle.c() && !isPaymentComplete()) {
            showPaymentError();
        }
    }

    /**
     * Only the cash-advance toggle maps to a layout, whose visibility follows isOpen; a toggle
     * with any other id leaves every view as it is. showBillDetail also calls this directly to
     * bring the layout in line with a toggle value it has just set.
     */
    @Override
    public void a(View v, boolean isOpen) {
        View layout = null;
        switch (v.getId()) {
            case R.id.tb_cash_advance:
                layout = cashAdvanceLayout;
                break;
        }
        if (layout != null) layout.setVisibility(isOpen ? View.VISIBLE : View.GONE);
    }

    @Override
    public void createMenu(SwipeMenu menu) {
        Resources res = getResources();
        // Each row gets one delete item, so onMenuItemClick can ignore the index argument.
        SwipeMenuItem deleteItem = new SwipeMenuItem(currentActivity);
        deleteItem.setBackground(ColorResources.DELETE_BACKGROUND);
        deleteItem.setWidth(res.getDimensionPixelSize(R.dimen.delete_item_width));
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);
        menu.addMenuItem(deleteItem);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The row is looked up through the adapter and then removed from costBudgets by the same
        // object, keeping the saved list aligned with what is shown.
        Budget budget = travelBudgetAdapter.getItem(position);
        travelBudgetAdapter.remove(budget);
        costBudgets.remove(budget);
        // Once the last row is deleted the list is hidden again.
        if (travelBudgetAdapter.getCount() == 0) {
            advanceListView.setVisibility(View.GONE);
        } else {
            advanceListView.setVisibility(View.VISIBLE);
        }
        return false;
    }

    @Override
    public void onDateSet(DatePicker picker, Date now, Date time, String start, String end) {
        // Only the first date argument is used; the other date and the two strings are ignored.
        this.plannedDate = now;
        plannedDateView.setText(DateFormats.DATE_FORMAT.format(now));
    }

    @Override
    public void addBudget(Budget budget) {
        travelBudgetAdapter.add(budget);
        costBudgets.add(budget);
        // After an add the count is at least one, so this always takes the visible branch.
        if (travelBudgetAdapter.getCount() == 0) {
            advanceListView.setVisibility(View.GONE);
        } else {
            advanceListView.setVisibility(View.VISIBLE);
        }
    }

    public void showBillDetail(SaveDailyExpensesApplicationBillDetail detail) {
        // The base class handles the detail first, and the fields below are then filled on top of
        // it.
        super.onSuccess2(detail);

        int applyType = detail.getApprovalType();
        setApprovalMethod(applyType);
        setApprovalMethodText(ApprovalTypeController.getInstance(currentActivity).getName(applyType));

        // 回显记账部门
        String departmentName = detail.getTallyDepartName();

        setAccountingDepartment(detail.getTallyDepartId(), departmentName);
        setAccountingDepartmentText(departmentName);

        // 回显项目
        String projectName = detail.getTallyProjectName();
        setProjectById(detail.getTallyProjectId(), projectName);
        setProjectText(projectName);
        // Cleared here; only a cash-advance bill refills it later, from the payment-type callback.
        setPaymentMethodText(null);

        setRemarkText(detail.getRemark());

        // The stored plan date is a millisecond timestamp and becomes plannedDate again, so saving
        // without choosing a new date keeps the loaded value.
        plannedDate = new Date(detail.getPlanDate());
        plannedDateView.setText(DateFormats.DATE_FORMAT.format(plannedDate));

        participantsView.setText(detail.getJoinPersonnel());

        List<CostBudget> budgets = detail.getCostBudgets();
        // Both lists are cleared before refilling, so showing a bill twice does not duplicate
        // rows; a null budget list leaves them empty and hides the list.
        travelBudgetAdapter.clear();
        costBudgets.clear();
        if (budgets != null) {
            travelBudgetAdapter.addAll(budgets);
            costBudgets.addAll(budgets);
        }
        if (travelBudgetAdapter.getCount() == 0) {
            advanceListView.setVisibility(View.GONE);
        } else {
            advanceListView.setVisibility(View.VISIBLE);
        }

        // Without a cash advance the toggle is turned off and the advance layout hidden. Both
        // branches reload approvers from the bill's applicant ids.
        if (!detail.isIfAdvance()) {
            cashAdvanceToggle.setToggle(false);
            a(cashAdvanceToggle, cashAdvanceToggle.c());
            // 设置审批人
            loadApprivers(detail.getApplyUserIds(), true);
        } else {
            // The callback fires later and fills only the payment-method text. onError2 does
            // nothing, so a failed lookup leaves that text empty.
            super.loadPaymentType(detail.getPayType(), new HttpRequest.ResultCallback() {
                @Override
                public void onSuccess2(Object result) {
                    onPaymentTypeLoaded((StaticData.PaymentTypeBean) result);
                }

                public void onPaymentTypeLoaded(StaticData.PaymentTypeBean result) {
                    setPaymentMethodText(result.getName());
                }

                @Override
                public void onError2(int errorCode, String msg) {}
            });

            // The currency settle type sets both the selected currency and its display name.
            int payType = detail.getCurrencySettleType();
            setCurrencyType(payType);
            setSettlementCurrencyText(CurrencyController2.getInstance(currentActivity).getName(payType));

            setBeneficiaryText(detail.getReceiver());
            setCardNo(detail.getBankNo());
            setBankAccountText(detail.getBankName());

            // The toggle is switched on only after the payment fields are filled, and the layout
            // holding them is then made visible.
            cashAdvanceToggle.setToggle(true);
            a(cashAdvanceToggle, cashAdvanceToggle.c());
            // 设置审批人
            loadApprivers(detail.getApplyUserIds(), true);
        }
    }

    @Override
    public void onSuccess2(Object info) {
        // Every result delivered here is cast to the saved-bill detail type; any other type would
        // throw a ClassCastException.
        showBillDetail((SaveDailyExpensesApplicationBillDetail) info);
    }
}
