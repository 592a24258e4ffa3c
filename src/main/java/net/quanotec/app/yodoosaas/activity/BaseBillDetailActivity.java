/*
 * Base screen for showing one submitted bill of type T, with the bill fetched from the server when
 * the screen opens. initListener reads "type" and "uuid" from the intent bundle, shows a loading
 * dialog and asks BillApi for the detail with this activity as the callback. onSuccess2 passes the
 * result on to onBillLoaded, which updates the status/approval button. onError2 closes the screen.
 * The extras bundle is filled from the intent bundle on first use and is shared by setCreateInfo,
 * updateActionButton and onLookBillStatus, which forwards it to BillStatusActivity.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.dateformat.DateFormats.BillStatus;
import net.quanotec.app.yodoosaas.controller.WorkMessageController;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.BaseSubmitedBill;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.view.ActionPopup;

/**
 * T is the bill entity the detail request returns. Subclasses supply the layout, and fill the info
 * rows through the public setters once the bill is loaded.
 */
public class BaseBillDetailActivity<T extends BaseSubmitedBill> extends
        BaseActivity implements HttpRequest.ResultCallback, View.OnClickListener {

    private View approvalMethodLayout;
    private TextView applicantText, applicationDepartmentText;
    private TextView approvalMethodText;
    private TextView accountingDepartmentText;
    private TextView projectText;
    private Button lookStatusButton;
    /**
     * Stays null until setCreateInfo or updateActionButton fills it from getIntentBundle().
     * onLookBillStatus falls back to the intent bundle while it is still null.
     */
    private Bundle extras;

    /**
     * Created in initView, so onRightIbClick and onClick need initView to have run first.
     */
    private ActionPopup actionPopup;

    /**
     * COMMON labels the button as a plain status view. APPROVAL labels it as an approval action
     * unless the status is already approved or informed.
     */
    public static enum LookType {
        COMMON,
        APPROVAL,
    }

    @Override
    public void onSuccess2(Object response) {
        // After erasure the cast only checks against BaseSubmitedBill, so any other response type
        // fails here with a ClassCastException.
        onBillLoaded((T) response);
    }

    public void onBillLoaded(T bill) {
        dismissLoadingDialog();
        updateActionButton(bill);
    }

    @Override
    public void onError2(int tag, String result) {
        dismissLoadingDialog();
        // A failed load closes the screen instead of leaving an empty detail view.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static field always points at the most recently created detail screen.
        current = this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        logDebug((Object) "supper initViews=====");
        approvalMethodLayout = findViewById(R.id.ll_approval_method);
        applicantText = (TextView) findViewById(R.id.tv_applicant);
        applicationDepartmentText = (TextView) findViewById(R.id.tv_application_department);
        approvalMethodText = (TextView) findViewById(R.id.tv_approval_method);
        accountingDepartmentText = (TextView) findViewById(R.id.tv_accounting_department);
        projectText = (TextView) findViewById(R.id.tv_for_project);
        lookStatusButton = (Button) findViewById(R.id.btn_look_bill_status);

        actionPopup = new ActionPopup(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        logDebug((Object) "supper initDatas=====");
        setBackTitleRes(R.string.back);
        getRightImageButton().setVisibility(View.GONE);
        getRightImageButton().setImageResource(R.drawable.btn_performance_rate);
        // findViewById returns null when a subclass layout has no btn_look_bill_status. The button
        // stays hidden until updateActionButton shows it after the load.
        if (lookStatusButton != null)
            lookStatusButton.setVisibility(View.GONE);
        String msgId = getIntentBundle().getString("msgId");
        // -1 marks a missing type. Message type 0 removes the type and refreshes the unread count,
        // but it is not marked as read below.
        int msgType = getIntentBundle().getInt("workMessageType", -1);
        if (!TextUtils.isEmpty(msgId))
            WorkMessageController.getInstance(this).removeMessage(msgId);
        if (msgType != -1) {
            WorkMessageController.getInstance(this).removeMessageType(msgType);
            WorkMessageController.getInstance(this).refreshUnreadCount();
        }
        if (!TextUtils.isEmpty(msgId) && msgType != -1 && msgType != 0)
            WorkMessageController.getInstance(currentActivity).markAsRead(
                    msgId, null);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        Bundle bun = getIntentBundle();
        // getInt returns 0 when "type" is absent, so a missing key requests type 0.
        int type = bun.getInt("type");
        String uuid = bun.getString("uuid");
        // The dialog is dismissed by onBillLoaded on success or by onError2 on failure.
        showLoadingDialog(this).show();
        BillApi.getInstance(this).getBillDetail(type, uuid, this);
    }

    @Override
    public void onRightIbClick(View v) {
        super.onRightIbClick(v);
        actionPopup.showAsDropDown(v);
    }

    @Override
    public void onClick(View v) {
        actionPopup.onClick(v);
    }

    /**
     * The stored time is replaced only by a positive value. For example, time=0 keeps the earlier
     * "time" (0 if none was set), while createdBy is always overwritten.
     */
    public void setCreateInfo(int createdBy, long time) {
        if (extras == null) {
            extras = getIntentBundle();
        }
        long time2 = extras.getLong("time");
        if (time > 0) {
            time2 = time;
        }
        extras.putLong("time", time2);
        extras.putInt("createBy", createdBy);
    }

    /**
     * Before any extras are stored, the intent bundle is forwarded unchanged.
     */
    public void onLookBillStatus(View view) {
        Bundle bundle = extras;
        if (bundle == null) {
            bundle = getIntentBundle();
        }
        openActivity(BillStatusActivity.class, bundle);
    }

    /**
     * Example: with no "lookType" and no "status" in the intent, lookType is COMMON and status is
     * null. If the bill has getWhetherShenpi() == 1, the button becomes APPROVAL with
     * STATUS_WAIT_APPROVAL and shows btn_approval.
     */
    public void updateActionButton(T bill) {
        if (lookStatusButton == null) {
            return;
        }
        if (extras == null) {
            extras = getIntentBundle();
        }
        // lookType and status are read from getIntentBundle(), not extras, so an override written to
        // extras in an earlier call is not seen here.
        LookType lookType = (LookType) getIntentBundle().getSerializable("lookType");
        if (lookType == null) {
            lookType = LookType.COMMON;
        }
        BillStatus status = (BillStatus) getIntentBundle().getSerializable("status");

        // 未提交且需要审批的单据，切换为审批查看
        if (lookType == LookType.COMMON && status != BillStatus.STATUS_SUBMITED
                && bill.getWhetherShenpi() == 1) {
            status = BillStatus.STATUS_WAIT_APPROVAL;
            lookType = LookType.APPROVAL;
            extras.putSerializable("status", status);
            extras.putSerializable("lookType", lookType);
        }

        // The status label is shown for COMMON viewing, or for a status that is already approved
        // or informed. Every other approval case gets the approval label.
        boolean isBillStatus = lookType == LookType.COMMON
                || status == BillStatus.STATUS_APPROVED
                || status == BillStatus.STATUS_INFORM;
        lookStatusButton.setText(isBillStatus ? R.string.btn_look_bill_status
                : R.string.btn_approval);
        lookStatusButton.setVisibility(View.VISIBLE);

        BusinessBillList billList = (BusinessBillList) extras
                .getSerializable("object");
        // The list item passed in by the caller gets its creator filled only when it is still 0.
        // Its remark is always replaced from the loaded bill, and it is written back so
        // BillStatusActivity receives the updated copy.
        if (billList != null) {
            if (billList.getCreateBy() == 0) {
                billList.setCreateBy(bill.getCreatedBy());
            }
            billList.setRemark(bill.getRemark());
            extras.putSerializable("object", billList);
        }
    }

    public void setApplicant(String applicant) {
        applicantText.setText(applicant);
    }

    public void setApplicationDepartmentById(int createBy) {
        // Looks up the creator's department in the local user store by user id; a creator missing
        // from the store leaves the department empty.
        User creator = UserDao2.getInstance(this).findUserById(createBy);
        setApplicationDepartment(creator != null ? creator.getDepartment() : "");
    }

    public void setApplicationDepartment(String departmentName) {
        applicationDepartmentText.setText(departmentName);
    }

    public void setApprovalMethod(String approvalMethod) {
        approvalMethodText.setText(approvalMethod);
    }

    public void setAccountingDepartment(String accountingDepartment) {
        accountingDepartmentText.setText(accountingDepartment);
    }

    public void setProject(String project) {
        projectText.setText(project);
    }

    /**
     * Layouts without the approval method row give a null view, so hiding is skipped.
     */
    public void hideApprovalMethod() {
        if (approvalMethodLayout != null) {
            approvalMethodLayout.setVisibility(View.GONE);
        }
    }

    public static BaseBillDetailActivity current = null;

}
