/*
 * Provides a create and edit form for an advance repayment bill that is tied to one cash advance
 * bill. That link is kept in cashAdvanceBillId together with the one-row list. It can be set from
 * a JSON list in the intent bundle, from the picker result (request 35), or from a loaded draft in
 * fillFromDetail, and it can be cleared by a swipe delete. Each of these paths keeps at most the
 * first bill and sets the id to null whenever the list ends up empty. Payment type, settlement
 * currency and remark come from pickers or an edit screen. onSaveTypeSelected packs these fields
 * into an AdvanceRepaymentBill and saves or updates it, depending on whether a bill uuid exists.
 * isInputValid and showValidationError check the same four fields in the same order.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.yodoo.crec.android.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuCreator;
import net.quanotec.app.base.swipemenulistview.SwipeMenuItem;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.adapter.CashBillAdapter;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.airline.ColorResources;
import net.quanotec.app.yodoosaas.controller.BillCateController;
import net.quanotec.app.yodoosaas.controller.CurrencyController2;
import net.quanotec.app.yodoosaas.entity.AdvanceRepaymentBill;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.ClaimCashAdvanceBill;
import net.quanotec.app.yodoosaas.entity.SaveAdvanceRepaymentBillDetail;
import net.quanotec.app.yodoosaas.entity.SaveCashAdvanceBillDetail;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class AdvanceRepaymentBillCreateActivity extends
        BaseBillCreateActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator {

    /**
     * Shows the linked cash advance bill; every path that fills it adds at most one entry.
     */
    @ViewInject(id = R.id.lv_advance_bill)
    private SwipeMenuListView billListView;

    @ViewInject(id = R.id.tv_payment_method)
    private TextView paymentMethodView;

    @ViewInject(id = R.id.tv_settlement_currency)
    private TextView settlementCurrencyView;

    @ViewInject(id = R.id.tv_remark)
    private TextView remarkView;

    private CashBillAdapter billAdapter;
    /**
     * Id of the linked cash advance bill, or null when none is linked; isInputValid rejects an
     * empty value.
     */
    private String cashAdvanceBillId;

    /**
     * Used when the user opens the payment method chooser; it only updates the displayed name.
     */
    private HttpRequest.ResultCallback<StaticData.PaymentTypeBean> paymentTypeCallback = new HttpRequest.ResultCallback() {

        @Override
        public void onSuccess2(Object data) {
            onPaymentTypeChosen((StaticData.PaymentTypeBean) data);
        }

        public void onPaymentTypeChosen(StaticData.PaymentTypeBean payment) {
            paymentMethodView.setText(payment.getName());
        }

        @Override
        public void onError2(int errorNo, String errorMsg) {

        }
    };

    @Override
    public void onSuccess2(Object data) {
        fillFromDetail((SaveAdvanceRepaymentBillDetail) data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_repayment_bill);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        billAdapter = new CashBillAdapter(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        setTitle(R.string.title_advance_repayment);
        setBackTitleRes(R.string.back);

        billListView.setAdapter(billAdapter);
        // Stays hidden until a cash advance bill is linked.
        billListView.setVisibility(View.GONE);

        // New bills start in local currency; setCurrencyType stores it so that the save reads it
        // back through getCurrencyType.
        int settlementCurrency = CurrencyController2.CurrencyType.LOCAL_CURRENCY.getValue();
        setCurrencyType(settlementCurrency);
        String currencyName = CurrencyController2.getInstance(this)
                .getCurrencyName(settlementCurrency);
        settlementCurrencyView.setText(currencyName);

        // 单据列表
        String cashAdvanceBillsJson = getIntentBundle().getString("cash_advance");
        // The caller may pass a JSON list of bills; setCashAdvanceBills keeps only the first one.
        if (!TextUtils.isEmpty(cashAdvanceBillsJson)) {
            Type type = new TypeToken<List<ClaimCashAdvanceBill>>() {
            }.getType();
            List<ClaimCashAdvanceBill> bills = (List<ClaimCashAdvanceBill>) JsonUtils.fromJson(
                    cashAdvanceBillsJson, type);
            setCashAdvanceBills(bills);
        }

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        billListView.setOnItemClickListener(this);
        billListView.setMenuCreator(this);
        billListView.setOnMenuItemClickListener(this);
    }

    @Override
    public void onSaveTypeSelected(SaveType saveType) {
        super.onSaveTypeSelected(saveType);
        // The loading dialog is shown before the request is built, and getCallback handles the
        // reply.
        showLoadingDialog(this).show();

        StaticData.PaymentTypeBean paymentTypeInfo = getPaymentType();
        int currencyType = getCurrencyType();

        AdvanceRepaymentBill bill = new AdvanceRepaymentBill();
        bill.setCashAdvanceBillId(cashAdvanceBillId);
        bill.setCurrencySettleType(currencyType);
        bill.setPayType(paymentTypeInfo.getEncode());
        bill.setRemark(getTrimedText(remarkView));
        // The chosen save type's code is sent as the bill's approval status.
        bill.setBillApprovalStatus(saveType.getCode());

        BillApi billApi = BillApi.getInstance(this);
        // An empty uuid means the bill has never been saved, so it is created; otherwise the
        // existing bill is updated using its type and uuid.
        if (TextUtils.isEmpty(getBillUuid())) {
            billApi.saveAdvanceRepaymentBill(bill, getCallback());
        } else {
            billApi.updateAdvanceRepaymentBill(getBillType(), getBillUuid(), bill, getCallback());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            // Request code 35 comes from the cash advance picker and 27 from the remark editor,
            // both opened in onClick.
            switch (requestCode) {
                case 35:
                    String cashAdvanceBillsJson = data
                            .getStringExtra("cashAdvanceBill");
                    Type type = new TypeToken<List<ClaimCashAdvanceBill>>() {
                    }.getType();
                    List<ClaimCashAdvanceBill> bills = (List<ClaimCashAdvanceBill>) JsonUtils.fromJson(
                            cashAdvanceBillsJson, type);
                    // A picker result replaces the current link. If the list is null or empty, the
                    // list is hidden and the id is cleared.
                    billAdapter.clear();
                    if (bills != null && bills.size() > 0) {
                        ClaimCashAdvanceBill bill = bills.get(0);
                        cashAdvanceBillId = bill.getId();
                        billAdapter.add(bill);
                    }
                    if (billAdapter.getCount() == 0) {
                        billListView.setVisibility(View.GONE);
                        cashAdvanceBillId = null;
                    } else {
                        billListView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 27:
                    String remark = getExtraString(data);
                    remarkView.setText(remark);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_add_advance_bill:
                // The current id is passed so the picker can mark it, and "signleChecked" set to
                // true asks for a single choice.
                ArrayList<String> selectedBillIds = new ArrayList<String>();
                if (cashAdvanceBillId != null) {
                    selectedBillIds.add(cashAdvanceBillId);
                }
                Bundle bundle = new Bundle();
                bundle.putStringArrayList(
                        "selectedExpenses",
                        selectedBillIds);
                bundle.putBoolean("signleChecked", true);
                bundle.putSerializable("billStatus",
                        ChooseCashAdvanceBillActivity.BillStatus.ALL);
                openActivityForResult(ChooseCashAdvanceBillActivity.class, bundle,
                        35);
                break;
            case R.id.ll_payment_method:
                // The base class shows the choices, and paymentTypeCallback writes the chosen
                // name.
                loadPaymentType(paymentTypeCallback);
                break;
            case R.id.ll_settlement_currency:
                // settlementCurrencyCallback receives the chosen currency's display text.
                loadCurrencies(settlementCurrencyCallback);
                break;
            case R.id.ll_remark:
                showEditActivity(R.string.lable_remark,
                        R.string.hint_please_input_remark_,
                        getTrimedText(remarkView), 27);
                break;
        }
    }

    @Override
    public void createMenu(SwipeMenu menu) {
        Resources resources = getResources();
        SwipeMenuItem deleteItem = new SwipeMenuItem(currentActivity);
        deleteItem.setBackground((ColorResources.DELETE_BACKGROUND));
        deleteItem
                .setWidth(resources
                        .getDimensionPixelSize(R.dimen.delete_item_width));
        deleteItem.setTitleColor((Color.WHITE));
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);
        menu.addMenuItem(deleteItem);

    }

    @Override
    public boolean isInputValid() {
        // All four form fields must be filled in addition to the base class checks, including a
        // linked cash advance bill.
        return super.isInputValid()
                && !TextUtils.isEmpty(getTrimedText(paymentMethodView))
                && !TextUtils.isEmpty(getTrimedText(settlementCurrencyView))
                && !TextUtils.isEmpty(getTrimedText(remarkView))
                && !TextUtils.isEmpty(cashAdvanceBillId);
    }

    @Override
    public void showValidationError() {
        // After the base class messages, only the first missing field is reported, in the same
        // order as isInputValid.
        super.showValidationError();
        if (TextUtils.isEmpty(getTrimedText(paymentMethodView))) {
            showToast(R.string.toast_please_choose_payment_method);
            return;
        } else if (TextUtils.isEmpty(getTrimedText(settlementCurrencyView))) {
            showToast(R.string.toast_please_choose_settlement_currency);
            return;
        } else if (TextUtils.isEmpty(getTrimedText(remarkView))) {
            showToast(R.string.toast_please_input_remark);
            return;
        } else if (TextUtils.isEmpty(cashAdvanceBillId)) {
            showToast(R.string.toast_please_add_advance_bill);
            return;
        }
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        ClaimCashAdvanceBill bill = billAdapter.getItem(position);
        billAdapter.remove(bill);
        if (billAdapter.getCount() == 0) {
            billListView.setVisibility(View.GONE);
            cashAdvanceBillId = null;
        } else {
            billListView.setVisibility(View.VISIBLE);
        }
        return false;
    }

    private Handler.Callback settlementCurrencyCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj carries the currency's display text.
            settlementCurrencyView.setText((CharSequence) msg.obj);
            return false;
        }
    };

    /**
     * Fills the form from a saved bill. The base class fills its shared fields first. The payment
     * name is resolved from the stored pay type code through a callback, and the currency and
     * remark are set directly. The linked bill is rebuilt as a list row.
     */
    public void fillFromDetail(SaveAdvanceRepaymentBillDetail billDetail) {
        super.onSuccess2(billDetail);
        HttpRequest.ResultCallback callback = new HttpRequest.ResultCallback() {

            @Override
            public void onSuccess2(Object payment) {
                onPaymentTypeLoaded((StaticData.PaymentTypeBean) payment);
            }

            public void onPaymentTypeLoaded(StaticData.PaymentTypeBean payment) {
                paymentMethodView.setText(payment.getName());
            }

            @Override
            public void onError2(int errorNo, String errorMsg) {

            }
        };
        // The name comes from looking up the stored pay type code.
        super.loadPaymentType(billDetail.getPayType(), callback);

        int currencyType = billDetail.getCurrencySettleType();
        super.setCurrencyType(currencyType);
        CurrencyController2 currencyController = CurrencyController2
                .getInstance(currentActivity);
        String currencyName = currencyController.getCurrencyName(currencyType);
        settlementCurrencyView.setText(currencyName);

        remarkView.setText(billDetail.getRemark());

        // 借款单列表
        SaveCashAdvanceBillDetail cashAdvanceBill = billDetail.getCashAdvanceBill();
        billAdapter.clear();
        if (cashAdvanceBill != null) {
            cashAdvanceBillId = cashAdvanceBill.getId();

            BillCateController cateController = BillCateController.getInstance(this);
            BillCate advanceCate = cateController.getBillCate(BillCateController.BillCateType.CASH_ADVANCE
                    .getType());

            // The saved detail has a different shape from the list rows, so a ClaimCashAdvanceBill
            // is built using the CASH_ADVANCE category's name and icon.
            ClaimCashAdvanceBill bill = new ClaimCashAdvanceBill();
            bill.setUpdatedOn(cashAdvanceBill.getUpdatedOn());
            bill.setTypeName(advanceCate.getName());
            bill.setRemark(cashAdvanceBill.getRemark());
            bill.setId(cashAdvanceBillId);
            bill.setIcon(advanceCate.getIcon());
            billAdapter.add(bill);
        }

        if (billAdapter.getCount() == 0) {
            billListView.setVisibility(View.GONE);
            cashAdvanceBillId = null;
        } else {
            billListView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Tapping the linked bill passes the cash advance type along with the bill's id, update
        // time and creator to showDialogC.
        int billType = BillCateController.BillCateType.CASH_ADVANCE.getType();
        ClaimCashAdvanceBill bill = (ClaimCashAdvanceBill) parent
                .getItemAtPosition(position);
        showDialogC(billType, bill.getId(), bill.getUpdatedOn(), bill.getCreatedBy());
    }

    /**
     * Shared by the intent path: it keeps only the first bill and clears the id when nothing is
     * linked.
     */
    private void setCashAdvanceBills(List<ClaimCashAdvanceBill> bills) {
        billAdapter.clear();
        if (bills != null && bills.size() > 0) {
            ClaimCashAdvanceBill bill = bills.get(0);
            cashAdvanceBillId = bill.getId();
            billAdapter.add(bill);
        }
        if (billAdapter.getCount() == 0) {
            billListView.setVisibility(View.GONE);
            cashAdvanceBillId = null;
        } else {
            billListView.setVisibility(View.VISIBLE);
        }
    }

}
