/*
 * Screen for creating or editing a travel application bill. When the launch bundle carries a
 * "uuid" it loads that bill's detail; otherwise it prefills defaults from the logged-in user. The
 * user then sets trip dates, fellow travellers, bookings, budgets and an optional cash advance.
 * Bookings are added or edited in TravelAddActivity under request code 82 and travellers are
 * picked through ContactPicker under 83, with both results merged in onActivityResult.
 * travelBookList and costBudgetList hold the bill data and their adapters mirror them. Save and
 * submit both pass validateInput before onSaveTypeSelected builds the bill; submit first asks the
 * server for an approval flow and executor before calling saveBill.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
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
import net.quanotec.app.yodoosaas.adapter.TravelAddAdapter;
import net.quanotec.app.yodoosaas.adapter.TravelBudgetAdapter;
import net.quanotec.app.yodoosaas.airline.ColorResources;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.ApprovalTypeController;
import net.quanotec.app.yodoosaas.controller.CurrencyController2;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.Budget;
import net.quanotec.app.yodoosaas.entity.CostBudget;
import net.quanotec.app.yodoosaas.entity.NewTravelBookDTO;
import net.quanotec.app.yodoosaas.entity.OrgDto;
import net.quanotec.app.yodoosaas.entity.SaveTravelApplicationBillDetail;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.entity.TravelApplicationBill;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.UserApply;
import net.quanotec.app.yodoosaas.entity.UserFlowList;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.ApplyUserDialog;
import net.quanotec.app.yodoosaas.view.BudgetDialog;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;
import net.quanotec.app.yodoosaas.view.FlowChooseDialog;
import net.quanotec.app.yodoosaas.view.SpeechOneLineEditText;

/**
 * The activity is its own click, item-click, toggle, swipe-menu, date and budget listener;
 * initListener registers it on each widget.
 */
public class TravelApplicationBillCreateActivity extends BaseApplicationBillCreateActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ToggleButton.a_2, SwipeMenuCreator, DateTimeDialog.DateSelectListener, BudgetDialog.BudgetCallback {

    /**
     * End time of the most recently returned booking, passed as "startTime" to the next
     * TravelAddActivity launch so a new leg starts where the previous one ended.
     */
    private long endTime;
    /**
     * Both stay null until picked or loaded; endDate also stays null when a loaded bill has an end
     * date of 0 or less.
     */
    private Date startDate, endDate;
    private DateTimeDialog dateTimeDialog;

    @ViewInject(id = R.id.tv_start_date)
    private TextView startDateView;

    @ViewInject(id = R.id.tv_end_date)
    private TextView endDateView;

    @ViewInject(id = R.id.ll_cash_advance)
    private View cashAdvanceLayout;

    @ViewInject(id = R.id.btn_save)
    private Button saveButton;

    @ViewInject(id = R.id.btn_submit)
    private Button submitButton;

    @ViewInject(id = R.id.tb_cash_advance)
    private ToggleButton cashAdvanceToggle;

    @ViewInject(id = R.id.lv_travel_reservation)
    private SwipeMenuListView travelReservationList;

    @ViewInject(id = R.id.lv_travel_budget)
    private SwipeMenuListView travelBudgetList;

    @ViewInject(id = R.id.tv_peers_who)
    private TextView peersWhoView;

    @ViewInject(id = R.id.tv_peers_who_count)
    private TextView peersWhoCountView;

    @ViewInject(id = R.id.tv_yuzhi_lable)
    private TextView yuzhiLabelView;

    @ViewInject(id = R.id.et_speech_remark)
    private SpeechOneLineEditText remarkEditText;

    /**
     * Each entry has the form "chat" plus a user id, for example "chat12"; the prefix is stripped
     * again when the bill is built.
     */
    private String[] peerUserIds;
    /**
     * Destination fields of the last returned booking, reused as the start of the next leg when
     * TravelAddActivity is reopened with isAgain.
     */
    private String startCity;
    private String startCityCode;
    private String toAreaCode;
    private String toCitySpell;

