/*
 * Lets a user fill in and save a travel expense claim that must be linked to one travel
 * application and must carry at least one expense. Expenses can come from the launching intent,
 * from ChooseExpenseActivity results, from a loaded draft via fillDetail, or from the linked
 * application's details. Each of these paths ends in refreshOpenApprovalGrid, which rebuilds
 * selectedExpenses (keyed by expense ID) and the swipe list together. Choosing an application
 * stores its UUID in selectedTravelApplicationId, and travelApplicationCallback then swaps
 * expenses tagged with an earlier application for the new one's. On save, only the IDs in
 * selectedExpenses are sent, either creating a new bill or updating the one named by getBillUuid.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.yodoo.crec.android.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.CashExpenseAdapter;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.common.DitchIconMapper;
import net.quanotec.app.yodoosaas.controller.ApprovalTypeController;
import net.quanotec.app.yodoosaas.controller.BillCateController;
import net.quanotec.app.yodoosaas.controller.CurrencyController2;
import net.quanotec.app.yodoosaas.entity.BillBook;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.BusinessTripBill;
import net.quanotec.app.yodoosaas.entity.CRECBillBookCtrip;
import net.quanotec.app.yodoosaas.entity.CRECTravelApplicationBill;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.entity.RelationBaseApplicationBill;
import net.quanotec.app.yodoosaas.entity.RelationTravelApplicationBill;
import net.quanotec.app.yodoosaas.entity.SaveTravelExpensesClaimBillDetail;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.entity.TravelExpenseClaimBill;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

/** 差旅费用报销单填写页面 */
public class TravelExpensesClaimBillCreateActivity extends BaseClaimBillCreateActivity
        implements AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {

    /** 选择费用 */
    private static final int REQ_CONFIRM_EXPENSE = 33;
    /** 选择出差申请单 */
    private static final int REQ_ASSOCIATE_TRAVEL = 34;

    /**
     * Swipe-to-delete list of the chosen expenses, hidden whenever it has no rows.
     */
    @ViewInject(id = R.id.lv_expense) private SwipeMenuListView expenseListView;
    /** 费用列表适配器 */
    private CashExpenseAdapter adapter;

    /** 已关联的出差申请单 */
    private RelationTravelApplicationBill travelApplicationBill;
    /** 已选择的费用，以费用ID为键 */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, ExpensesList> selectedExpenses = new HashMap<>();
    /** 提交时的费用列表 */
    private List<BillBook> billBooks = new ArrayList<>();
    /**
     * UUID of the linked travel application. While it is empty, adding expenses is refused and
     * isInputValid fails. Expenses loaded from an application are stamped with it so that
     * removeExpensesForTravel and later loads can find them.
     */
    private String selectedTravelApplicationId;
    /** 已有的费用列表，编辑单据时使用 */
    private List<ExpensesList> existingExpenses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_expenses_claim_bill);
    }

    @Override
    public void initView(Bundle state) {
        super.initView(state);
        adapter = new CashExpenseAdapter(this);
        expenseListView = (SwipeMenuListView) findViewById(R.id.lv_expense);
    }

    @Override
    public void initData(Bundle savedState) {
        super.initData(savedState);
        setTitle(R.string.title_travel_cost_reimbursement);
        expenseListView.setAdapter(adapter);
        AppUtils2.fitListViewHeightOnChange(this, expenseListView);
        // Starts hidden; refreshOpenApprovalGrid shows it once it holds rows.
        expenseListView.setVisibility(View.GONE);

        /* 前一个页面可能传递过来的费用数据 */
        ExpensesList expenses = getIntentBundle().getParcelable("expenses");
        // A single expense passed in becomes the initial list.
        if (expenses != null) {
            List<ExpensesList> copyBooks = new ArrayList<>();
            copyBooks.add(expenses);
            refreshOpenApprovalGrid(copyBooks);
        }
        String bookList = getIntentBundle().getString("expenses_list");
        // A JSON list of expenses replaces the initial list, because refreshOpenApprovalGrid
        // clears first; if both extras are present, only this list survives.
        if (!TextUtils.isEmpty(bookList)) {
            Type type = new TypeToken<List<ExpensesList>>() {}.getType();
            List<ExpensesList> list = JsonUtils.fromJson(bookList, type);
            refreshOpenApprovalGrid(list);
        }

        /* 传递了出差申请单时，需要模拟选择出差申请单操作，显示出差申请单的相关费用 */
        String billApplication = getIntentBundle().getString("billapplication");
        if (!TextUtils.isEmpty(billApplication)) {
            Type type = new TypeToken<RelationTravelApplicationBill>() {}.getType();
            RelationTravelApplicationBill application = JsonUtils.fromJson(billApplication, type);
            // The load runs asynchronously. Its callback keeps the untagged expenses from the
            // steps above and adds the application's own expenses.
            bindTravelApplication(application);
        }
    }

    @Override
    public void initListener(Bundle savedState) {
        super.initListener(savedState);
        expenseListView.setMenuCreator(this);
        expenseListView.setOnMenuItemClickListener(this);
        expenseListView.setOnItemClickListener(this);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // A cancelled screen or missing data leaves all state untouched.
        if ((resultCode != RESULT_OK) || (data == null)) {
            return;
        }
        switch (reqCode) {
            case REQ_CONFIRM_EXPENSE:
                Type type = new TypeToken<List<ExpensesList>>() {}.getType();
                // ChooseExpenseActivity returns the whole selection as JSON, so it replaces the
                // current list instead of merging with it.
                List<ExpensesList> list = JsonUtils.fromJson(data.getStringExtra("expenses"), type);
                refreshOpenApprovalGrid(list);
                break;

            case REQ_ASSOCIATE_TRAVEL:
                RelationTravelApplicationBill travelBill =
                        (RelationTravelApplicationBill) data.getSerializableExtra("applicationBill");
                // A null result only clears the displayed link.
                if (travelBill == null) {
                    setAssociatedBill((RelationBaseApplicationBill) null);
                } else {
                    // Builds the summary card from the application plus its BillCate name, icon
                    // and category, the same steps bindTravelApplication takes.
                    int billType = travelBill.getType();
                    BillCate billCate = BillCateController.getInstance(this).getBillCate(billType);
                    RelationBaseApplicationBill bill = new RelationBaseApplicationBill();
                    bill.setUpdatedOn(travelBill.getUpdateOn());
                    bill.setTypeName(billCate.getName());
                    bill.setRemark(travelBill.getRemark());
                    bill.setId(travelBill.getUuid());
                    bill.setType(billCate.getCate());
                    bill.setCreatedBy(travelBill.getCreateBy());
                    bill.setIcon(billCate.getIcon());
                    setAssociatedBill(bill);

                    showLoadingDialog(this).show();
                    BillApi api = BillApi.getInstance(this);
                    // Set before the request because travelApplicationCallback tags each loaded
                    // expense with this ID.
                    selectedTravelApplicationId = travelBill.getUuid();
                    api.loadTravelApplicationBill(DitchIconMapper.WaitBillType.TRAVEL_APPLICATION.getValue(),
                            selectedTravelApplicationId, travelBill.getOrderNo(),
                            travelApplicationCallback);
                }
                break;
        }
    }

    @Override
    public void onSuccess2(Object result) {
        // The base class delivers a loaded draft here; the cast requires a
        // SaveTravelExpensesClaimBillDetail.
        fillDetail((SaveTravelExpensesClaimBillDetail) result);
    }

    @Override
    public void onSaveTypeSelected(SaveType saveType) {
        super.onSaveTypeSelected(saveType);
        // On save-and-submit, stops with a toast when YodooApplication's unread count is exactly 1
        // and no open-approval user IDs are set. Other save types skip this check.
        if ((saveType == SaveType.SAVE_SUBMIT)
                && (YodooApplication.getInstance().getUnreadCount() == 1)
                && ((getOpenApprovalUserIds() == null) || (getOpenApprovalUserIds().size() == 0))) {
            showToast(R.string.toast_check_approval_person);
            return;
        }

        showLoadingDialog(this).show();
        // Cleared first so a repeated save does not resend books from an earlier attempt. Only IDs
        // are filled in: for example, selected IDs 5 and 7 give two BillBooks with IDs 5 and 7.
        billBooks.clear();
        for (ExpensesList expenses : selectedExpenses.values()) {
            BillBook book = new BillBook();
            book.setId(expenses.getId());
            billBooks.add(book);
        }
        TravelExpenseClaimBill bill = (TravelExpenseClaimBill) createBaseClaimBill();
        bill.setBillBooks(billBooks);

        BillApi billApi = BillApi.getInstance(this);
        // An empty bill UUID means a new bill, saved with saveClaimBill; otherwise the existing
        // bill of getBillType is updated. Both report to the same base callback.
        if (TextUtils.isEmpty(getBillUuid())) {
            billApi.saveClaimBill(bill, getCallback());
        } else {
            billApi.updateClaimBill(getBillType(), getBillUuid(), bill, getCallback());
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        switch (id) {
            case R.id.ll_add_associated_travel:
                Bundle args = new Bundle();
                // Passes the application rebuilt by fillDetail (null on a new bill) and the
                // currently linked ID so the chooser can mark them.
                args.putSerializable("existsApplicationBill", travelApplicationBill);
                args.putString("selectedApplicationBill", getAssociatedBillId());
                openActivityForResult(ChooseTravelApplicationBillActivity.class, args, REQ_ASSOCIATE_TRAVEL);
                break;

            case R.id.btn_add_expense:
                // Expenses can only be picked after an application is linked.
                if (TextUtils.isEmpty(selectedTravelApplicationId)) {
                    showToast(R.string.label_select_business_application);
                } else {
                    Bundle arguments = new Bundle();
                    /* 编辑费用报销单时传递已有的费用 */
                    if (!TextUtils.isEmpty(getIntentBundle().getString("uuid"))) {
                        arguments.putString("existsExpenses",
                                JsonUtils.toJson(existingExpenses));
                    }
                    // The current selection is sent both as IDs and as full JSON; the JSON is
                    // added only when at least one expense is selected.
                    ArrayList<Integer> expenseIds = new ArrayList<>();
                    ArrayList<ExpensesList> expensesList = new ArrayList<>();
                    for (ExpensesList expenses : selectedExpenses.values()) {
                        expenseIds.add(expenses.getId());
                        expensesList.add(expenses);
                    }
                    arguments.putIntegerArrayList("selectedExpenses", expenseIds);
                    if (expensesList != null && expensesList.size() > 0) {
                        arguments.putString("expensesTempids", JsonUtils.toJson(expensesList));
                    }
                    // Marks the chooser's source as application-linked expenses.
                    arguments.putInt("expenses_source", DitchIconMapper.ExpenseSource.APPLY.getValue());
                    openActivityForResult(ChooseExpenseActivity.class, arguments, REQ_CONFIRM_EXPENSE);
                }
                break;
        }
    }

    @Override
    public boolean isInputValid() {
        // Valid only when the base fields pass, an application is linked and at least one expense
        // is selected. showValidationError checks in the same order, so its toast names the first
        // rule that fails.
        return super.isInputValid()
                && (!TextUtils.isEmpty(selectedTravelApplicationId))
                && (selectedExpenses.size() > 0);
    }

    @Override
    public void showValidationError() {
        if (!super.isInputValid()) {
            super.showValidationError();
        } else if (TextUtils.isEmpty(selectedTravelApplicationId)) {
            showToast(R.string.label_select_business_application);
        } else if (selectedExpenses.size() == 0) {
            showToast(R.string.toast_please_add_expenses);
        }
    }

    @Override
    public boolean onMenuItemClick(int postion, SwipeMenu menu, int index) {
        // Removes the swiped row from both the adapter and the map, so the next save no longer
        // sends it; position indexes the adapter.
        ExpensesList expenses = adapter.getItem(postion);
        adapter.remove(expenses);
        selectedExpenses.remove(expenses.getId());
        if (adapter.getCount() > 0) {
            expenseListView.setVisibility(View.VISIBLE);
        } else {
            expenseListView.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * Fills the form from a saved draft. Base fields come from super.onSuccess2; then approval,
     * department, project, payment, currency, payee, expenses, the linked application, cash
     * advances and open-approval users are set.
     */
    public void fillDetail(SaveTravelExpensesClaimBillDetail detail) {
        super.onSuccess2(detail);

        int approvalType = detail.getApprovalType();
        // Each value is set twice: as an ID for saving and as a name for display. Department and
        // project follow the same pattern.
        setApprovalMethod(approvalType);
        setApprovalMethod(ApprovalTypeController.getInstance(currentActivity).getApprovalTypeName(approvalType));

        String departmentName = detail.getTallyDepartName();
        setAccountingDepartment(detail.getTallyDepartId(), departmentName);
        setAccountingDepartment(departmentName);

        String projectName = detail.getTallyProjectName();
        setProjectById(detail.getTallyProjectId(), projectName);
        setProject(projectName);

        // The payment method shows blank until loadPaymentType answers; on error it stays blank.
        setPaymentMethod(null);
        loadPaymentType(detail.getPayType(), new HttpRequest.ResultCallback<StaticData.PaymentTypeBean>() {
            @Override
            public void onSuccess2(StaticData.PaymentTypeBean result) {
                onPaymentTypeLoaded(result);
            }

            public void onPaymentTypeLoaded(StaticData.PaymentTypeBean paymentType) {
                setPaymentMethod(paymentType.getName());
            }

            @Override
            public void onError2(int code, String msg) {
            }
        });

        int currencySettleType = detail.getCurrencySettleType();
        setCurrencyType(currencySettleType);
        setSettlementCurrency(CurrencyController2.getInstance(currentActivity).getCurrencyName(currencySettleType));

        setRemark(detail.getRemark());
        setBeneficiary(detail.getReceiver());
        setCardNo(detail.getBankNo());
        setBankAccount(detail.getBankName());
        setPayeeInfoExpanded(true);

        List<ExpensesList> copyBooks = detail.getCopyBooks();
        // The draft's expenses become both the selection and existingExpenses, which
        // btn_add_expense passes to the chooser when editing.
        refreshOpenApprovalGrid(copyBooks);
        setExistingExpenses(copyBooks);

        BusinessTripBill travel = detail.getBusinessTripBill();
        // Rebuilds travelApplicationBill and selectedTravelApplicationId from the draft, so the
        // chooser and add-expense work without reselecting. No expense load is triggered, so the
        // draft's expenses stay as saved.
        if (travel != null) {
            int billType = BillCateController.BillCateType.TRAVEL_APPLICATION.getValue();
            BillCate billCate = BillCateController.getInstance(this).getBillCate(billType);
            travel.setTypeName(billCate.getName());
            travel.setIcon(billCate.getIcon());
            travel.setType(billCate.getCate());
            travel.setCreatedBy(travel.getCreatedBy());

            travelApplicationBill = new RelationTravelApplicationBill();
            travelApplicationBill.setUuid(travel.getId());
            travelApplicationBill.setRemark(travel.getRemark());
            travelApplicationBill.setType(billType);
            travelApplicationBill.setUpdateOn(travel.getUpdatedOn());
            selectedTravelApplicationId = travel.getId();
        }
        // Also called with null when the draft has no application.
        setAssociatedBill(travel);

        setCashAdvanceBills(detail.getCashAdvanceBills());
        loadOpenApprovalUsers(detail.getApplyUserIds(), true);
    }

    /**
     * 刷新费用列表
     *
     * @param list 费用列表
     */
    public void refreshOpenApprovalGrid(List<ExpensesList> list) {
        // Rebuilds state from scratch: the adapter and map are emptied, then refilled keyed by
        // expense ID, so duplicates collapse to the last entry. For example, IDs [5, 7, 5] give
        // two rows. Rows follow HashMap iteration order, not the list's order. A null or empty
        // list hides the list view.
        adapter.clear();
        selectedExpenses.clear();

        if (list != null) {
            for (ExpensesList book : list) {
                selectedExpenses.put(book.getId(), book);
            }
            adapter.addAll(selectedExpenses.values());
        }
        if (adapter.getCount() == 0) {
            expenseListView.setVisibility(View.GONE);
        } else {
            expenseListView.setVisibility(View.VISIBLE);
        }
    }

    public void setExistingExpenses(List<ExpensesList> expensesList) {
        // Keeps its own list, which ends up empty when null is passed.
        existingExpenses.clear();
        if (expensesList != null) {
            existingExpenses.addAll(expensesList);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the tapped row's ID and template type to the base class's showDialogA.
        ExpensesList expenses = (ExpensesList) parent.getItemAtPosition(position);
        showDialogA(expenses.getId(), expenses.getTempType());
    }

    /**
     * 加载关联的出差申请单，并显示相关的费用
     *
     * @param travelBill 出差申请单
     */
    private void bindTravelApplication(RelationTravelApplicationBill travelBill) {
        // Same steps as the REQ_ASSOCIATE_TRAVEL result, used here for an application passed in
        // the intent.
        if (travelBill == null) {
            setAssociatedBill((RelationBaseApplicationBill) null);
        } else {
            int billType = travelBill.getType();
            BillCate billCate = BillCateController.getInstance(this).getBillCate(billType);
            RelationBaseApplicationBill bill = new RelationBaseApplicationBill();
            bill.setUpdatedOn(travelBill.getUpdateOn());
            bill.setTypeName(billCate.getName());
            bill.setRemark(travelBill.getRemark());
            bill.setId(travelBill.getUuid());
            bill.setType(billCate.getCate());
            bill.setCreatedBy(travelBill.getCreateBy());
            bill.setIcon(billCate.getIcon());
            setAssociatedBill(bill);

            showLoadingDialog(this).show();
            BillApi api = BillApi.getInstance(this);
            selectedTravelApplicationId = travelBill.getUuid();
            api.loadTravelApplicationBill(DitchIconMapper.WaitBillType.TRAVEL_APPLICATION.getValue(),
                    selectedTravelApplicationId, travelBill.getOrderNo(),
                    travelApplicationCallback);
        }
    }

    // region 回调

    /** 费用列表获取回调 */
    HttpRequest.ResultCallback<List<ExpensesList>> expensesCallback =
            new HttpRequest.ResultCallback<List<ExpensesList>>() {
                @Override
                public void onSuccess2(List<ExpensesList> result) {
                    onExpensesLoaded(result);
                }

                // Same merge as travelApplicationCallback, but it takes ExpensesList items
                // directly. Earlier expenses without a travel ID are kept, and every result item
                // is tagged with selectedTravelApplicationId and added.
                public void onExpensesLoaded(List<ExpensesList> result) {
                    dismissLoadingDialog();
                    /* 先记下已选择的费用记录，需要剔除其中属于出差申请的费用 */
                    List<ExpensesList> expensesList = new ArrayList<>();
                    expensesList.clear();
                    if ((selectedExpenses != null) && (selectedExpenses.size() > 0)) {
                        for (ExpensesList expenses : selectedExpenses.values()) {
                            /* 如果费用对应的出差申请ID为空，说明是非关联出差申请的费用，保留 */
                            if (TextUtils.isEmpty(expenses.getTempTravelid())) {
                                expensesList.add(expenses);
                            }
                        }
                    }
                    if ((result != null) && (result.size() > 0)) {
                        for (ExpensesList expenses : result) {
                            /* 在费用对象中保存当前出差申请的ID */
                            expenses.setTempTravelid(selectedTravelApplicationId);
                            expensesList.add(expenses);
                        }
                    }
                    /* 填充费用 */
                    refreshOpenApprovalGrid(expensesList);
                }

                @Override
                public void onError2(int errorNo, String strMsg) {
                    // On failure the dialog closes and the list stays as it was.
                    dismissLoadingDialog();
                }
            };

    /** 出差申请详情获取回调 */
    private HttpRequest.ResultCallback<CRECTravelApplicationBill> travelApplicationCallback =
            new HttpRequest.ResultCallback<CRECTravelApplicationBill>() {
                @Override
                public void onSuccess2(CRECTravelApplicationBill result) {
                    onTravelApplicationLoaded(result);
                }

                // Earlier expenses without a travel ID are kept, those tagged with any application
                // are dropped, and the application's settlement entries are converted and tagged.
                // For example, selected A (untagged) and B (tagged with an old application) plus
                // returned C and D give the list A, C, D.
                public void onTravelApplicationLoaded(CRECTravelApplicationBill result) {
                    dismissLoadingDialog();
                    /* 先记下已选择的费用记录，需要剔除其中属于出差申请的费用 */
                    List<ExpensesList> expensesList = new ArrayList<>();
                    List<CRECBillBookCtrip> expenses = result.getSettlementBillBookBeans();
                    if ((selectedExpenses != null) && (selectedExpenses.size() > 0)) {
                        for (ExpensesList item : selectedExpenses.values()) {
                            /* 如果费用对应的出差申请ID为空，说明是非关联出差申请的费用，保留 */
                            if (TextUtils.isEmpty(item.getTempTravelid())) {
                                expensesList.add(item);
                            }
                        }
                    }
                    if ((expenses != null) && (expenses.size() > 0)) {
                        for (CRECBillBookCtrip expense : expenses) {
                            // Only the ID, template type and name, amount, and creation and update
                            // times are copied into the row.
                            ExpensesList item = new ExpensesList();

                            /* 在费用对象中保存当前出差申请的ID */
                            item.setTempTravelid(selectedTravelApplicationId);
                            item.setId(expense.getId());
                            item.setTempType(expense.getTempType());
                            item.setTempName(expense.getTempName());
                            item.setAmount(expense.getAmount());
                            item.setCreatedOn(expense.getCreatedOn());
                            item.setUpdateOn(expense.getUpdatedOn());
                            expensesList.add(item);
                        }
                    }
                    /* 填充费用 */
                    refreshOpenApprovalGrid(expensesList);
                }

                @Override
                public void onError2(int errorNo, String strMsg) {
                    // On failure the dialog closes and the list stays as it was.
                    dismissLoadingDialog();
                }
            };

    // endregion

    /**
     * 根据出差申请ID，移除属于该出差申请的费用
     *
     * @param travelId 出差申请ID
     * @see #refreshOpenApprovalGrid(List)
     */
    public void removeExpensesForTravel(String travelId) {
        // Unlinks the application even when no expenses are selected; with an empty map, no
        // refresh happens.
        selectedTravelApplicationId = null;
        if ((selectedExpenses != null) && (selectedExpenses.size() > 0)) {
            List<ExpensesList> expensesList = new ArrayList<>();
            for (ExpensesList expenses : selectedExpenses.values()) {
                String tripId = expenses.getTempTravelid();
                /* 如果费用对应的出差申请ID和传递进来的申请ID匹配，则删除 */
                if (!TextUtils.isEmpty(tripId) && tripId.equals(travelId)) {
                    continue;
                } else {
                    expensesList.add(expenses);
                }
            }
            refreshOpenApprovalGrid(expensesList);
        }
    }
}
