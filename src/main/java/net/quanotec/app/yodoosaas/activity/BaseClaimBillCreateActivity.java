/*
 * Shared screen logic for creating expense-claim and cash-advance bills: it reads the form fields,
 * checks them, and builds the bill object to save. initView binds the views, initData fills in
 * defaults and sets up the two optional linked-bill lists, and initListener wires the toggles and
 * swipe menus. Pickers and sub-screens report back through onActivityResult, matched by fixed
 * request codes. createBaseClaimBill then turns the current field texts, the associated bill id
 * and the selected cash-advance bills into a CashAdvanceBill, DailyExpenseClaimBill or
 * TravelExpenseClaimBill, chosen by the concrete subclass. The list of open-approval user ids is
 * kept as a draft in preferences after each successful save, under a key built from the bill kind
 * and the user id, and is read back when the next bill is created.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.yodoo.crec.android.R;
import com.zcw.togglebutton.ToggleButton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuItem;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.base.swipemenulistview.SwipeMenuCreator;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.CashBillAdapter;
import net.quanotec.app.yodoosaas.adapter.RelationApplicationBillAdapter;
import net.quanotec.app.yodoosaas.adapter.ChooseUserGridAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.airline.ColorResources;
import net.quanotec.app.yodoosaas.controller.ApprovalTypeController;
import net.quanotec.app.yodoosaas.controller.BillCateController;
import net.quanotec.app.yodoosaas.controller.CurrencyController2;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.BankCardInfo;
import net.quanotec.app.yodoosaas.entity.BaseClaimBill;
import net.quanotec.app.yodoosaas.entity.CashAdvanceBill;
import net.quanotec.app.yodoosaas.entity.ClaimCashAdvanceBill;
import net.quanotec.app.yodoosaas.entity.DailyExpenseClaimBill;
import net.quanotec.app.yodoosaas.entity.DepartmentProject;
import net.quanotec.app.yodoosaas.entity.PostDepartment;
import net.quanotec.app.yodoosaas.entity.RelationBaseApplicationBill;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.entity.TravelExpenseClaimBill;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.WriteOffCashAdvanceBill;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.InputDialogUtils;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.view.ExpandGridView;

/**
 * 报销类单据创建页面基类
 */
