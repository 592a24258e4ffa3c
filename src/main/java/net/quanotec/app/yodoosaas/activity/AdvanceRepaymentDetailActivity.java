/*
 * Shows a read-only view of a submitted advance repayment bill on top of BaseBillDetailActivity.
 * Both onBillLoaded and onSuccess2 pass the loaded bill to fillDetail. fillDetail first lets the
 * base class handle the bill, then fills the applicant, department, accounting fields and remark.
 * It then lists the bill's cash advance amounts, showing that section only when there is at least
 * one entry. It finishes by setting the creation info and hiding the approval method.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.RepaymentAmountAdapter;
import net.quanotec.app.yodoosaas.controller.ApprovalTypeController;
import net.quanotec.app.yodoosaas.entity.AdvanceInfo;
import net.quanotec.app.yodoosaas.entity.BaseSubmitedBill;
import net.quanotec.app.yodoosaas.entity.SubmitedAdvanceRepaymentBillDetail;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class AdvanceRepaymentDetailActivity extends
        BaseBillDetailActivity {

    @ViewInject(id = R.id.lv_repayment_amount)
    private ListView repaymentListView;

    @ViewInject(id = R.id.ll_repayment_amount)
    private View repaymentLayout;

    @ViewInject(id = R.id.tv_subject_remark)
    private TextView remarkView;

    /**
     * Holds the AdvanceInfo entries from getCashAdvances, refilled on each fillDetail call.
     */
    private RepaymentAmountAdapter repaymentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_repayment_detail);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        repaymentAdapter = new RepaymentAmountAdapter(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        setTitle(R.string.title_advance_repayment);

        repaymentListView.setFocusable(false);
        repaymentListView.setAdapter(repaymentAdapter);

        //还款金额默认隐藏
        repaymentLayout.setVisibility(View.GONE);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);

    }

    @Override
    public void onBillLoaded(BaseSubmitedBill submitedBill) {
        fillDetail((SubmitedAdvanceRepaymentBillDetail) submitedBill);
    }

    /**
     * The base class onBillLoaded runs first; the fields set after it come from this bill type.
     */
    public void fillDetail(SubmitedAdvanceRepaymentBillDetail repayment) {
        super.onBillLoaded(repayment);

        super.setApplicant(repayment.getProposer());
        super.setApplicationDepartmentById(repayment.getCreatedBy());
        //审批方式
        ApprovalTypeController typeController = ApprovalTypeController.getInstance(this);
        // The approval type code is turned into a display name, but hideApprovalMethod at the end
        // of this method hides that row again.
        super.setApprovalMethod(typeController.getApprovalName(repayment.getApprovalType()));

        super.setAccountingDepartment(repayment.getTallyDepartName());
        super.setProject(repayment.getTallyProjectName());

        remarkView.setText(repayment.getRemark());

        List<AdvanceInfo> repaymentAmounts = repayment.getCashAdvances();

        repaymentAdapter.clear();
        // A null list is treated as empty, which leaves the amount section hidden.
        if (repaymentAmounts != null) {
            repaymentAdapter.addAll(repaymentAmounts);
        }
        if (repaymentAdapter.getCount() == 0) {
            repaymentLayout.setVisibility(View.GONE);
        } else {
            repaymentLayout.setVisibility(View.VISIBLE);
        }
        setCreateInfo(repayment.getCreatedBy(), repayment.getCreatedOn());
        super.hideApprovalMethod();
    }

    @Override
    public void onSuccess2(Object detail) {
        fillDetail((SubmitedAdvanceRepaymentBillDetail) detail);
    }

}
