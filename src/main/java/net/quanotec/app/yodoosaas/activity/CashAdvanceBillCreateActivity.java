/*
 * Creates or edits a cash-advance bill on top of the shared claim-bill form in the base class. The
 * user adds currency and amount rows through a picker dialog and removes them by swiping. The bill
 * can be linked to a travel or daily-expense application chosen in ChooseApplicationBillActivity
 * under request code 34. Saving builds the bill from the base form plus the advance rows, then
 * saves it as new or updates it depending on whether a bill UUID exists. Loaded bill details
 * arrive in onSuccess2 and fillDetail writes them back into the form, keeping advanceAdapter and
 * cashAdvances in step on every add, remove and clear.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.yodoo.crec.android.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.CashAdvanceAdapter;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.ApprovalTypeController;
import net.quanotec.app.yodoosaas.controller.BillCateController;
import net.quanotec.app.yodoosaas.controller.CurrencyController2;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.AdvanceInfo;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.CashAdvance;
import net.quanotec.app.yodoosaas.entity.CashAdvanceBill;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.entity.RelationApplicationBill;
import net.quanotec.app.yodoosaas.entity.RelationBaseApplicationBill;
import net.quanotec.app.yodoosaas.entity.SaveCashAdvanceBillDetail;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.ItemPickerDialog;

/**
 * 申请资金账单
 */