public abstract class BaseClaimBillCreateActivity<T> extends
        BaseBillCreateActivity<T> implements View.OnClickListener, View.OnTouchListener, SwipeMenuCreator {

    private TextView approvalMethodText;

    private TextView accountingDepartmentText;

    private TextView projectText;

    private TextView paymentMethodText;

    private TextView settlementCurrencyText;

    private ToggleButton associatedTravelToggle;

    private ToggleButton cashAdvanceToggle;

    private View associatedTravelLayout;

    private View cashAdvanceLayout;

    private SwipeMenuListView associatedTravelList;

    private SwipeMenuListView cashAdvanceList;

    private TextView remarkText;

    private TextView beneficiaryText;

    private TextView cardNoText;

    private TextView bankAccountText, cardBankNameText, cardEndNoText;

    /**
     * Set through setAssociatedBillType; createBaseClaimBill uses it to decide whether a
     * cash-advance bill's associated id goes into the daily-expense field or the business-trip
     * field.
     */
    private net.quanotec.app.yodoosaas.controller.BillCateController.BillCateType billType2;

    private TextView billCategoryText;

    private TextView addApplicationText;

    private LinearLayout payeeInfoLayout;

    private ImageView payeeArrow;

    private RelationApplicationBillAdapter associatedBillAdapter;

    private CashBillAdapter cashBillAdapter;

    private LayoutAnimationController payeeLayoutAnimation;

    /**
     * Id of the single linked application bill. setAssociatedBillId also uses it to show the list
     * when it is non-empty and hide it when it is empty.
     */
    private String associatedBillId;

    /**
     * Selected cash-advance bills keyed by bill id, so a bill picked twice appears only once. It
     * is kept in step with cashBillAdapter by the swipe-delete listener and by
     * setCashAdvanceBills.
     */
    private Map<String, ClaimCashAdvanceBill> cashAdvanceBills = new HashMap<String, ClaimCashAdvanceBill>();

    /**
     * Shared by both linked lists; it tells them apart by comparing the parent with each list
     * instance.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String billId = null;
            int billType = 0;
            long lastTime = 0;
            int billUserId = 0;
            if (parent == associatedTravelList) {
                RelationBaseApplicationBill bill = (RelationBaseApplicationBill) parent
                        .getItemAtPosition(position);
                billType = bill.getType();
                billId = bill.getId();
                lastTime = bill.getUpdatedOn();
                billUserId = bill.getCreatedBy();
            } else if (parent == cashAdvanceList) {
                ClaimCashAdvanceBill bill = (ClaimCashAdvanceBill) parent.getItemAtPosition(position);
                // Cash-advance rows do not carry a type of their own, so the fixed CASH_ADVANCE
                // value is used for them.
                billType = BillCateController.BillCateType.CASH_ADVANCE.getValue();
                billId = bill.getId();
                lastTime = bill.getUpdatedOn();
                billUserId = bill.getCreatedBy();
            }
            // If the parent is neither list, this is still reached with a null id and zero values.
            showDialogC(billType, billId, lastTime, billUserId);
        }
    };

    /**
     * One listener serves both toggles: the view id selects which section to show or hide, and any
     * other id is ignored.
     */
    private ToggleButton.OnToggleChanged toggleChangeListener = new ToggleButton.OnToggleChanged() {

        @Override
        public void a(View view, boolean on) {
            View v = null;
            switch (view.getId()) {
                case R.id.tb_associated_travel:
                    v = associatedTravelLayout;
                    break;

                case R.id.tb_verification_of_cash_advance:
                    v = cashAdvanceLayout;
                    break;
            }
            if (v != null) {
                v.setVisibility(on ? View.VISIBLE : View.GONE);
            }

        }
    };

    /**
     * Swipe-delete on the associated list. When the last row is removed, the stored associated id
     * is cleared as well, so createBaseClaimBill no longer links the bill.
     */
    private SwipeMenuListView.OnMenuItemClickListener associatedMenuListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu,
                                     int index) {
            RelationBaseApplicationBill bill = associatedBillAdapter.getItem(position);
            associatedBillAdapter.remove(bill);
            if (associatedBillAdapter.getCount() == 0) {
                associatedTravelList.setVisibility(View.GONE);
                setAssociatedBillId(null);
            } else {
                associatedTravelList.setVisibility(View.VISIBLE);
            }
            // Travel claims also drop the expenses tied to the removed application, found by its
            // id.
            if (BaseClaimBillCreateActivity.this instanceof TravelExpensesClaimBillCreateActivity) {
                TravelExpensesClaimBillCreateActivity tbc = (TravelExpensesClaimBillCreateActivity) BaseClaimBillCreateActivity.this;
                tbc.removeExpensesForTravel(bill.getId());
            }
            return false;
        }

    };

    /**
     * Removes the bill from both the adapter and the id map, so a later save does not write off a
     * bill that is no longer shown.
     */
    private SwipeMenuListView.OnMenuItemClickListener cashAdvanceMenuListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            ClaimCashAdvanceBill bill = cashBillAdapter.getItem(position);
            cashBillAdapter.remove(bill);
            cashAdvanceBills.remove(bill.getId());
            if (cashBillAdapter.getCount() == 0) {
                cashAdvanceList.setVisibility(View.GONE);
            } else {
                cashAdvanceList.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    private net.quanotec.app.yodoosaas.adapter.ChooseUserGridAdapter openApprovalAdapter;

    private ExpandGridView openApprovalGrid;

    private LinearLayout openApprovalLayout;

    /**
     * User ids as shown in the open-approval grid, each carrying the "chat" prefix. The prefix is
     * added in loadOpenApprovalUsers and stripped again in createBaseClaimBill.
     */
    private List<String> openApprovalUserIds;

    private PreferenceHelper draftCache;

    /**
     * Preference key for the open-approval draft: a prefix for the bill kind plus the login user
     * id, for example "daily_reimburs_42" for user 42.
     */
    private String draftCacheKey;

    private int currentUserId;

    /**
     * final beneficiary info overriden by user
     */
    private String beneficiaryOverride;

    @Override
    public void initView(Bundle savedState) {
        super.initView(savedState);
        payeeInfoLayout = (LinearLayout) findViewById(R.id.ll_payee_info);

        associatedTravelLayout = findViewById(R.id.ll_associated_travel);
        cashAdvanceLayout = findViewById(R.id.ll_verification_of_cash_advance);
        associatedTravelToggle = (ToggleButton) findViewById(R.id.tb_associated_travel);
        cashAdvanceToggle = (ToggleButton) findViewById(R.id.tb_verification_of_cash_advance);
        associatedTravelList = (SwipeMenuListView) findViewById(R.id.lv_associated_travel);
        cashAdvanceList = (SwipeMenuListView) findViewById(R.id.lv_cash_advance);

        payeeArrow = (ImageView) findViewById(R.id.iv_payee_arrow);

        associatedBillAdapter = new RelationApplicationBillAdapter(this);
        cashBillAdapter = new CashBillAdapter(this);

        approvalMethodText = (TextView) findViewById(R.id.tv_approval_method);
        accountingDepartmentText = (TextView) findViewById(R.id.tv_accounting_department);
        projectText = (TextView) findViewById(R.id.tv_for_project);
        paymentMethodText = (TextView) findViewById(R.id.tv_payment_method);
        settlementCurrencyText = (TextView) findViewById(R.id.tv_settlement_currency);
        remarkText = (TextView) findViewById(R.id.tv_remark);
        beneficiaryText = (TextView) findViewById(R.id.tv_final_beneficiary);
        cardNoText = (TextView) findViewById(R.id.tv_card_no);
        bankAccountText = (TextView) findViewById(R.id.tv_bank_account);
        cardBankNameText = (TextView) findViewById(R.id.tv_card_bankname);
        cardEndNoText = (TextView) findViewById(R.id.tv_card_end_no);
        billCategoryText = (TextView) findViewById(R.id.tv_bill_cate_name);
        addApplicationText = (TextView) findViewById(R.id.tv_add_application);

        openApprovalLayout = (LinearLayout) findViewById(R.id.lay_include_open_approval);
        openApprovalGrid = (ExpandGridView) findViewById(R.id.gridview_open_approval_person);
    }

    @Override
    public void initData(Bundle savedState) {
        super.initData(savedState);

        super.setBackTitleRes(R.string.back);
        setRightButtonVisible(false);

        // The linked-application section is optional in a subclass layout, so its setup runs only
        // when the layout has it.
        if (associatedTravelLayout != null) {
            // Calls the listener directly so the section's visibility matches the toggle's c()
            // value before any toggle event is fired.
            toggleChangeListener.a(associatedTravelToggle, associatedTravelToggle.c());
            associatedTravelList.setAdapter(associatedBillAdapter);
            AppUtils2.fitListViewHeightOnChange(this, associatedTravelList);
            associatedTravelList.setOnItemClickListener(itemClickListener);
            // The list starts hidden and is shown only once a bill is attached through
            // setAssociatedBill or setAssociatedBillId.
            associatedTravelList.setVisibility(View.GONE);
        }

        if (cashAdvanceLayout != null) {
            toggleChangeListener.a(cashAdvanceToggle, cashAdvanceToggle.c());
            cashAdvanceList.setAdapter(cashBillAdapter);
            AppUtils2.fitListViewHeightOnChange(this, cashAdvanceList);
            cashAdvanceList.setOnItemClickListener(itemClickListener);
            cashAdvanceList.setVisibility(View.GONE);
        }

        draftCache = PreferenceHelper.getInstance(this);
        currentUserId = YodooApplication.getInstance().getLoginUser().getId();
        // The concrete subclass decides the category label, the add-button text and the draft key.
        // Any other subclass leaves draftCacheKey null.
        if (BaseClaimBillCreateActivity.this instanceof CashAdvanceBillCreateActivity) {
            setBillCategory(R.string.lable_daily_expense_travel_application_form);
            addApplicationText.setText(R.string.btn_daily_expense_travel_application_form);
            draftCacheKey = "cash_acvance_" + currentUserId;
        } else if (this instanceof DailyExpensesClaimBillCreateActivity) {
            setBillCategory(R.string.lable_daily_expense_application_form);
            addApplicationText.setText(R.string.btn_daily_expense_application_form);
            draftCacheKey = "daily_reimburs_" + currentUserId;
        } else if (this instanceof TravelExpensesClaimBillCreateActivity) {
            setBillCategory(R.string.lable_associated_travel_application_form);
            addApplicationText.setText(R.string.btn_associated_travel_application_form);
            draftCacheKey = "travel_reimburs_" + currentUserId;
        }

        // 默认本位币
        int currencyType = CurrencyController2.CurrencyType.LOCAL_CURRENCY.getValue();
        setCurrencyType(currencyType);
        setSettlementCurrency(CurrencyController2.getInstance(this).getName(currencyType));

        // 收款人(默认当前登录用户昵称)
        UserDao2 userDao = UserDao2.getInstance(this);
        User user = userDao.getCurrentUser();

        // First fill comes from the locally stored user, so the fields are not blank while the
        // network reload below is running.
        beneficiaryText.setText(user.getNickname());
        cardNoText.setText(user.getBankNo());
        bankAccountText.setText(user.getBankName());

        userDao.loadUser(false, userDao.getCurrentUserId(), new HttpRequest.ResultCallback<User>() {

            @Override
            public void onSuccess2(User res) {
                // A beneficiary entered through setBeneficiary takes priority. The async result,
                // and the application's default bank card, replace the payee fields only when no
                // override is set.
                if (TextUtils.isEmpty(beneficiaryOverride)) {
                    beneficiaryText.setText(res.getNickname());
                    BankCardInfo defaultBankCard = YodooApplication.getInstance().getBankCard();
                    if (defaultBankCard != null) {
                        setBankAccount(defaultBankCard.getBankName());
                        setCardNo(defaultBankCard.getBankNo());
                    }
                }
            }

            @Override
            public void onError2(int code, String msg) {
            }
        });

        // Passing false restores the open-approval ids saved under draftCacheKey, not ones taken
        // from a comma-separated string.
        loadOpenApprovalUsers(null, false);
    }

    @Override
    public void initListener(Bundle savedState) {
        super.initListener(savedState);

        // Listeners are attached only for the sections the layout provides, matching the null
        // checks in initData.
        if (associatedTravelLayout != null) {
            associatedTravelToggle.setOnToggleChanged(toggleChangeListener);
            associatedTravelList.setOnMenuItemClickListener(associatedMenuListener);
            associatedTravelList.setMenuCreator(this);
        }

        if (cashAdvanceLayout != null) {
            cashAdvanceToggle.setOnToggleChanged(toggleChangeListener);
            cashAdvanceList.setOnMenuItemClickListener(cashAdvanceMenuListener);
            cashAdvanceList.setMenuCreator(this);
        }
        // Touches on the open-approval grid go to onTouch, which leaves the adapter's delete mode.
        openApprovalGrid.setOnTouchListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and results with no Intent are ignored, so the current field values
        // stay as they are.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            // Beneficiary text from the input dialog opened with request code 28. This sets only
            // the text, not beneficiaryOverride.
            case 28:
                beneficiaryText.setText(getExtraString(data));
                break;

            case 30:
                bankAccountText.setText(getExtraString(data));
                break;

            case 27:
                remarkText.setText(getExtraString(data));
                break;
            // The card picker returns a BankCardInfo as JSON. An empty result leaves the card
            // fields unchanged.
            case 29:
                String jsonResult = getExtraString(data);
                if (!TextUtils.isEmpty(jsonResult)) {
                    BankCardInfo card = JsonUtils.fromJson(jsonResult, BankCardInfo.class);
                    setCardNo(card.getBankNo());
                    setBankAccount(card.getBankName());
                }
                break;

            // The chooser returns the full new selection, so the map is cleared first. Rebuilding
            // it keyed by id drops duplicates; for example, ids A, B, A become the two entries A
            // and B before they are shown.
            case 35:
                Type typeOfWriteOff = new TypeToken<List<ClaimCashAdvanceBill>>() {
                }.getType();
                List<ClaimCashAdvanceBill> writeOffCashAdvanceBills = (List<ClaimCashAdvanceBill>) JsonUtils.fromJson(
                        data.getStringExtra("cashAdvanceBill"),
                        typeOfWriteOff);
                cashAdvanceBills.clear();
                for (ClaimCashAdvanceBill bill : writeOffCashAdvanceBills) {
                    cashAdvanceBills.put(bill.getId(), bill);
                }
                setCashAdvanceBills(cashAdvanceBills.values());
                break;
            // Ids picked in the contact picker are appended to the open-approval list. The 4097
            // code matches the one passed to ChooseUserGridAdapter in refreshOpenApprovalGrid.
            case 4097:
                refreshOpenApprovalGrid(Arrays.asList(ContactPicker.getSelectedIds(data)));
                break;
            default:
                break;
        }
    }

    /**
     * Starts the arrow's open or close rotation and shows or hides the payee block. The slide-in
     * layout animation is applied only when the block expands.
     */
    public void setPayeeInfoExpanded(boolean expanded) {
        payeeArrow.clearAnimation();
        if (expanded) {
            Animation arrowAnim = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate_open);

            payeeArrow.startAnimation(arrowAnim);
            payeeInfoLayout.setVisibility(View.VISIBLE);
            payeeInfoLayout.setLayoutAnimation(getPayeeLayoutAnimation());
        } else {
            Animation arrowAnim = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate_close);

            payeeArrow.startAnimation(arrowAnim);
            payeeInfoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Bundle data;
        switch (v.getId()) {
            case R.id.ll_add_verification_of_cash_advance: {
                // The ids already chosen go to the chooser under "selectedExpenses", so it can
                // mark them; its answer comes back as request code 35.
                ArrayList<String> ids = new ArrayList<String>();
                Iterator<ClaimCashAdvanceBill> itr = cashAdvanceBills.values().iterator();
                while (itr.hasNext()) {
                    ClaimCashAdvanceBill bill = itr.next();
                    ids.add(bill.getId());
                }
                data = new Bundle();
                data.putStringArrayList("selectedExpenses", ids);
                openActivityForResult(ChooseCashAdvanceBillActivity.class,
                        data, 35);
                break;
            }

            case R.id.rl_payee_info: {
                int payeeInfoVisibility = payeeInfoLayout.getVisibility();
                payeeArrow.clearAnimation();
                // The block expands when it is currently GONE and collapses otherwise, so each tap
                // flips its state.
                setPayeeInfoExpanded(payeeInfoVisibility == View.GONE);
                break;
            }

            case R.id.ll_approval_method:
                // The loaders for approval method, department, payment type, project and currency
                // come from the base class. Each one reports its choice to the matching callback
                // below, which writes the display text.
                loadApprovalMethod(approvalMethodCallback);
                break;

            case R.id.ll_accounting_department:
                loadAccountingDepartment(departmentCallback);
                break;

            case R.id.ll_payment_method:
                loadPaymentType(paymentTypeCallback);
                break;

            case R.id.ll_for_the_project:
                loadProject(projectCallback);
                break;

            case R.id.ll_settlement_currency:
                loadCurrencies(currencyCallback);
                break;

            case R.id.ll_remark:
                showEditActivity(R.string.lable_remark,
                        R.string.hint_please_input_remark_, getTrimedText(remarkText), 27);
                break;

            case R.id.ll_final_beneficiary:
                // The beneficiary dialog returns its text under request code 28; the value 10 is
                // passed through as given.
                InputDialogUtils.show(this, R.string.lable_final_beneficiary,
                        R.string.hint_please_input_final_beneficiary, getTrimedText(beneficiaryText),
                        null, 10, 28);
                break;

            case R.id.ll_bank_account:
                showPickerA(R.string.lable_bank_account,
                        R.string.hint_please_input_bank_account, getTrimedText(bankAccountText),
                        null, 30);
                break;

            case R.id.ll_card_no:
                openActivityForResult(BankCardListActivity.class, 29);
                break;

            default:
                break;
        }
    }
    /**
     * msg.obj is expected to be a CharSequence holding the chosen method's display name.
     */
    private Handler.Callback approvalMethodCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            approvalMethodText.setText((CharSequence) msg.obj);
            return false;
        }
    };

    private HttpRequest.ResultCallback<PostDepartment> departmentCallback = new HttpRequest.ResultCallback<PostDepartment>() {

        @Override
        public void onSuccess2(PostDepartment department) {
            accountingDepartmentText.setText(department.getName());
            // A new department clears the chosen project and its text, so a project picked under
            // the previous department is not kept.
            setProject((DepartmentProject) null);
            projectText.setText(null);
        }

        @Override
        public void onError2(int code, String msg) {
        }
    };

    private HttpRequest.ResultCallback<StaticData.PaymentTypeBean> paymentTypeCallback = new HttpRequest.ResultCallback<StaticData.PaymentTypeBean>() {

        @Override
        public void onSuccess2(StaticData.PaymentTypeBean paymentType) {
            paymentMethodText.setText(paymentType.getName());
        }

        @Override
        public void onError2(int code, String msg) {
        }
    };

    private HttpRequest.ResultCallback<DepartmentProject> projectCallback = new HttpRequest.ResultCallback<DepartmentProject>() {

        @Override
        public void onSuccess2(DepartmentProject department) {
            projectText.setText(department.getProjectName());
        }

        @Override
        public void onError2(int code, String msg) {

        }
    };
    private Handler.Callback currencyCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            settlementCurrencyText.setText((CharSequence) msg.obj);
            return false;
        }
    };

    /**
     * Builds the swipe menu for both linked lists: one delete item per row, whose press reaches
     * the list's OnMenuItemClickListener.
     */
    @Override
    public void create(SwipeMenu sm) {
        Resources res = getResources();
        SwipeMenuItem deleteItem = new SwipeMenuItem(currentActivity);
        deleteItem.setBackground(ColorResources.DELETE_ITEM_BACKGROUND);
        deleteItem.setWidth(res.getDimensionPixelSize(R.dimen.delete_item_width));
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);
        sm.addMenuItem(deleteItem);
    }

    /**
     * Built lazily on first use and then reused. The 0.5 delay is a fraction of the child
     * animation's duration, so the children slide in staggered, one after another.
     */
    public LayoutAnimationController getPayeeLayoutAnimation() {
        if (payeeLayoutAnimation != null) {
            return payeeLayoutAnimation;
        }
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
        payeeLayoutAnimation = new LayoutAnimationController(anim);
        payeeLayoutAnimation.setDelay(0.5f);
        payeeLayoutAnimation.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return payeeLayoutAnimation;
    }

    @Override
    public boolean isInputValid() {
        String peymentTypeText = getTrimedText(paymentMethodText);
        String creditCarType = getString(R.string.lable_cash_payment);
        int approvalType = getApprovalMethod();
        return (!(TextUtils.isEmpty(getTrimedText(approvalMethodText))))
                && !(TextUtils.isEmpty(getTrimedText(accountingDepartmentText)))
                && !(approvalType == ApprovalTypeController.ApprovalType.PROJECT.getValue() && TextUtils
                .isEmpty(getTrimedText(projectText)))
                && !(TextUtils.isEmpty(peymentTypeText))
                && !(TextUtils.isEmpty(getTrimedText(settlementCurrencyText)))
                && !(TextUtils.isEmpty(getTrimedText(remarkText)))
                && !(TextUtils.isEmpty(getTrimedText(beneficiaryText)))
                && (peymentTypeText.toUpperCase().trim()
                .equals(creditCarType.toUpperCase().trim())
                || !TextUtils.isEmpty(getTrimedText(cardNoText)));
    }

    @Override
    public void showValidationError() {
        super.showValidationError();
        int approvalMethod = getApprovalMethod();
        if (TextUtils.isEmpty(getTrimedText(approvalMethodText))) {
            showToast(R.string.toast_please_choose_approval_method);
        } else if (TextUtils.isEmpty(getTrimedText(accountingDepartmentText))) {
            showToast(R.string.toast_please_choose_accounting_department);
        } else if (approvalMethod == ApprovalTypeController.ApprovalType.PROJECT.getValue()
                && TextUtils.isEmpty(getTrimedText(projectText))) {
            showToast(R.string.toast_please_choose_for_the_project);
        } else if (TextUtils.isEmpty(getTrimedText(paymentMethodText))) {
            showToast(R.string.toast_please_choose_payment_method);
        } else if (TextUtils.isEmpty(getTrimedText(settlementCurrencyText))) {
            showToast(R.string.toast_please_choose_settlement_currency);
        } else if (TextUtils.isEmpty(getTrimedText(remarkText))) {
            showToast(R.string.toast_please_input_remark);
        } else if (TextUtils.isEmpty(getTrimedText(beneficiaryText))) {
            showToast(R.string.toast_please_input_final_beneficiary);
        } else if (TextUtils.isEmpty(getTrimedText(cardNoText))) {
            showToast(R.string.lable_select_card);// 选择银行卡
        }
        return;
    }

    public void setAssociatedBillType(BillCateController.BillCateType type) {
        this.billType2 = type;
    }

    public String getAssociatedBillId() {
        return associatedBillId;
    }

    /**
     * Besides storing the id, this shows or hides the associated list: a null or empty id hides
     * it.
     */
    public void setAssociatedBillId(String associatedBillId) {
        this.associatedBillId = associatedBillId;
        if (!TextUtils.isEmpty(associatedBillId)) {
            associatedTravelList.setVisibility(View.VISIBLE);
        } else {
            associatedTravelList.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing the adapter first keeps at most one associated bill. The toggle and its section are
     * then set to match whether a bill is present, and passing null turns both off.
     */
    public void setAssociatedBill(RelationBaseApplicationBill bill) {
        associatedBillAdapter.clear();
        if (bill != null) {
            associatedBillAdapter.add(bill);
            setAssociatedBillId(bill.getId());
        } else {
            setAssociatedBillId(null);
        }
        if (associatedBillAdapter.getCount() == 0) {
            associatedTravelList.setVisibility(View.GONE);
            associatedTravelToggle.setToggle(false);
            toggleChangeListener.a(associatedTravelToggle, false);
        } else {
            associatedTravelList.setVisibility(View.VISIBLE);
            associatedTravelToggle.setToggle(true);
            toggleChangeListener.a(associatedTravelToggle, true);
        }
    }

    /**
     * The id map is added to but not cleared here, so a caller replacing the whole selection
     * clears cashAdvanceBills first, as onActivityResult does. A null or empty collection empties
     * the list and turns the toggle off.
     */
    public void setCashAdvanceBills(Collection<ClaimCashAdvanceBill> bills) {
        cashBillAdapter.clear();
        if (bills != null) {
            cashBillAdapter.addAll(bills);
            Iterator<ClaimCashAdvanceBill> itr = bills.iterator();
            while (itr.hasNext()) {
                ClaimCashAdvanceBill bill = itr.next();
                cashAdvanceBills.put(bill.getId(), bill);
            }
        }
        if (cashBillAdapter.getCount() == 0) {
            cashAdvanceList.setVisibility(View.GONE);
            cashAdvanceToggle.setToggle(false);
            toggleChangeListener.a(cashAdvanceToggle, false);
        } else {
            cashAdvanceList.setVisibility(View.VISIBLE);
            cashAdvanceToggle.setToggle(true);
            toggleChangeListener.a(cashAdvanceToggle, true);
        }
    }

    public String getRemark() {
        return getTrimedText(remarkText);
    }

    public BaseClaimBill createBaseClaimBill() {
        // Write-offs are collected only when the cash-advance toggle's c() returns true. They are
        // attached to daily and travel claims only, never to a cash-advance bill.
        List<WriteOffCashAdvanceBill> writeOffCashAdvanceBills = new ArrayList<WriteOffCashAdvanceBill>();
        if (cashAdvanceToggle != null && cashAdvanceToggle.c()) {
            for (ClaimCashAdvanceBill cashAdvanceBill : cashAdvanceBills.values()) {
                writeOffCashAdvanceBills.add(new WriteOffCashAdvanceBill(cashAdvanceBill.getId()));
            }
        }
        BaseClaimBill baseClaimBill = null;
        if (BaseClaimBillCreateActivity.this instanceof CashAdvanceBillCreateActivity) {
            baseClaimBill = new CashAdvanceBill();
            CashAdvanceBill cashAdvanceBill = (CashAdvanceBill) baseClaimBill;
            // For a cash-advance bill, billType2 decides which link field receives
            // associatedBillId, and the other field is set to null. If billType2 is neither type,
            // neither field is set.
            if (billType2 == BillCateController.BillCateType.DAILY_EXPENSES_APPLICATION) {
                if (associatedTravelToggle != null && associatedTravelToggle.c()) {
                    cashAdvanceBill.setDailyExpenseBillId(associatedBillId);
                }
                cashAdvanceBill.setBusinessTripBillId(null);
            } else if (billType2 == BillCateController.BillCateType.TRAVEL_APPLICATION) {
                if (associatedTravelToggle != null && associatedTravelToggle.c()) {
                    cashAdvanceBill.setBusinessTripBillId(associatedBillId);
                }
                cashAdvanceBill.setDailyExpenseBillId(null);
            }
        } else if (this instanceof DailyExpensesClaimBillCreateActivity) {
            baseClaimBill = new DailyExpenseClaimBill();
            DailyExpenseClaimBill dailyExpenseClaimBill = (DailyExpenseClaimBill) baseClaimBill;
            if (associatedTravelToggle != null && associatedTravelToggle.c()) {
                dailyExpenseClaimBill.setDailyExpenseBillId(associatedBillId);
            }
            dailyExpenseClaimBill.setCashAdvanceBills(writeOffCashAdvanceBills);
        } else if (this instanceof TravelExpensesClaimBillCreateActivity) {
            baseClaimBill = new TravelExpenseClaimBill();
            TravelExpenseClaimBill travelExpenseClaimBill = (TravelExpenseClaimBill) baseClaimBill;
            if (associatedTravelToggle != null && associatedTravelToggle.c()) {
                travelExpenseClaimBill.setBusinessTripBillId(associatedBillId);
            }
            travelExpenseClaimBill.setCashAdvanceBills(writeOffCashAdvanceBills);
        }

        // Left null when the activity is none of the three subclasses; in that case no common
        // fields are set and null is returned.
        if (baseClaimBill != null) {
            int approvalType = getApprovalMethod();
            PostDepartment accountingDepartment = getAccountingDepartment();
            DepartmentProject project = getProject();
            StaticData.PaymentTypeBean paymentType = getPaymentType();
            int currencyType = getCurrencyType();

            baseClaimBill.setBillApprovalStatus(getSaveType().getCode());
            baseClaimBill.setApprovalType(approvalType);
            // getAccountingDepartment() and getPaymentType() are used without a null check, so
            // this expects both to have been chosen, which isInputValid checks through their
            // texts.
            baseClaimBill.setTallyDepartName(accountingDepartment.getAllPath());
            baseClaimBill.setTallyDepartId(accountingDepartment.getId());
            if (project != null) {
                baseClaimBill.setTallyProjectName(project.getProjectName());
                baseClaimBill.setTallyProjectId(project.getId());
            }
            baseClaimBill.setPayType(paymentType.getEncode());
            baseClaimBill.setCurrencySettleType(currencyType);
            baseClaimBill.setRemark(getRemark());
            baseClaimBill.setReceiver(getTrimedText(beneficiaryText));
            baseClaimBill.setBankNo(getTrimedText(cardNoText));
            baseClaimBill.setBankName(getTrimedText(bankAccountText));
            String userids = AppUtils2.listToString(openApprovalUserIds);
            // The "chat" prefixes are removed from the joined ids. An empty or null id list
            // becomes null, not an empty string.
            baseClaimBill.setApplyUserIds(TextUtils.isEmpty(userids) ? null : userids.replaceAll("chat", ""));
            logDebug((Object) ("baseclaim bill userids==" + baseClaimBill.getApplyUserIds()));

        }

        return baseClaimBill;
    }

    public void setApprovalMethod(String approvalMethodName) {
        approvalMethodText.setText(approvalMethodName);
    }

    public void setAccountingDepartment(String accountingDepartmentName) {
        accountingDepartmentText.setText(accountingDepartmentName);
    }

    public void setProject(String projectName) {
        projectText.setText(projectName);
    }

    public void setPaymentMethod(String paymentMethodName) {
        paymentMethodText.setText(paymentMethodName);
    }

    public void setBillCategory(int stringId) {
        billCategoryText.setText(stringId);
    }

    public void setSettlementCurrency(String currencyName) {
        settlementCurrencyText.setText(currencyName);
    }

    public void setRemark(String remark) {
        remarkText.setText(remark);
    }

    /**
     * Also records the value as the override, which stops the async user reload in initData from
     * replacing the beneficiary and bank fields.
     */
    public void setBeneficiary(String beneficiary) {
        beneficiaryText.setText(beneficiary);
        beneficiaryOverride = beneficiary;
    }

    /**
     * The suffix label shows the last four characters when the number is longer than three; for
     * example, "6222001234" gives "1234". A shorter, empty or null value is passed through
     * unchanged.
     */
    public void setCardNo(String cardNo) {
        cardNoText.setText(cardNo);
        cardEndNoText.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(cardNo) && cardNo.length() > 3) {
            cardEndNoText.setText(currentActivity.getResources().getString(
                    R.string.lable_card_endno, cardNo.substring(cardNo.length() - 4)));
        } else {
            cardEndNoText.setText(currentActivity.getResources().getString(
                    R.string.lable_card_endno, cardNo));
        }
    }

    /**
     * The same bank name goes into both the bank-account row and the card's bank-name label.
     */
    public void setBankAccount(String bankAccount) {
        bankAccountText.setText(bankAccount);
        cardBankNameText.setText(bankAccount);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only ACTION_DOWN is handled. While the grid is in delete mode, it leaves that mode,
        // redraws, and consumes the touch so no grid item reacts to it.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (openApprovalAdapter.deleteMode) {
            openApprovalAdapter.deleteMode = false;
            openApprovalAdapter.notifyDataSetChanged();
            return true;
        }
        return false;

    }

    /**
     * Appends to the existing list and does not replace it, then binds a new adapter over that
     * list. A null or empty input only rebuilds the grid.
     */
    private void refreshOpenApprovalGrid(List<String> userids) {
        if (openApprovalUserIds == null) {
            openApprovalUserIds = new ArrayList<String>();
        }
        if (userids != null && userids.size() > 0) {
            openApprovalUserIds.addAll(userids);
        }
        openApprovalAdapter = new ChooseUserGridAdapter(this, R.layout.item_choose_user_grid,
                openApprovalUserIds, 6,
                1000, 4097);
        openApprovalGrid.setAdapter(openApprovalAdapter);
    }

    @Override
    public void onSaveSuccess(String content) {
        super.onSaveSuccess(content);
        // The ids are stored with their "chat" prefixes still on, which matches the form
        // loadOpenApprovalUsers restores without adding a prefix.
        String userids = AppUtils2.listToString(openApprovalUserIds);
        draftCache.save(draftCacheKey, userids);
        logDebug((Object) (draftCacheKey + "===" + userids));
    }

    public List<String> getOpenApprovalUserIds() {
        return openApprovalUserIds;
    }

    /**
     * Runs only when getUnreadCount() equals 1; otherwise the open-approval layout's visibility is
     * left unchanged. The list is cleared first, so a reload replaces the ids instead of adding to
     * them.
     */
    public void loadOpenApprovalUsers(String userids, boolean isDefalt) {
        if (YodooApplication.getInstance().getUnreadCount() == 1) {
            openApprovalLayout.setVisibility(View.VISIBLE);
            if (openApprovalUserIds != null) {
                openApprovalUserIds.clear();
            }
            if (isDefalt) {
                if (!TextUtils.isEmpty(userids)) {
                    // Comma-separated ids get the "chat" prefix used by the grid; for example,
                    // "12,34" becomes "chat12" and "chat34".
                    String[] user = userids.split(",");
                    for (int i = 0; i < user.length; i++) {
                        user[i] = "chat" + user[i];
                    }
                    refreshOpenApprovalGrid(Arrays.asList(user));
                } else {
                    refreshOpenApprovalGrid((List<String>) null);
                }
            } else {
                // Restores the draft saved by onSaveSuccess for this bill kind and user.
                refreshOpenApprovalGrid(draftCache.getList(draftCacheKey));
            }

        }
    }

}