    /**
     * Rebuilt on every save from peerUserIds and handed to submitBill as numeric ids.
     */
    private List<Integer> peerUserIdList = new ArrayList<Integer>();
    /**
     * These two lists are the data sent with the bill. Their adapters are updated or refilled
     * alongside them, so adapter positions match list indices, and onItemClick relies on that.
     */
    private List<Budget> costBudgetList = new ArrayList<Budget>();
    private List<NewTravelBookDTO> travelBookList = new ArrayList<NewTravelBookDTO>();

    // 预订
    private TravelAddAdapter travelAddAdapter;
    // 预算
    private TravelBudgetAdapter travelBudgetAdapter;
    private BudgetDialog budgetAddDialog;
    /**
     * Last clicked view; onDatePicked reads its id to decide whether a picked date is the start or
     * the end date.
     */
    private View clickedView;
    /**
     * Taken from the "uuid" extra; when empty the bill is new and is saved with a null id.
     */
    private String billId;
    /**
     * Built in onSaveTypeSelected and kept as a field so the asynchronous flow and approver
     * callbacks can set the flow and executor before saving it.
     */
    private TravelApplicationBill bill;

    /**
     * Removes the swiped booking from both travelBookList and the adapter so they stay aligned,
     * then hides the list if it is now empty.
     */
    private SwipeMenuListView.OnMenuItemClickListener travelDeleteListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu,
                int index) {
            NewTravelBookDTO book = (NewTravelBookDTO) travelAddAdapter.getItem(position);
            travelBookList.remove(book);
            travelAddAdapter.remove(book);
            refreshTravelList();
            return false;
        }
    };
    /**
     * Same pattern for budgets: drops the entry from adapter and costBudgetList, and shows the
     * list only while it still holds at least one budget.
     */
    private SwipeMenuListView.OnMenuItemClickListener budgetDeleteListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu,
                int index) {
            Budget budget = (Budget) travelBudgetAdapter.getItem(position);
            travelBudgetAdapter.remove(budget);
            costBudgetList.remove(budget);
            if (travelBudgetAdapter.getCount() == 0) {
                travelBudgetList.setVisibility(View.GONE);
            } else {
                travelBudgetList.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    /**
     * Receives the getBillDetail response requested in initView for an existing bill.
     */
    @Override
    public void onSuccess2(Object result) {
        SaveTravelApplicationBillDetail saveDetail = (SaveTravelApplicationBillDetail) result;
        fillDetail(saveDetail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_application_bill_new);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // 初始化预定适配器
        travelAddAdapter = new TravelAddAdapter(TravelApplicationBillCreateActivity.this);

        // 初始化预算适配器
        travelBudgetAdapter = new TravelBudgetAdapter(TravelApplicationBillCreateActivity.this);
        budgetAddDialog = new BudgetDialog(TravelApplicationBillCreateActivity.this);
        // 初始化时间选择器
        dateTimeDialog = new DateTimeDialog(TravelApplicationBillCreateActivity.this);

        super.setTitle(R.string.title_travel_application_bill);
        super.setBackTitleRes(R.string.back);

        // 0xFF333333 is an opaque dark gray in ARGB form.
        yuzhiLabelView.setTextColor(0xFF333333);

        remarkEditText.setFilters(200);
        remarkEditText.setIzBaseActivity(this);
        travelReservationList.setAdapter(travelAddAdapter);
        AppUtils2.fitListViewHeightOnChange(this, travelReservationList);
        // Both lists start hidden and become visible only once they hold an item.
        travelReservationList.setVisibility(View.GONE);
        travelBudgetList.setAdapter(travelBudgetAdapter);
        AppUtils2.fitListViewHeightOnChange(this, travelBudgetList);
        travelBudgetList.setVisibility(View.GONE);

        dateTimeDialog.setDisplayMode(DateTimeDialog.DisplayMode.DATE);

        // A non-empty "uuid" means edit mode: show a loading dialog and fetch the bill, whose
        // result arrives in onSuccess2 and then fillDetail.
        billId = getIntentBundle().getString("uuid");
        if (!TextUtils.isEmpty(billId)) {
            showLoadingDialog(this).show();
            BillApi.from(this).getBillDetail(billId, this);
        } else {
            User user = YodooApplication.getInstance().getLoginUser();
            // For a new bill, when the user's doc status is 1 the login user is preset as the only
            // traveller, in the "chat"-prefixed form the rest of the class expects.
            if (user.getDocStatus() == 1) {
                peerUserIds = new String[]{"chat" + YodooApplication.getInstance().getLoginUser().getId()};
                peersWhoView.setText(YodooApplication.getInstance().getLoginUser().getNickname());
            }
            loadApprivers((String) null, false);
            // The user's cost center, when present, becomes the default accounting department,
            // which the traveller picker and validateInput both need.
            OrgDto center = user.getCostCenter();
            if (center != null) {
                setAccountingDepartmentDetail(center.getId(), center.getOrgCode(), center.getOrgName2());
                setAccountingDepartmentText(center.getOrgName2());
                setOrgDto(center);
            }
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // Both swipe lists share this activity as menu creator, so each gets one delete item; only
        // the reservation list reacts to item taps for editing.
        cashAdvanceToggle.setOnToggleChanged(this);
        travelReservationList.setOnMenuItemClickListener(travelDeleteListener);
        travelReservationList.setMenuCreator(this);
        travelReservationList.setOnItemClickListener(this);
        travelBudgetList.setOnMenuItemClickListener(budgetDeleteListener);
        travelBudgetList.setMenuCreator(this);
        budgetAddDialog.setCallback(this);
        dateTimeDialog.setDateSelectListener(this);
    }
    /**
     * Lets the base class fill its shared fields first, then copies the travel-specific fields of
     * a loaded bill into the views and lists.
     */
    public void fillDetail(SaveTravelApplicationBillDetail detail) {
        super.onSuccess2(detail);

        remarkEditText.setText(detail.getRemark());

        // 日期
        long startDateLong = detail.getStartDate();
        long endDateLong = detail.getEndDate();
        startDate = new Date(startDateLong);
        String dateString = DateFormats.BillStatus.format(startDate);
        startDateView.setText(dateString);
        // An end date of 0 or less counts as unset, so endDate stays null and the end date view
        // stays empty.
        if (endDateLong > 0) {
            endDate = new Date(endDateLong);
            String endDateString = DateFormats.BillStatus.format(endDate);
            endDateView.setText(endDateString);
        }
        // 多人
        String passengerUserIds = detail.getPassengerUserIds();
        if (!TextUtils.isEmpty(passengerUserIds)) {
            // Example: "12,34" becomes {"chat12","chat34"} and names come from the local database
            // via refreshPeersWho; "12-nickA,34-nickB" gives the same ids, shows nickA and a count
            // of 2. Only the first entry is tested for "-", so all entries are read in that
            // entry's format.
            String[] users = passengerUserIds.split(",");
            peerUserIds = new String[users.length];
            String[] usernames = new String[users.length];
            // 没有“-”时从本地数据库读取名字，否则直接取“id-昵称”中的昵称
            if (!users[0].contains("-")) {
                for (int i = 0; i < peerUserIds.length; ++i) {
                    peerUserIds[i] = "chat" + users[i];
                }
                refreshPeersWho();
            } else {
                for (int i = 0; i < peerUserIds.length; ++i) {
                    String[] usersInfo = users[i].split("-");
                    // 0:id,1:nickname
                    peerUserIds[i] = "chat" + usersInfo[0];
                    usernames[i] = usersInfo[1];
                }

                // One traveller shows only the name; two or more also fill the count label with
                // the total.
                if (peerUserIds != null && peerUserIds.length > 0) {
                    peersWhoView.setText(usernames[0]);
                    if (peerUserIds.length == 1) {
                        peersWhoCountView.setText(null);
                    } else {
                        peersWhoCountView.setText(getString(R.string.lable_peer_whos_, String.valueOf(peerUserIds.length)));
                    }
                } else {
                    peersWhoView.setText(null);
                    peersWhoCountView.setText(null);
                }
            }
        }
        // 审批方式
        int type = detail.getApprovalType();
        super.setApprovalMethod(type);
        super.setApprovalMethodText(ApprovalTypeController.from(currentActivity).getByCode(type));

        // 记账部门
        String tallyDepartName = detail.getTallyDepartName();
        super.setAccountingDepartmentDetail(detail.getTallyDepartId(), detail.getTallyDepartCode(), tallyDepartName);
        super.setAccountingDepartmentText(tallyDepartName);
        // 项目
        String tallyProName = detail.getTallyProjectName();
        super.setProjectById(detail.getTallyProjectId(), tallyProName);
        super.setProjectText(tallyProName);
        super.setPaymentMethodText(null);

        // 预算
        List<CostBudget> budget = detail.getCostBudgets();
        // Budgets are cleared before refilling so that filling the form again does not duplicate
        // them.
        travelBudgetAdapter.clear();
        costBudgetList.clear();
        if (budget != null) {
            travelBudgetAdapter.addAll(budget);
            costBudgetList.addAll(budget);
        }
        if (travelBudgetAdapter.getCount() == 0) {
            travelBudgetList.setVisibility(View.GONE);
        } else {
            travelBudgetList.setVisibility(View.VISIBLE);
        }
        // 预定单
        List<NewTravelBookDTO> books = detail.getTravelBooks();
        // Loaded bookings are appended to travelBookList and the adapter is refilled from that
        // list, keeping positions aligned.
        if (books != null && books.size() > 0) {
            travelBookList.addAll(books);
            travelAddAdapter.clear();
            travelAddAdapter.addAll(travelBookList);
            refreshTravelList();
        }
        // 审批
        loadApprivers(detail.getApplyUserIds(), true);

        // Without a cash advance the toggle is turned off and its layout hidden, and the early
        // return skips the payment, currency and bank fields.
        if (!detail.isIfAdvance()) {
            cashAdvanceToggle.setToggle(false);
            // Passes the toggle and its c() result to a, which shows cashAdvanceLayout when that
            // value is true and hides it otherwise.
            a(cashAdvanceToggle, cashAdvanceToggle.c());
            return;
        }

        // 支付
        super.loadPaymentType(detail.getPayType(), new HttpRequest.ResultCallback<StaticData.PaymentTypeBean>() {

            @Override
            public void onSuccess2(StaticData.PaymentTypeBean result) {
                setPaymentMethodText(result.getName());
            }

            @Override
            public void onError2(int statusCode, String flag) {
            }
        });
        int currencyType = detail.getCurrencySettleType();
        super.setCurrencyType(currencyType);
        super.setSettlementCurrencyText(CurrencyController2.from(currentActivity).getByCode(currencyType));
        super.setBeneficiaryText(detail.getReceiver());
        super.setCardNo(detail.getBankNo());
        super.setBankAccountText(detail.getBankName());

        // The toggle is switched on only after all advance fields are filled, and a is called
        // again to show the layout.
        cashAdvanceToggle.setToggle(true);
        a(cashAdvanceToggle, cashAdvanceToggle.c());
    }

    @Override
    public void onError2(int errorNo, String strMsg) {
        super.onError2(errorNo, strMsg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data are handled; cancelled pickers leave the form
        // unchanged.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
            // Contact picker result: replaces the whole traveller selection and refreshes the name
            // and count labels.
            case 83:
                peerUserIds = ContactPicker.getPickedUsers(data);
                refreshPeersWho();
                break;
            // Booking result from TravelAddActivity: a JSON booking plus an isAgain flag asking
            // for another leg to be added at once.
            case 82:
                String book = data.getStringExtra("travel_add_book");
                boolean isAgain = data.getBooleanExtra("isAgain", false);
                if (!TextUtils.isEmpty(book)) {
                    NewTravelBookDTO dto = JsonUtils.fromJson(book, NewTravelBookDTO.class);
                    String tempUid = dto.getTempUid();
                    // 当tempUid不为空且dto也为非空时
                    if (dto != null && !TextUtils.isEmpty(tempUid)) {
                        // Replaces the entry with the matching tempUid at the same index so its
                        // position is kept; if no entry matches, the list is left unchanged.
                        for (int i = 0; i < travelBookList.size(); i++) {
                            if (tempUid.equals(travelBookList.get(i).getTempUid())) {
                                // 删除旧机票
                                travelBookList.remove(i);
                                travelBookList.add(i, dto);
                                break;
                            }
                        }
                    } else {
                        // 添加新机票
                        travelBookList.add(dto);
                    }
                    // 记录上一张机票数据
                    startCity = dto.getToCity();
                    // These destination values and endTime are remembered so the next leg, whether
                    // chained now or added later, starts from here.
                    startCityCode = dto.getToCityCode();
                    endTime = dto.getEndTime();
                    toAreaCode = dto.getToAreaCode();
                    toCitySpell = dto.getToCitySpell();
                    // The adapter is rebuilt from travelBookList instead of being patched, which
                    // keeps adapter positions equal to list indices.
                    travelAddAdapter.clear();
                    travelAddAdapter.addAll(travelBookList);
                    refreshTravelList();
                    // 再添加一张以保留原数据
                    if (isAgain) {
                        // The chained launch pre-fills the new booking's start city, area and time
                        // from the previous destination and passes the trip date range.
                        Bundle bundle = new Bundle();
                        bundle.putString("startcity", startCity);
                        bundle.putString("startcityCode", startCityCode);
                        bundle.putLong("startTime", endTime);
                        bundle.putString("toCityAreaCode", toAreaCode);
                        bundle.putString("toCitySpell", toCitySpell);
                        bundle.putLong("startDate", startDate == null ? 0 : startDate.getTime());
                        bundle.putLong("enddate", endDate == null ? 0 : endDate.getTime());
                        openActivityForResult(TravelAddActivity.class, bundle, 82);
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Shows the first traveller's remark from UserDao2, looked up by the full "chat"-prefixed
     * username, and a count label only when there are two or more travellers.
     */
    private void refreshPeersWho() {
        if (peerUserIds != null && peerUserIds.length > 0) {
            UserDao2 userDao = UserDao2.from(this);
            peersWhoView.setText(userDao.findByUsername(peerUserIds[0]).getRemark());
            if (peerUserIds.length == 1) {
                peersWhoCountView.setText(null);
            } else {
                peersWhoCountView.setText(getString(R.string.lable_peer_whos_, String.valueOf(peerUserIds.length)));
            }
        } else {
            peersWhoView.setText(null);
            peersWhoCountView.setText(null);
        }
    }

    /**
     * Any approver change clears the traveller selection, so travellers must be picked again
     * before validateInput will pass.
     */
    @Override
    public void onApproversChanged() {
        peerUserIds = null;
        peersWhoView.setText(null);
        peersWhoCountView.setText(null);
    }

    /**
     * The clicked view is stored before dispatch so a later onDatePicked can tell which date field
     * opened the dialog.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        clickedView = v;
        switch (v.getId()) {
        case R.id.lay_peers_who: {
            // The picker is scoped by the accounting department's org code, so a department must
            // be chosen first.
            if (getAccountingDepartment() == null) {
                showToast(R.string.toast_please_choose_accounting_department);
                break;
            }
            // Current peerUserIds are passed in so the picker opens with them preselected, and its
            // result returns under 83.
            ContactPicker.startPicker(currentActivity, R.string.lable_choose_peer_whos, getAccountingDepartment().getOrgCode(), true, peerUserIds, 83);
            break;
        }
        case R.id.tv_add_travel:
            // 开始结束时间是预定条件
            if (TextUtils.isEmpty(getTrimedText(startDateView)) || startDate == null) {
                showToast(R.string.toast_askforleave_startdate);
                break;
            }
            if (TextUtils.isEmpty(getTrimedText(endDateView)) || endDate == null) {
                showToast(R.string.toast_askforleave_enddate);
                break;
            }
            // Blocks adding a booking when the start date lies after the end date; equal dates are
            // allowed.
            if (endDate != null && endDate.getTime() > 0 && startDate.getTime() > endDate.getTime()) {
                showToast(R.string.toast_enddate_before_startdate);
                break;
            }
            Bundle bundle = new Bundle();
            bundle.putLong("startDate", startDate == null ? 0 : startDate.getTime());
            bundle.putLong("enddate", endDate == null ? 0 : endDate.getTime());
            // endTime is 0 until a booking has returned, and otherwise carries the last booking's
            // end time as the new booking's start.
            bundle.putLong("startTime", endTime);
            openActivityForResult(TravelAddActivity.class, bundle, 82);
            break;
        case R.id.lay_end_date:
            // With no end date yet, the dialog opens on the start date as a sensible starting
            // point.
            if (endDate == null && startDate != null) {
                dateTimeDialog.setDate(startDate);
            } else {
                dateTimeDialog.setDate(endDate);
            }
            dateTimeDialog.show();
            break;
        case R.id.lay_start_date:
            dateTimeDialog.setDate(startDate);
            dateTimeDialog.show();
            break;
        case R.id.btn_add_budget:
            budgetAddDialog.show();
            break;
        case R.id.btn_save:
            // Returning here skips onSaveTypeSelected, which requires startDate to be non-null.
            if (!validateInput()) {
                return;
            }
            onSaveTypeSelected(BaseBillCreateActivity.SaveType.SAVE);
            break;
        case R.id.btn_submit:
            if (!validateInput()) {
                return;
            }
            // Approvers are required only when getUnreadCount() returns exactly 1.
            boolean b = 1 == YodooApplication.getInstance().getUnreadCount();
            if (b && (getApproverIds() == null || getApproverIds().size() == 0)) {
                showToast(R.string.toast_check_approval_person);
                return;
            }
            // The traveller check reads the label text, which refreshPeersWho and fillDetail fill
            // from peerUserIds.
            if (TextUtils.isEmpty(peersWhoView.getText().toString())) {
                showToast(R.string.toast_check_trip_person);
                return;
            }

            onSaveTypeSelected(BaseBillCreateActivity.SaveType.SAVE_SUBMIT);
            break;
        }
    }

    @Override
    public void onSaveTypeSelected(BaseBillCreateActivity.SaveType saveType) {
        super.onSaveTypeSelected(saveType);
        showLoadingDialog(this).show();
        setSaveType(saveType);
        bill = (TravelApplicationBill) buildBill();
        bill.setRemark(remarkEditText.getContent());
        bill.setCostBudgets(costBudgetList);
        bill.setIfAdvance(cashAdvanceToggle.c());
        bill.setTravelBooks(travelBookList);

        // Example: {"chat12","chat34"} yields the passenger string "12,34" and peerUserIdList [12,
        // 34].
        peerUserIdList.clear();
        if (peerUserIds != null && peerUserIds.length > 0) {
            int length = peerUserIds.length;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; ++i) {
                if (i != 0) {
                    sb.append(",");
                }
                String user = peerUserIds[i].replaceAll("chat", "");
                sb.append(user);
                peerUserIdList.add(Integer.valueOf(user));
            }
            bill.setPassengerUserIds(sb.toString());
        }
        // An empty billId is sent as null so the server treats the bill as new.
        bill.setId(!TextUtils.isEmpty(billId) ? billId : null);
        // Relies on validateInput having confirmed startDate is set; a missing end date is sent as
        // 0.
        bill.setStartDate(startDate.getTime());
        bill.setEndDate(endDate != null ? endDate.getTime() : 0);
        // Buttons stay disabled until hideLoading re-enables them, which prevents a second save
        // while a request runs.
        saveButton.setEnabled(false);
        submitButton.setEnabled(false);
        if (saveType == BaseBillCreateActivity.SaveType.SAVE_SUBMIT) {
            BillApi.from(this).submitBill(peerUserIdList, computeTravelType(), new HttpRequest.ResultCallback<List<UserFlowList>>() {

                @Override
                public void onSuccess2(final List<UserFlowList> result) {
                    dismissLoadingDialog();
                    hideLoading();
                    // One flow: if it needs no choice its message is shown and the bill is not
                    // saved; otherwise its flow id is set and the approver step follows.
                    if (result.size() == 1) {
                        UserFlowList ruleBean = result.get(0);
                        int isChoose = ruleBean.isChoose();
                        switch (isChoose) {
                        case 0:// 不需要选择
                            showToast(ruleBean.getMsg());
                            break;
                        case 1:// 需要选择
                            bill.setFlowId(ruleBean.getFlowId());
                            showApprovers(ruleBean.getCandidateUsers());
                            break;
                        }
                    } else {
                        // Several flows: the user picks one in a dialog, and the chosen flow's
                        // candidates go to showApprovers.
                        final FlowChooseDialog dialog = new FlowChooseDialog(TravelApplicationBillCreateActivity.this, result);
                        dialog.setCallback(new FlowChooseDialog.FlowChooseCallback() {

                            @Override
                            public void onFlowChosen(int position, UserFlowList bean) {
                                dialog.dismiss();
                                bill.setFlowId(bean.getFlowId());
                                showApprovers(bean.getCandidateUsers());
                            }
                        });
                        dialog.show();
                    }
                }

                @Override
                public void onError2(int statusCode, String flag) {
                    // On failure the loading dialog closes and hideLoading re-enables the buttons
                    // so the user can try again.
                    dismissLoadingDialog();
                    hideLoading();
                }

            });
        } else {
            // A plain save sets executor 0 and skips the flow lookup.
            bill.setExecutorId(0);
            BillApi.from(this).saveBill(bill, getCallback());
        }
    }

    @Override
    protected void hideLoading() {
        super.hideLoading();
        saveButton.setEnabled(true);
        submitButton.setEnabled(true);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing only that toast: remark,
     * start date, end date, date order, accounting department, travellers, then at least one
     * booking.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(remarkEditText.getContent())) {
            showToast(R.string.labale_rq_remark_null);
            return false;
        }
        if (TextUtils.isEmpty(getTrimedText(startDateView)) || startDate == null) {
            showToast(R.string.toast_askforleave_startdate);
            return false;
        }
        if (TextUtils.isEmpty(getTrimedText(endDateView)) || endDate == null) {
            showToast(R.string.toast_askforleave_enddate);
            return false;
        }
        // An end date of 0 or less is not compared, and a start equal to the end passes.
        if (endDate != null && endDate.getTime() > 0 && startDate.getTime() > endDate.getTime()) {
            showToast(R.string.toast_enddate_before_startdate);
            return false;
        }
        if (!super.hasAccountingDepartment()) {
            super.showDepartmentError();
            return false;
        }
        if (peerUserIds == null || peerUserIds.length == 0) {
            showToast(R.string.toast_peers_who);
            return false;
        }
        if (travelBookList.size() == 0) {
            showToast(R.string.lable_travel_isnull);
            return false;
        }
        return true;
    }

    @Override
    public void a(View toggle, boolean visible) {
        View layout = null;
        switch (toggle.getId()) {
        case R.id.tb_cash_advance:
            layout = cashAdvanceLayout;
            break;
        default:
            break;
        }
        if (layout != null) {
            layout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void create(SwipeMenu menu) {
        Resources resources = getResources();
        SwipeMenuItem deleteItem = new SwipeMenuItem(currentActivity);
        deleteItem.setBackground(ColorResources.deleteBackground);
        deleteItem.setWidth(resources.getDimensionPixelSize(R.dimen.delete_item_width));
        deleteItem.setTitleColor(-1);
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);
        menu.addMenuItem(deleteItem);
    }

    @Override
    public void addBudget(Budget budget) {
        costBudgetList.add(budget);
        travelBudgetAdapter.add(budget);
        if (travelBudgetAdapter.getCount() == 0) {
            travelBudgetList.setVisibility(View.GONE);
        } else {
            travelBudgetList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewTravelBookDTO travelBook = (NewTravelBookDTO) parent.getItemAtPosition(position);
        // Tags the edited booking with a fresh tempUid. When request 82 returns, the
        // matching entry is found and replaced in place instead of appended.
        travelBookList.get(position).setTempUid("tempUid_" + System.nanoTime());
        // The trip dates are added so TravelAddActivity gets the allowed range; the edited booking
        // returns under request 82.
        Bundle bundle = getIntentBundle();
        bundle.putString("travel_add_book", JsonUtils.toJson(travelBook));
        bundle.putLong("startDate", startDate == null ? 0 : startDate.getTime());
        bundle.putLong("enddate", endDate == null ? 0 : endDate.getTime());
        openActivityForResult(TravelAddActivity.class, bundle, 82);
    }

    /**
     * Hides the reservation list when the adapter is empty, and shows it otherwise.
     */
    private void refreshTravelList() {
        if (travelAddAdapter.getCount() == 0) {
            travelReservationList.setVisibility(View.GONE);
        } else {
            travelReservationList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDatePicked(DatePicker picker, Date date, Date datetime, String year, String chineseYear) {
        String dateString = DateFormats.BillStatus.format(date);
        switch (clickedView.getId()) {
        case R.id.lay_start_date:
            startDate = date;
            startDateView.setText(dateString);
            break;
        case R.id.lay_end_date:
            if (startDate != null && startDate.getTime() > date.getTime()) {
                showToast(R.string.toast_enddate_before_startdate);
                return;
            }
            endDate = date;
            endDateView.setText(dateString);
            break;
        default:
            break;
        }
    }

    /**
     * Derives the trip type sent to submitBill from every booking's tbType and global flag. Flags
     * 1, 3, 5 or 7 set 3 unless the type is already 1. Flags 2, 3, 6 or 7 set 2 and stop when the
     * flag is "I", else 1. Example: tbType 5 then tbType 6 with a non-"I" flag gives 3 then 1, so
     * the result is 1; with no bookings it is 0.
     */
    private int computeTravelType() {
        int type = 0;
        for (NewTravelBookDTO bean : travelBookList) {
            String global = bean.getGlobalFlag();
            int flag = bean.getTbType();
            if (type != 1 && (flag == 1 || flag == 3 || flag == 5 || flag == 7)) {
                type = 3;
            }
            if (flag == 2 || flag == 3 || flag == 6 || flag == 7) {
                if (TextUtils.equals(global, "I")) {
                    type = 2;
                    break;
                } else {
                    type = 1;
                }
            }
        }
        return type;
    }

    /**
     * Chooses the executor before saving: a single candidate is used directly, several open a
     * selection dialog, and none sets executor -1. Every path ends in saveBill.
     */
    private void showApprovers(List<UserApply> result) {
        if (result != null && result.size() != 0) {
            if (result.size() == 1) {
                bill.setExecutorId(result.get(0).getId());
                BillApi.from(this).saveBill(bill, getCallback());
            } else {
                final ApplyUserDialog applyUserDialog = new ApplyUserDialog(TravelApplicationBillCreateActivity.this, result);
                applyUserDialog.setCallback(new ApplyUserDialog.ApplyUserCallback() {

                    @Override
                    public void onApplyUserSelected(int position, UserApply applyBean) {
                        applyUserDialog.dismiss();
                        String user = applyBean.getNickname();
                        int id = applyBean.getId();
                        logDebug(id + "==applyUserName = " + user);
                        bill.setExecutorId(id);
                        BillApi.from(TravelApplicationBillCreateActivity.this).saveBill(bill, getCallback());
                    }
                });
                applyUserDialog.show();
            }
        } else {
            bill.setExecutorId(-1);
            BillApi.from(this).saveBill(bill, getCallback());
        }
    }

}
