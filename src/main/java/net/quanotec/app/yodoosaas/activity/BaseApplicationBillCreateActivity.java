/*
 * Shared form screen for travel and daily-expense application bills. It binds the payment,
 * department, project, currency, beneficiary, bank card, remark and approver fields, fills
 * defaults from the current user and the stored bank card, and turns the form back into a
 * TravelApplicationBill or DailyExpensesApplicationBill. Row taps in onClick either start a parent
 * loader, whose callback writes the chosen name into a TextView, or open an input screen whose
 * answer returns through onActivityResult under request codes 27 to 30 and 4097. The selected
 * objects themselves live in BaseBillCreateActivity, so buildBill reads objects from the parent
 * getters but free text from the views. The approver id list is shared by showApprovers,
 * loadApprivers, buildBill and onSaveSuccess; onSaveSuccess writes it to preferences under a
 * per-type, per-user key that loadApprivers can read back.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.ChooseUserGridAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.CurrencyController2;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.BankCardInfo;
import net.quanotec.app.yodoosaas.entity.BaseApplicationBill;
import net.quanotec.app.yodoosaas.entity.DailyExpensesApplicationBill;
import net.quanotec.app.yodoosaas.entity.DepartmentProject;
import net.quanotec.app.yodoosaas.entity.PostDepartment;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.entity.TravelApplicationBill;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.util.InputDialogUtils;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;
import net.quanotec.app.yodoosaas.view.ExpandGridView;

/*申请单（出差申请单和日常费用申请单）的基Activity*/
public class BaseApplicationBillCreateActivity<T> extends BaseBillCreateActivity<T> implements View.OnClickListener {
    /**
     * Login user's id, used only to build draftKey.
     */
    private int userId;
    /**
     * Preference key for the last saved approvers, e.g. user 7 on a travel bill gives
     * "travel_apply_7"; it stays null for any other subclass.
     */
    private String draftKey;
    private PreferenceHelper draftCache;
    private TextView approvalMethodView;//审批方式
    private TextView accountingDepartmentView;//记账部门
    private TextView projectView;//为哪个项目
    private TextView paymentMethodView;//支付方式
    private TextView settlementCurrencyView;//结算币别
    private TextView beneficiaryView;//最终受益人
    /**
     * Holds the full card number; cardEndNoView shows only its tail.
     */
    private TextView cardNoView;
    private TextView bankAccountView;//银行账户
    private TextView bankNameView;//银行名称
    private TextView remarkView;//事由
    private TextView cardEndNoView;//银行卡的结尾后四位号码
    private LinearLayout approvalLayout;//审批人整个的布局
    private ExpandGridView approverGrid;
    private ChooseUserGridAdapter approverAdapter;
    /**
     * Ids of the chosen approvers, created lazily by showApprovers; entries loaded from the server
     * carry a "chat" prefix that buildBill strips.
     */
    private List<String> approverUserIds;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        approvalMethodView = (TextView) findViewById(R.id.tv_approval_method);
        accountingDepartmentView = (TextView) findViewById(R.id.tv_accounting_department);
        projectView = (TextView) findViewById(R.id.tv_for_project);
        paymentMethodView = (TextView) findViewById(R.id.tv_payment_method);
        settlementCurrencyView = (TextView) findViewById(R.id.tv_settlement_currency);
        beneficiaryView = (TextView) findViewById(R.id.tv_final_beneficiary);
        cardNoView = (TextView) findViewById(R.id.tv_card_no);
        bankAccountView = (TextView) findViewById(R.id.tv_bank_account);
        bankNameView = (TextView) findViewById(R.id.tv_card_bankname);
        cardEndNoView = (TextView) findViewById(R.id.tv_card_end_no);
        remarkView = (TextView) findViewById(R.id.tv_remark);
        approvalLayout = (LinearLayout) findViewById(R.id.lay_include_open_approval);
        approverGrid = (ExpandGridView) findViewById(R.id.gridview_open_approval_person);
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Currency type
        int currencyType = CurrencyController2.CurrencyType.LOCAL_CURRENCY.getValue();
        setCurrencyType(currencyType);
        // Currency
        setSettlementCurrencyText(CurrencyController2.getInstance(this).getCurrencyName(currencyType));
        // Beneficiary
        User user = UserDao2.getInstance(this).getCurrentUser();
        beneficiaryView.setText(user.getNickname());
        // Bank account & no
        BankCardInfo bankInfo = YodooApplication.getInstance().getBankCard();
        // Without a stored card, the card and bank fields stay blank until the user picks one
        // through request code 29.
        if (bankInfo != null) {
            setBankAccountText(bankInfo.getBankName());
            setCardNo(bankInfo.getBankNo());
        }