public class CashAdvanceBillCreateActivity extends BaseClaimBillCreateActivity implements
        SwipeMenuListView.OnMenuItemClickListener, ItemPickerDialog.ItemSelectListener {

    @ViewInject(id = R.id.lv_advance_info)
    private SwipeMenuListView advanceListView;

    private CashAdvanceAdapter advanceAdapter;
    private ItemPickerDialog addAdvanceDialog;
    /**
     * Mirrors the adapter's rows and becomes the bill's advance list on save; isInputValid needs
     * at least one entry.
     */
    private List<AdvanceInfo> cashAdvances=new ArrayList<>();
    /**
     * Filled from the loaded detail and passed back to the chooser as "existsApplicationBill".
     */
    private RelationApplicationBill associatedBill; //可选业务单


    @Override
    public void onSuccess2(Object data) {
        // The cast expects a SaveCashAdvanceBillDetail; any other type throws ClassCastException.
        SaveCashAdvanceBillDetail detailEntry = (SaveCashAdvanceBillDetail) data;
        fillDetail(detailEntry);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_advance_bill);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        advanceAdapter = new CashAdvanceAdapter(this);
        addAdvanceDialog = new ItemPickerDialog(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        super.setTitle(R.string.title_cash_advance);
        advanceListView.setAdapter(advanceAdapter);
        // Hidden until the first advance row exists.
        advanceListView.setVisibility(View.GONE);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        advanceListView.setOnMenuItemClickListener(this);
        addAdvanceDialog.setItemSelectListener(this);
        // The activity itself supplies the swipe menu for each row.
        advanceListView.setMenuCreator(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without an Intent are ignored.
        if (resultCode != RESULT_OK || data == null) return;
        // 34 matches the request code used when the chooser is opened in onClick.
        if (requestCode == 34) { //选择关联的业务单
            RelationApplicationBill relationBill = (RelationApplicationBill) data.getSerializableExtra("applicationBill");
            // A result without an "applicationBill" extra clears the existing link.
            if (relationBill == null) {
                setAssociatedBill((RelationBaseApplicationBill)null);
            } else {
                // Builds the base-class form of the link from the chosen bill plus the name, icon
                // and category that BillCateController holds for its type.
                int billType = relationBill.getType();
                BillCateController billCateController = BillCateController.getInstance(this);
                BillCate billCate = billCateController.getBillCate(billType);
                RelationBaseApplicationBill baseBill = new RelationBaseApplicationBill();
                baseBill.setUpdatedOn(relationBill.getUpdateOn());
                baseBill.setTypeName(billCate.getName());
                baseBill.setRemark(relationBill.getRemark());
                baseBill.setId(relationBill.getUuid());
                baseBill.setType(billCate.getCate());
                baseBill.setCreatedBy(relationBill.getCreateBy());
                baseBill.setIcon(billCate.getIcon());
                setAssociatedBill(baseBill);

                List<BillCate> applyToTypes = billCateController.getBillCates(billType);
                // Any type other than the travel application is treated as a daily-expense
                // application.
                setAssociatedBillType(billType == BillCateController.BillCateType.TRAVEL_APPLICATION.getType() ? BillCateController.BillCateType.TRAVEL_APPLICATION : BillCateController.BillCateType.DAILY_EXPENSES_APPLICATION);
            }
        }
    }

    @Override
    public void onSaveTypeSelected(SaveType saveType) {
        super.onSaveTypeSelected(saveType);
        // Only SAVE_SUBMIT is gated; when the unread count is 1 and there are no open approval
        // users, a toast is shown and no loading dialog or request starts.
        if (saveType == SaveType.SAVE_SUBMIT &&
            YodooApplication.getInstance().getUnreadCount() ==1 && // 是否有自定义审批人
        (getOpenApprovalUserIds() == null || getOpenApprovalUserIds().size() == 0)) {

            showToast(R.string.toast_check_approval_person);
            return;
        }
        showLoadingDialog(this).show();


        CashAdvanceBill cashAdvanceBill = (CashAdvanceBill) createBaseClaimBill();
        cashAdvanceBill.setCashAdvances(cashAdvances);
        BillApi billApi = BillApi.getInstance(this);
        // An empty bill UUID means a new bill, so saveBill is used; otherwise the approval status
        // is set from saveType's code and only then is the existing bill updated.
        if (TextUtils.isEmpty(getBillUuid())) {
            billApi.saveBill(cashAdvanceBill, getCallback());
        } else {
            cashAdvanceBill.setBillApprovalStatus(saveType.getCode());
            billApi.updateBill(getBillType(), getBillUuid(), cashAdvanceBill, getCallback());
        }
    }



    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_add_advance_info:
                addAdvanceDialog.show();
                break;
            case R.id.ll_add_associated_travel:
                Bundle bundle = new Bundle();
                bundle.putSerializable("existsApplicationBill", associatedBill);
                bundle.putString("selectedApplicationBill", getAssociatedBillId());
                openActivityForResult(ChooseApplicationBillActivity.class, bundle, 34);
            default:
                break;
        }
    }

    @Override
    public boolean isInputValid() {
        // Both the base form and at least one advance row must be valid.
        return super.isInputValid() && cashAdvances.size() > 0;
    }

    @Override
    public void showValidationError() {
        // Checks run in the same order as isInputValid, so base form errors are reported before a
        // missing advance row.
        if (!super.isInputValid()) {
            super.showValidationError();
            return;
        }
        if (cashAdvances.size() == 0) {
            showToast(R.string.toast_please_add_advance_info);
            return;
        }
    }



    @Override
    public void addAdvance(Currency currency, double amount) {
        // Only an exact zero is rejected here with a toast.
        if (amount == 0) {
            showToast(R.string.toast_amount_min_0);
            return;
        }

        advanceListView.setVisibility(View.VISIBLE);

        AdvanceInfo advanceInfo = new AdvanceInfo();
        // Formatting with amountFormat and parsing back keeps the amount at the precision
        // amountFormat prints; if parsing fails, amounts stays 0.
        String amountStr = DateFormats.amountFormat.format(amount);
        double amounts = 0;
        try {
            DecimalFormat format = new DecimalFormat();
            amounts = format.parse(amountStr).doubleValue();
        } catch (ParseException e) {
            logError("double类型转换失败：" + amountStr + e);
        }
        // An amount that is 0 after rounding or a failed parse is dropped without a toast.
        if(amounts==0) return;

        advanceInfo.setAmount(amounts);
        advanceInfo.setCurrency(currency.getCode());
        advanceInfo.setCurrencyId(currency.getId());

        // The row goes into both the adapter and cashAdvances so the display and the saved list
        // stay equal.
        advanceAdapter.add(advanceInfo);
        cashAdvances.add(advanceInfo);
    }
    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Removes the swiped row from both lists, then hides the list view when no rows are left.
        AdvanceInfo item = advanceAdapter.getItem(position);
        advanceAdapter.remove(item);

        cashAdvances.remove(item);
        if (advanceAdapter.getCount() == 0) {
            advanceListView.setVisibility(View.GONE);
        } else {
            advanceListView.setVisibility(View.VISIBLE);
        }

        return false;
    }



    /**
     * 填充单据详情数据到页面
     *
     * @param detailEntry
     */
    public void fillDetail(SaveCashAdvanceBillDetail detailEntry) {
        // The base class fills the shared fields first; the lines below set the fields specific to
        // this bill.
        super.onSuccess2(detailEntry);
        // 审批方式
        int approvalType = detailEntry.getApprovalType();
        // Stores the approval type code and then its display name from ApprovalTypeController.
        super.setApprovalMethod(approvalType);
        super.setApprovalMethod(ApprovalTypeController.getInstance(currentActivity).getName(approvalType));

        // 入账部门
        String tallyDepartName = detailEntry.getTallyDepartName();
        super.setAccountingDepartment(detailEntry.getTallyDepartId(), tallyDepartName);
        super.setAccountingDepartment(tallyDepartName); // 入账部门
        // 入账项目
        String tallyProjectName = detailEntry.getTallyProjectName();
        super.setProjectById(detailEntry.getTallyProjectId(), tallyProjectName);
        super.setProject(tallyProjectName);
        // 付款方式(加载付款方式名称）
        super.setPaymentMethod(null);
        super.loadPaymentType(detailEntry.getPayType(), new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess2(Object data) {
                onPaymentTypeLoaded((StaticData.PaymentTypeBean)data);
            }

            @Override
            public void onError2(int errcode, String errmsg) {
            }

            public void onPaymentTypeLoaded(StaticData.PaymentTypeBean paymentTypeBean) {
                setPaymentMethod(paymentTypeBean.getName());
            }
        });
        // 结算币种
        int currencySettleType = detailEntry.getCurrencySettleType();
        // Stores the currency code, then shows the name CurrencyController2 gives for it.
        super.setCurrencyType(currencySettleType);
        String currencyName = CurrencyController2.getInstance(currentActivity).getName(currencySettleType);
        super.setSettlementCurrency(currencyName);

        // 事由
        super.setRemark(detailEntry.getRemark());
        // 收款信息
        super.setBeneficiary(detailEntry.getReceiver()); // 收款人
        super.setCardNo(detailEntry.getBankNo());// 卡号
        super.setBankAccount(detailEntry.getBankName());// 银行

        // Expanded so that the loaded payee, card and bank fields are visible.
        super.setPayeeInfoExpanded(true);

        // 预借列表
        List<CashAdvance> entries = detailEntry.getCashAdvances();
        // Both lists are cleared before refilling so that reloading does not duplicate rows; null
        // entries leave them empty. CashAdvance rows can go into List<AdvanceInfo> because
        // CashAdvance is an AdvanceInfo type.
        advanceAdapter.clear();
        cashAdvances.clear();
        if(entries!=null){
            advanceAdapter.addAll(entries);
            cashAdvances.addAll(entries);
        }

        if (advanceAdapter.getCount() == 0) {
            advanceListView.setVisibility(View.GONE);
        } else {
            advanceListView.setVisibility(View.VISIBLE);
        }

        //关联业务单
        RelationBaseApplicationBill applyBill =  detailEntry.getDailyExpenseBill();
        int billType = BillCateController.BillCateType.DAILY_EXPENSES_APPLICATION.getType();
        // The daily-expense link is used first; only when it is null does the code fall back to
        // the business-trip bill with the travel type.
        if (applyBill == null) {
            applyBill = detailEntry.getBusinessTripBill();
            billType = BillCateController.BillCateType.TRAVEL_APPLICATION.getType();
        }
        // With neither link present, associatedBill keeps its previous value and setAssociatedBill
        // receives null.
        if (applyBill != null) {
            BillCate billCate = BillCateController.getInstance(this).getBillCate(billType);
            applyBill.setTypeName(billCate.getName());
            applyBill.setIcon(billCate.getIcon());
            applyBill.setType(billCate.getCate());
            applyBill.setCreatedBy(applyBill.getCreatedBy());

            // Rebuilds associatedBill from the loaded link so that reopening the chooser shows the
            // current selection.
            associatedBill = new RelationApplicationBill();
            associatedBill.setUuid(applyBill.getId());
            associatedBill.setRemark(applyBill.getRemark());
            associatedBill.setType(billType);
            associatedBill.setTypeName(applyBill.getTypeName());
            associatedBill.setUpdateOn(applyBill.getUpdatedOn());
        }
        setAssociatedBill(applyBill);

        //公开申请
        loadOpenApprovalUsers(detailEntry.getApplyUserIds(), true);
    }
}
