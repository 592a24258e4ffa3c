/*
 * Builds and edits a travel application bill: trip dates, departure and destination cities,
 * business days, a list of cost budgets, linked travel reservations and an optional cash advance.
 * User input arrives through onClick, which remembers the clicked view and opens a shared date
 * dialog, a budget dialog or a city or reservation picker; results come back through the dialog
 * callbacks or onActivityResult and are stored in fields and mirrored on the buttons. isInputValid
 * and showValidationError apply the same checks in the same order. onSaveTypeSelected then copies
 * the fields into the bill built by the base class and saves or updates it. When an existing
 * bill's detail is loaded, onSuccess2 passes it to fillBillDetail, which refills every field and
 * list.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.yodoo.crec.android.R;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuCreator;
import net.quanotec.app.base.swipemenulistview.SwipeMenuItem;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.adapter.TravelBudgetAdapter;
import net.quanotec.app.yodoosaas.adapter.TravelReservationAdapter;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.airline.ColorResources;
import net.quanotec.app.yodoosaas.controller.ApprovalTypeController;
import net.quanotec.app.yodoosaas.controller.CurrencyController2;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.Budget;
import net.quanotec.app.yodoosaas.entity.City;
import net.quanotec.app.yodoosaas.entity.CostBudget;
import net.quanotec.app.yodoosaas.entity.SaveTravelApplicationBillDetail;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.entity.TravelApplicationBill;
import net.quanotec.app.yodoosaas.entity.TravelReserve;
import net.quanotec.app.yodoosaas.entity.WriteOffCashAdvanceBill;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.BookingUtils;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.BudgetDialog;
import net.quanotec.app.yodoosaas.view.CommonAddressDialog;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;

public class TravelApplicationBillCreateActivityOld extends BaseApplicationBillCreateActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        ToggleButton.a_2, SwipeMenuCreator, CommonAddressDialog.OnAddressSelectedListener,
        DateTimeDialog.DateSelectListener, BudgetDialog.OnBudgetAddListener {

    @ViewInject(id = R.id.tb_add_travel_reservation)
    private ToggleButton reservationToggle;

    @ViewInject(id = R.id.tb_cash_advance)
    private ToggleButton cashAdvanceToggle;

    @ViewInject(id = R.id.ll_add_travel_reservation)
    private View reservationLayout;

    @ViewInject(id = R.id.ll_cash_advance)
    private View cashAdvanceLayout;

    @ViewInject(id = R.id.lv_travel_reservation)
    private SwipeMenuListView reservationListView;

    @ViewInject(id = R.id.lv_travel_budget)
    private SwipeMenuListView budgetListView;

    @ViewInject(id = R.id.btn_departure_time)
    private Button departureTimeButton;

    @ViewInject(id = R.id.btn_return_time)
    private Button returnTimeButton;

    @ViewInject(id = R.id.btn_departure_place)
    private Button departurePlaceButton;

    @ViewInject(id = R.id.btn_termini)
    private Button terminiButton;

    @ViewInject(id = R.id.tv_business_days)
    private TextView businessDaysView;

    /**
     * Holds the reservations on screen; reservationMap holds the same items keyed by id and is
     * what gets saved.
     */
    private TravelReservationAdapter reservationAdapter;
    /**
     * Shows the cost budgets; the budgets list holds the same items in parallel and is what gets
     * saved, so every add or remove must touch both.
     */
    private TravelBudgetAdapter budgetAdapter;
    private BudgetDialog budgetDialog;
    private CommonAddressDialog addressDialog;
    private DateTimeDialog dateTimeDialog;
    /**
     * Set on each click so that the shared date and address dialogs know which button they were
     * opened for.
     */
    private View clickedView;
    private Date departureDate;
    private Date returnDate;
    private String departureCityName;
    private String departureCityCode;
    private String terminiCityName;
    private String terminiCityCode;
    private List<Budget> budgets = new ArrayList<Budget>();
    /**
     * Keyed by reservation id, so picking the same reservation twice keeps only one entry.
     */
    private Map<String, TravelReserve> reservationMap = new HashMap<>();
    /**
     * Serialized to JSON for the reservation picker only when the intent bundle carries a "uuid",
     * that is, when an existing bill is being edited.
     */
    private List<TravelReserve> existingReserves = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_application_bill);
    }

    /**
     * Creates the adapters and dialogs; this must run before initData and initListener, which
     * attach and register on them.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        reservationAdapter = new TravelReservationAdapter(this);
        budgetAdapter = new TravelBudgetAdapter(this);
        dateTimeDialog = new DateTimeDialog(this);
        budgetDialog = new BudgetDialog(this);
        addressDialog = new CommonAddressDialog(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        super.setTitle(R.string.title_travel_application_bill);
        super.setBackTitleRes(R.string.back);
        reservationListView.setAdapter(reservationAdapter);
        reservationListView.setVisibility(View.GONE);
        budgetListView.setAdapter(budgetAdapter);
        budgetListView.setVisibility(View.GONE);
        dateTimeDialog.setDisplayMode(DateTimeDialog.DisplayMode.DATE);
        TravelReserve travelReserve = (TravelReserve) getIntentBundle().getParcelable("travelReserve");
        if (travelReserve != null) {
            List<TravelReserve> reserves = new ArrayList<TravelReserve>();
            reserves.add(travelReserve);
            showApprovers(reserves);
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // Registers this activity as the listener for both toggles and as the swipe-menu creator
        // for both lists, so a and create serve both of them. Only the reservation list gets an
        // item click handler, which opens the reservation's detail.
        super.initListener(savedInstanceState);
        reservationToggle.setOnToggleChanged(this);
        cashAdvanceToggle.setOnToggleChanged(this);
        reservationListView.setOnMenuItemClickListener(reservationMenuListener);
        reservationListView.setMenuCreator(this);
        reservationListView.setOnItemClickListener(this);
        budgetListView.setOnMenuItemClickListener(budgetMenuListener);
        budgetListView.setMenuCreator(this);
        dateTimeDialog.setOnDateSelectListener(this);
        budgetDialog.setOnBudgetAddListener(this);
        addressDialog.setOnAddressSelectedListener(this);
    }

    /**
     * Each request code here matches the one passed to openActivityForResult or showPickerA in
     * onClick. Results that are not RESULT_OK, or that carry no data, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            // travel reservations chosen
            case 40:
                // The picker returns the whole selection as a JSON list, and showApprovers
                // replaces the current reservations with it instead of merging.
                showApprovers((List<TravelReserve>) JsonUtils.fromJson(data.getStringExtra("travelReserve"),
                        new TypeToken<List<TravelReserve>>() {
                        }.getType())
                );
                break;
            // business days entered
            case 31:
                String value = getExtraValue(data);
                // A zero value such as "0" or "0.0" is refused with a toast and the old text
                // stays. An empty value passes the check and clears the field, which isInputValid
                // then rejects.
                if (!TextUtils.isEmpty(value) && Double.valueOf(value) == 0) {
                    showToast(R.string.toast_travel_days_0_error);
                } else {
                    businessDaysView.setText(value);
                }
                break;
            // departure city chosen
            case 65523:
                departureCityName = data.getStringExtra("name");
                departureCityCode = data.getStringExtra("code");
                departurePlaceButton.setText(departureCityName);
                break;
            // destination city chosen
            case 65524:
                terminiCityName = data.getStringExtra("name");
                terminiCityCode = data.getStringExtra("code");
                terminiButton.setText(terminiCityName);
                break;
        }
    }

    @Override
    public void onSaveTypeSelected(BaseBillCreateActivity.SaveType type) {
        super.onSaveTypeSelected(type);
        showLoadingDialog(this).show();
        TravelApplicationBill bill = (TravelApplicationBill) buildBill();
        bill.setStartDate(departureDate.getTime());
        bill.setLeaveDate(returnDate.getTime());
        bill.setStartAddressCity(departureCityName);
        bill.setEvectionCity(terminiCityName);
        bill.setStartAddressCode(departureCityCode);
        bill.setEvectionCityCode(terminiCityCode);
        bill.setEvectionDayNumber(Integer.valueOf(getTrimedText(businessDaysView)));
        bill.setCostBudgets(budgets);
        // The value of c() on the cash advance toggle is saved as the advance flag, and the same
        // call on the reservation toggle decides below whether any reservations are attached.
        bill.setIfAdvance(cashAdvanceToggle.c());
        List<WriteOffCashAdvanceBill> writeoffs = new ArrayList<>();
        if (reservationToggle != null && reservationToggle.c()) {
            // Each selected reservation is sent as a write-off entry holding only its id. If the
            // reservation toggle's c() is false the list goes out empty.
            for (TravelReserve reserve : reservationMap.values()) {
                writeoffs.add(new WriteOffCashAdvanceBill(reserve.getId()));
            }
        }
        bill.setTravelBook(writeoffs);
        // With no bill uuid the bill is new and is created; otherwise the existing bill of this
        // type is updated. Both calls report back through the same base-class callback.
        if (TextUtils.isEmpty(getBillUuid())) {
            BillApi.getInstance(this).saveBill(bill, getCallback());
        } else {
            BillApi.getInstance(this).updateBill(getBillType(), getBillUuid(), bill, getCallback());
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Remembered before the switch so that onDateTimeSet and onAddressSelected can tell which
        // button opened the shared dialog.
        clickedView = view;
        switch (view.getId()) {
            case R.id.ll_business_days:
                showPickerA(R.string.lable_business_days, R.string.hint_please_input_business_days,
                        getTrimedText(businessDaysView), 2, 31);
                break;
            case R.id.btn_departure_time:
                // Both date buttons share one dialog, preset to the date stored for that button. A
                // null date is passed as it is when none has been chosen.
                dateTimeDialog.setDate(departureDate);
                dateTimeDialog.show();
                break;
            case R.id.btn_return_time:
                dateTimeDialog.setDate(returnDate);
                dateTimeDialog.show();
                break;
            case R.id.btn_departure_place:
                openActivityForResult(ChooseCityActivity.class, 65523);
                break;
            case R.id.btn_termini:
                openActivityForResult(ChooseCityActivity.class, 65524);
                break;
            case R.id.ll_travel_reservation: {
                // Sends the ids of the current selection so the picker can show them as already
                // chosen.
                ArrayList<String> travelReservationIds = new ArrayList<>();
                for (TravelReserve reserve : reservationMap.values()) {
                    travelReservationIds.add(reserve.getId());
                }

                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(getIntentBundle().getString("uuid"))) {
                    bundle.putString("existsTravelReserves", JsonUtils.toJson(existingReserves));
                }
                bundle.putStringArrayList("selectedTravelReserve", travelReservationIds);
                openActivityForResult(ChooseTravelReserveActivity.class, bundle, 40);
                break;
            }
            case R.id.btn_add_budget:
                budgetDialog.show();
                break;

            case R.id.ib_switch: {
                // Swaps departure and destination. The codes come from the fields, but the old
                // departure name is read from the button text rather than from departureCityName.
                String tempCityCode = departureCityCode;
                departureCityCode = terminiCityCode;
                terminiCityCode = tempCityCode;
                String tempCityName = getTrimedText(departurePlaceButton);
                departureCityName = terminiCityName;
                terminiCityName = tempCityName;
                departurePlaceButton.setText(departureCityName);
                terminiButton.setText(terminiCityName);
            }
            break;
        }
    }

    @Override
    public boolean isInputValid() {
        String businessDays = getTrimedText(businessDaysView);
        // Treats empty text as 0 days so that the range check below cannot throw on an empty
        // field.
        double days = TextUtils.isEmpty(businessDays) ? 0 : Double.valueOf(businessDays);
        return super.isInputValid()
                && !TextUtils.isEmpty(getTrimedText(businessDaysView))
                && !TextUtils.isEmpty(getTrimedText(departurePlaceButton))
                && !TextUtils.isEmpty(getTrimedText(terminiButton))
                && departureDate != null
                && returnDate != null
                && budgets.size() > 0
                && (!cashAdvanceToggle.c() || isPaymentComplete())
                && returnDate.getTime() >= departureDate.getTime()
                && (days <= AppUtils2.getDaysBetween(departureDate, returnDate));
    }

    @Override
    public void showValidationError() {
        if (!super.isInputValid()) {
            super.showValidationError();
            return;
        }
        String businessDays = getTrimedText(businessDaysView);
        double days = TextUtils.isEmpty(businessDays) ? 0 : Double.valueOf(businessDays);
        if (TextUtils.isEmpty(getTrimedText(businessDaysView))) {
            showToast(R.string.toast_please_set_business_days);
        } else if (TextUtils.isEmpty(getTrimedText(departurePlaceButton))) {
            showToast(R.string.toast_please_choose_departure_city);
        } else if (TextUtils.isEmpty(getTrimedText(terminiButton))) {
            showToast(R.string.toast_please_choose_return_city);
        } else if (departureDate == null) {
            showToast(R.string.toast_please_choose_departure_time);
        } else if (returnDate == null) {
            showToast(R.string.toast_please_choose_return_time);
        } else if (budgets.size() == 0) {
            showToast(R.string.toast_please_add_travel_budget);
        } else if (cashAdvanceToggle.c() && !isPaymentComplete()) {
            this.showPaymentError();
        } else if (departureDate.getTime() > returnDate.getTime()) {
            showToast(R.string.toast_departure_time_max_end_time);
        } else if (days > AppUtils2.getDaysBetween(departureDate, returnDate)) {
            showToast(R.string.toast_travel_days_error);
        }
    }

    @Override
    public void a(View view, boolean on) {
        View contentView = null;
        switch (view.getId()) {
            case R.id.tb_add_travel_reservation:
                contentView = reservationLayout;
                break;
            case R.id.tb_cash_advance:
                contentView = cashAdvanceLayout;
                break;
        }
        if (null != contentView) {
            contentView.setVisibility(on ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void create(SwipeMenu menu) {
        Resources res = getResources();
        SwipeMenuItem item = new SwipeMenuItem(currentActivity);
        item.setBackground(ColorResources.background);
        item.setWidth(res.getDimensionPixelSize(R.dimen.delete_item_width));
        item.setTitleColor(Color.WHITE);
        item.setTitle(R.string.btn_delete);
        item.setTitleSize(16);
        menu.addMenuItem(item);
    }

    @Override
    public void onDateTimeSet(DatePicker datePicker, Date date, Date max, String formatted,
                              String formattedTime) {
        formatted = DateFormats.DATE_FORMAT.format(date);
        switch (clickedView.getId()) {
            case R.id.btn_departure_time:
                departureDate = date;
                departureTimeButton.setText(formatted);
                break;
            case R.id.btn_return_time:
                returnDate = date;
                returnTimeButton.setText(formatted);
                break;
        }
    }

    @Override
    public void addBudget(Budget budget) {
        budgets.add(budget);
        budgetAdapter.add(budget);
        if (budgetAdapter.getCount() == 0) {
            budgetListView.setVisibility(View.GONE);
        } else {
            budgetListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAddressSelected(Dialog dialog, String address) {
        City city = addressDialog.getSelectedCity();
        switch (clickedView.getId()) {
            case R.id.btn_departure_place:
                departureCityName = city.getCityName();
                departureCityCode = city.getCode();
                departurePlaceButton.setText(city.getCityName());
                break;
            case R.id.btn_termini:
                terminiCityName = city.getCityName();
                terminiCityCode = city.getCode();
                terminiButton.setText(city.getCityName());
                break;
        }
    }

    /**
     * A swipe-delete on a reservation removes it from both the adapter and the map, so it is
     * neither shown nor saved, and hides the list once it is empty. The toggle stays as it is.
     */
    private SwipeMenuListView.OnMenuItemClickListener reservationMenuListener = new SwipeMenuListView
            .OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            TravelReserve reserve = (TravelReserve) reservationAdapter.getItem(position);
            reservationAdapter.remove(reserve);
            reservationMap.remove(reserve.getId());
            if (reservationAdapter.getCount() == 0) {
                reservationListView.setVisibility(View.GONE);
            } else {
                reservationListView.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    /**
     * A swipe-delete on a budget removes the same object from the adapter and from the saved list,
     * keeping the two in step.
     */
    private SwipeMenuListView.OnMenuItemClickListener budgetMenuListener = new SwipeMenuListView
            .OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            Budget budget = (Budget) budgetAdapter.getItem(position);
            budgetAdapter.remove(budget);
            budgets.remove(budget);
            if (budgetAdapter.getCount() == 0) {
                budgetListView.setVisibility(View.GONE);
            } else {
                budgetListView.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    /**
     * Refills the screen from a loaded bill. It calls super.onSuccess2 for the base-class fields;
     * calling the override at the end of this class would loop back here.
     */
    public void fillBillDetail(SaveTravelApplicationBillDetail bill) {
        super.onSuccess2(bill);
        int approvalMethod = bill.getApprovalType();
        super.setApprovalMethod(approvalMethod);
        super.setApprovalTypeText(ApprovalTypeController.getInstance(currentActivity).getName(approvalMethod));
        String accountingDepartmentName = bill.getTallyDepartName();
        String accountingDepartmentCode = bill.getTallyDepartId();
        super.setAccountingDepartment(accountingDepartmentCode, accountingDepartmentName);
        super.setAccountingDepartmentText(accountingDepartmentName);
        String projectName = bill.getTallyProjectName();
        String projectId = bill.getTallyProjectId();
        super.setProjectById(projectId, projectName);
        super.setProjectText(projectName);
        super.setPaymentMethodText(null);
        super.setRemarkText(bill.getRemark());

        List<CostBudget> costBudgets = bill.getCostBudgets();
        // Clears before adding, so loading again replaces budgets instead of duplicating them. A
        // null list leaves both empty.
        this.budgetAdapter.clear();
        this.budgets.clear();
        if (costBudgets != null) {
            this.budgetAdapter.addAll(costBudgets);
            this.budgets.addAll(costBudgets);
        }
        if (budgetAdapter.getCount() == 0) {
            budgetListView.setVisibility(View.GONE);
        } else {
            budgetListView.setVisibility(View.VISIBLE);
        }

        // The stored dates are epoch milliseconds, which is the form onSaveTypeSelected writes.
        departureDate = new Date(bill.getStartDate());
        returnDate = new Date(bill.getLeaveDate());
        departureTimeButton.setText(DateFormats.DATE_FORMAT.format(departureDate));
        returnTimeButton.setText(DateFormats.DATE_FORMAT.format(returnDate));
        departureCityName = bill.getStartAddressCity();
        terminiCityName = bill.getEvectionCity();
        departureCityCode = bill.getStartAddressCode();
        terminiCityCode = bill.getEvectionCityCode();
        departurePlaceButton.setText(departureCityName);
        terminiButton.setText(terminiCityName);

        businessDaysView.setText(String.valueOf(bill.getEvectionDayNumber()));
        // Without a cash advance, the payment details are skipped: the toggle is turned off, its
        // layout is hidden, and the method returns early.
        if (!bill.isIfAdvance()) {
            cashAdvanceToggle.setToggle(false);
            a(cashAdvanceToggle, cashAdvanceToggle.c());
            return;
        }

        // The payment method name arrives later, through this callback, so its text stays cleared
        // until the lookup succeeds. Errors are ignored and leave it blank.
        super.loadPaymentType(bill.getPayType(), new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess2(Object result) {
                handlePaymentType((StaticData.PaymentTypeBean) result);
            }

            public void handlePaymentType(StaticData.PaymentTypeBean result) {
                setPaymentMethodText(result.getName());
            }

            @Override
            public void onError2(int code, String msg) {

            }
        });

        int currencySettleType = bill.getCurrencySettleType();
        super.setCurrencyType(currencySettleType);
        super.setSettlementCurrencyText(CurrencyController2.getInstance(currentActivity)
                .getName(currencySettleType));
        super.setBeneficiaryText(bill.getReceiver());
        super.setCardNo(bill.getBankNo());
        super.setBankAccountText(bill.getBankName());
        // The toggle is set only after every payment field is filled, and a is then called so the
        // cash advance layout is shown.
        cashAdvanceToggle.setToggle(true);
        a(cashAdvanceToggle, cashAdvanceToggle.c());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TravelReserve reserve = (TravelReserve) parent.getItemAtPosition(position);
        int travelType = reserve.getTbType();
        String reserveId = reserve.getId();
        int status = reserve.getStatus();
        BookingUtils.openReserveDetail(currentActivity, travelType, reserveId, status);
    }

    /**
     * Replaces the current reservations with the given list and drops duplicate ids through the
     * map. An empty or null list hides the list and turns the reservation toggle off; otherwise
     * the toggle is turned on. The final call to a keeps the reservation layout in line with the
     * toggle.
     */
    private void showApprovers(List<TravelReserve> travelReserves) {
        reservationMap.clear();
        reservationAdapter.clear();
        if (travelReserves != null) {
            for (TravelReserve reserve : travelReserves) {
                reservationMap.put(reserve.getId(), reserve);
            }
            reservationAdapter.addAll(reservationMap.values());
        }
        if (reservationAdapter.getCount() == 0) {
            reservationListView.setVisibility(View.GONE);
            reservationToggle.setToggle(false);
        } else {
            reservationListView.setVisibility(View.VISIBLE);
            reservationToggle.setToggle(true);
        }
        a(reservationToggle, reservationToggle.c());
    }

    @Override
    public void onSuccess2(Object result) {
        fillBillDetail((SaveTravelApplicationBillDetail) result);
    }
}