        draftCache = PreferenceHelper.getInstance(this);
        userId = YodooApplication.getInstance().getLoginUser().getId();
        // The key depends on the concrete subclass, so travel and daily bills keep separate
        // approver drafts.
        if (this instanceof TravelApplicationBillCreateActivity){
            draftKey = "travel_apply_" + userId;
        }else if (this instanceof DailyExpensesApplicationBillCreateActivity){
            draftKey = "daily_apply_" + userId;
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or data-less results are ignored, leaving the fields as they were.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                // Beneficiary typed in the input dialog that onClick opens.
                case 28:
                    beneficiaryView.setText(getExtraString(data));
                    break;
                // The bank card list returns the card as JSON; both the number and the bank name
                // are taken from it.
                case 29:
                    String method =  getExtraString(data);
                    if (!TextUtils.isEmpty(method)){
                        BankCardInfo bankCard =  JsonUtils.fromJson(method, BankCardInfo.class);
                        setCardNo(bankCard.getBankNo());
                        setBankAccountText(bankCard.getBankName());
                    }
                    break;
                case 30:
                    bankAccountView.setText(getExtraString(data));
                    break;
                // Contact-picker result: the ids are appended to the current approvers rather than
                // replacing them.
                case 4097:
                    List<String> users = Arrays.asList(ContactPicker.getSelectedIds(data));
                    showApprovers(users);
                    break;
                case 27:
                    remarkView.setText(getExtraString(data));
                    break;

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each load* call except loadCurrencies returns early while its previous request is
            // pending, so repeated taps do nothing until the first answer arrives.
            case R.id.ll_approval_method:
                loadApprovalMethod(approvalMethodCallback);
                break;
            case R.id.ll_accounting_department:
                loadAccountingDepartment(accountingDepartmentCallback);
                break;
            // loadProject refuses with a toast until an accounting department has been chosen.
            case R.id.ll_for_the_project:
                loadProject(projectCallback);
                break;
            case R.id.ll_payment_method:
                loadPaymentType(paymentTypeCallback);
                break;
            case R.id.ll_settlement_currency:
                loadCurrencies(currencyCallback);
                break;
            case R.id.ll_final_beneficiary:
                // The entered text comes back through onActivityResult with request code 28.
                InputDialogUtils.showInputDialog(this, R.string.lable_final_beneficiary, R.string.hint_please_input_final_beneficiary,
                        getTrimedText(beneficiaryView), null, 20, 28);
                break;
            case R.id.ll_card_no:
                openActivityForResult(BankCardListActivity.class, 29);
                break;
            case R.id.ll_bank_account:
                showPickerA(R.string.lable_bank_account, R.string.hint_please_input_bank_account,
                        getTrimedText(bankAccountView), null, 30);
                break;
            case R.id.ll_remark:
                showEditActivity(R.string.lable_remark, R.string.hint_please_input_remark_,
                        getTrimedText(remarkView), 27);
                break;
            default:
                break;
        }
    }

    /**
     * Receives the method name in msg.obj; the numeric code has already been stored by the parent.
     */
    private Handler.Callback approvalMethodCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            approvalMethodView.setText((CharSequence) msg.obj);
            return false;
        }
    };

    /**
     * A new department invalidates the project, because projects are fetched per department id.
     * Both the stored project and its text are cleared, then subclasses are told through
     * onApproversChanged.
     */
    private HttpRequest.ResultCallback<PostDepartment> accountingDepartmentCallback = new HttpRequest.ResultCallback<PostDepartment>() {
        @Override
        public void onSuccess2(PostDepartment department) {
            accountingDepartmentView.setText(department.getOrgName());
            setProject(null);
            projectView.setText(null);
            onApproversChanged();
        }

        // Errors are ignored, and the field keeps its previous text.
        @Override
        public void onError2(int error, String msg) {
        }
    };

    private HttpRequest.ResultCallback<DepartmentProject> projectCallback = new HttpRequest.ResultCallback<DepartmentProject>() {
        @Override
        public void onSuccess2(DepartmentProject project) {
            projectView.setText(project.getProjectName());
        }

        @Override
        public void onError2(int error, String msg) {
        }
    };

    private HttpRequest.ResultCallback<StaticData.PaymentTypeBean> paymentTypeCallback = new HttpRequest.ResultCallback<StaticData.PaymentTypeBean>() {
        @Override
        public void onSuccess2(StaticData.PaymentTypeBean paymentTypeBean) {
            paymentMethodView.setText(paymentTypeBean.getName());
        }

        @Override
        public void onError2(int error, String msg) {
        }
    };

    /**
     * msg.obj holds the currency name parsed by loadCurrencies; the parent updates currencyType
     * only after this runs.
     */
    private Handler.Callback currencyCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            settlementCurrencyView.setText((CharSequence) msg.obj);
            return false;
        }
    };

    // ==============================
    // To be implemented in subclass
    // ==============================

    public void onApproversChanged() {
    }

    /**
     * Complete when the type, currency and beneficiary are filled and either the type equals the
     * cash label (compared case-insensitively after trimming) or both the card number and the bank
     * account are set, since && binds tighter than ||. Example: type "Cash" against a label "CASH"
     * needs no card, while any other type with an empty card number returns false.
     */
    public boolean isPaymentComplete() {
        String cash = getString(R.string.lable_cash_payment);
        String paymentType = getTrimedText(paymentMethodView);
        return !TextUtils.isEmpty(paymentType)
                && !TextUtils.isEmpty(getTrimedText(settlementCurrencyView))
                && !TextUtils.isEmpty(getTrimedText(beneficiaryView))
                && (paymentType.toUpperCase().trim().equals(cash.toUpperCase().trim())
                || !TextUtils.isEmpty(getTrimedText(cardNoView)) && !TextUtils.isEmpty(getTrimedText(bankAccountView)));
    }

    /**
     * Only department and remark are required here; payment fields are checked separately by
     * isPaymentComplete.
     */
    @Override
    public boolean isInputValid() {
        getApprovalMethod();
        return !TextUtils.isEmpty(getTrimedText(accountingDepartmentView))
                && !TextUtils.isEmpty(getTrimedText(remarkView));
    }

    /**
     * Reports the first empty field, in the same order that isPaymentComplete checks them; the
     * cash case is not considered here.
     */
    public void showPaymentError() {
        if (TextUtils.isEmpty(getTrimedText(paymentMethodView))) {
            showToast(R.string.toast_please_choose_payment_method);
        } else if (TextUtils.isEmpty(getTrimedText(settlementCurrencyView))) {
            showToast(R.string.toast_please_choose_settlement_currency);
        } else if (TextUtils.isEmpty(getTrimedText(beneficiaryView))) {
            showToast(R.string.toast_please_input_final_beneficiary);
        } else if (TextUtils.isEmpty(getTrimedText(cardNoView))) {
            showToast(R.string.lable_select_card);
        } else if (TextUtils.isEmpty(getTrimedText(bankAccountView))) {
            showToast(R.string.toast_please_input_Bank_account);
        }
    }
    /**
     * The parent version is empty. At most one toast is shown, department first, matching
     * isInputValid.
     */
    @Override
    public void showValidationError() {
        super.showValidationError();
        getApprovalMethod();
        if (TextUtils.isEmpty(getTrimedText(accountingDepartmentView))) {
            showToast(R.string.toast_please_choose_accounting_department);
        } else if (TextUtils.isEmpty(getTrimedText(remarkView))) {
            showToast(R.string.toast_please_input_remark);
        }
    }

    // ======================
    // Translate into bill
    // ======================

    public boolean hasAccountingDepartment() {
        return !TextUtils.isEmpty(getTrimedText(accountingDepartmentView));
    }

    /**
     * Department-only subset of showValidationError.
     */
    public void showDepartmentError() {
        getApprovalMethod();
        if (TextUtils.isEmpty(getTrimedText(accountingDepartmentView))) {
            showToast(R.string.toast_please_choose_accounting_department);
        }
    }

    /**
     * The bill type follows the concrete subclass; any other subclass gets null and nothing is
     * filled.
     */
    public BaseApplicationBill buildBill() {
        BaseApplicationBill bill = null;
        if (this instanceof TravelApplicationBillCreateActivity) {
            bill = new TravelApplicationBill();
        } else if (this instanceof DailyExpensesApplicationBillCreateActivity) {
            bill = new DailyExpensesApplicationBill();
        }
        if (bill != null) {
            getApprovalMethod();
            // department is dereferenced without a null check, so an accounting department must be
            // selected before building.
            PostDepartment department = getAccountingDepartment(); // Accounting department
            DepartmentProject project = getProject();              // Project
            StaticData.PaymentTypeBean paymentType = getPaymentType();                      // Payment type
            int currency = getCurrencyType();  // Currency type
            // SaveType code: 0 for SAVE and 1 for SAVE_SUBMIT, as picked in the save menu.
            bill.setBillApprovalStatus(getSaveType().getCode());  // Bill status
            // The approval type is always 1, whatever approvalMethodCode holds.
            bill.setApprovalType(1);
            bill.setTallyDepartName(department.getOrgName());
            bill.setTallyDepartId(department.getId());
            // Project and payment type are optional; when they are missing, their bill fields are
            // left unset.
            if (project != null) {
                bill.setTallyProjectName(project.getProjectName());
                bill.setTallyProjectId(project.getId());
            }
            bill.setRemark(getTrimedText(remarkView));
            if (paymentType != null) {
                bill.setPayType(paymentType.getEncode());
            }

            bill.setCurrencySettleType(currency);
            bill.setReceiver(getTrimedText(beneficiaryView));
            // The full card number comes from the view behind the tail display, and the bank name
            // from bankAccountView.
            bill.setBankNo(getTrimedText(cardNoView));
            bill.setBankName(getTrimedText(bankAccountView));

            // Every "chat" substring is removed from the joined ids, so a server-loaded "chat12"
            // is sent as "12"; an empty list sends null.
            String userIds = AppUtils2.listToString(approverUserIds);
            bill.setApplyUserIds(!TextUtils.isEmpty(userIds) ? userIds.replaceAll("chat", "") : null);
            logDebug("baseApplication bill userids==" + bill.getApplyUserIds());
        }
        return bill;
    }

    // ===========================
    // Getters and setters
    // =============================
    public void setApprovalMethodText(String approvalText) {
        this.approvalMethodView.setText(approvalText);
    }

    public void setAccountingDepartmentText(String departmentText) {
        this.accountingDepartmentView.setText(departmentText);
    }

    public void setProjectText(String projectText) {
        this.projectView.setText(projectText);
    }

    public void setPaymentMethodText(String paymentMethodText) {
        this.paymentMethodView.setText(paymentMethodText);
    }

    public void setSettlementCurrencyText(String currencyText) {
        this.settlementCurrencyView.setText(currencyText);
    }

    public void setRemarkText(String remarkText) {
        this.remarkView.setText(remarkText);
    }

    public void setBeneficiaryText(String beneficiaryText) {
        this.beneficiaryView.setText(beneficiaryText);
    }
    /**
     * Shows the last four characters, e.g. "12345678" shows "5678" through lable_card_endno.
     * Values of three characters or fewer, or empty ones, are formatted whole, and the view's
     * visibility is left unchanged.
     */
    public void setCardNo(String cardno) {
        this.cardNoView.setText(cardno);
        //只显示银行卡号的后四位
        if (!TextUtils.isEmpty(cardno) && cardno.length() > 3){
            cardEndNoView.setText(currentActivity.getResources().getString(R.string.lable_card_endno, cardno.substring(cardno.length() - 4)));
            cardEndNoView.setVisibility(View.VISIBLE);
        }else{
            cardEndNoView.setText(currentActivity.getResources().getString(R.string.lable_card_endno, cardno));
        }
    }
    /**
     * The bank name feeds two views: the editable account row and the card display row.
     */
    public void setBankAccountText(String bankAccountText) {
        this.bankAccountView.setText(bankAccountText);
        this.bankNameView.setText(bankAccountText);
    }

    // ========================
    // Approvers
    // ========================

    private void showApprovers(List<String> users) {
       // Created on first use so that the cache path can append before any server load.
       if (approverUserIds == null) {
           approverUserIds = new ArrayList<>();
       }
        // Null or empty input still rebuilds the adapter, which redraws the grid from the current
        // list.
        if (users != null && users.size() > 0) {
            approverUserIds.addAll(users);
        }
        // 4097 matches the contact-picker request code handled in onActivityResult; the list
        // passed is approverUserIds itself.
        approverAdapter = new ChooseUserGridAdapter(this, R.layout.item_choose_user_grid,
                approverUserIds, 6, 1000, 4097);
        approverGrid.setAdapter(approverAdapter);
    }

    /**
     * Null until showApprovers has run.
     */
    public List<String> getApproverIds() {
        return approverUserIds;
    }

    @Override
    public void onSaveSuccess(String message) {
        // super shows the toast, sets RESULT_OK and finishes. The approver ids are then saved
        // under draftKey, so a later loadApprivers(..., false) restores them.
        super.onSaveSuccess(message);
        String accounts = AppUtils2.listToString(getApproverIds());
        draftCache.put(draftKey, accounts);
        logDebug(draftKey + "===" + accounts);
    }

    /**
     * Does nothing unless approval is switched on (getUnreadCount() == 1). Server data replaces
     * the current list; cached data is appended to it.
     */
    public void loadApprivers(String approves, boolean fromServer) {
        //如果权限开启才去获取这个审批人上次的结果
        if (YodooApplication.getInstance().getUnreadCount() == 1){
            approvalLayout.setVisibility(View.VISIBLE);
            // Server path: the list is cleared first so the server list replaces any picks, then
            // each id is prefixed with "chat", e.g. "12,34" becomes ["chat12","chat34"], the form
            // that buildBill later strips.
            if (fromServer) {
                if (approverUserIds != null) {
                    approverUserIds.clear();
                }
                if (!TextUtils.isEmpty(approves)){
                    String[] array = approves.split(",");
                    for (int index = 0; index < array.length; index++) {
                        array[index] = "chat" + array[index];
                    }
                    showApprovers(Arrays.asList(array));
                }else{
                    // An empty server answer still shows the grid, now empty.
                    showApprovers(null);
                }

            }else{
                // Cache path: ids saved by onSaveSuccess are appended without clearing the list.
                List<String> applyUsers = draftCache.getList(draftKey);
                showApprovers(applyUsers);
            }
        }
    }
}
