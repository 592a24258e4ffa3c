/*
 * Read-only detail screen for a submitted daily expense application. A loaded bill arrives through
 * either onBillLoaded or onSuccess2, and both hand it to showBillDetail. That method fills the
 * base fields, the budget and advance lists, the plan date, participants and remark, and hides
 * each list section that has no rows. When the bill's expense flag is YES, it reveals a next
 * button and builds a relation bill, which onGotoNext sends as JSON to the daily expense claim
 * create screen.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.AdvanceAmountAdapter;
import net.quanotec.app.yodoosaas.adapter.BudgetExpandableAdapter;
import net.quanotec.app.yodoosaas.controller.ApprovalController;
import net.quanotec.app.yodoosaas.controller.ApprovalTypeController;
import net.quanotec.app.yodoosaas.controller.BillCateController;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.BaseSubmitedBill;
import net.quanotec.app.yodoosaas.entity.CashAdvance;
import net.quanotec.app.yodoosaas.entity.RelationTravelApplicationBill;
import net.quanotec.app.yodoosaas.entity.SubmitedDailyExpensesApplicationBillDetail;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 日常申请单详情
 */
public class DailyExpensesApplicationDetailActivity extends BaseBillDetailActivity {

    @ViewInject(id = R.id.lv_budget)
    private ExpandableListView budgetListView;
    @ViewInject(id = R.id.lv_advance_amount)
    private ListView advanceListView;
    @ViewInject(id = R.id.tv_subject_remark)
    private TextView remarkView;
    @ViewInject(id = R.id.tv_planned_date)
    private TextView plannedDateView;
    @ViewInject(id = R.id.tv_expense_participants)
    private TextView participantsView;
    @ViewInject(id = R.id.tv_budget)
    private TextView budgetView;
    @ViewInject(id = R.id.travel_budget)
    private View travelBudgetLayout;
    @ViewInject(id = R.id.advance_amount)
    private View advanceLayout;
    @ViewInject(id = R.id.view_line)
    private View lineView;
    @ViewInject(id = R.id.btn_goto_next)
    private Button nextButton;

    //预算列表
    private BudgetExpandableAdapter budgetAdapter;
    //预支金额列表
    private AdvanceAmountAdapter advanceAdapter;

    //日常申请单（用于生成日常报销单）
    private RelationTravelApplicationBill relationBill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_expenses_application_detail);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // initView attaches these adapters to the lists, so they must exist before initView runs.
        budgetAdapter = new BudgetExpandableAdapter(this);
        advanceAdapter = new AdvanceAmountAdapter(this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(R.string.title_daily_expense_application);
        budgetView.setText(R.string.lable_application_budget);
        budgetListView.setFocusable(false);
        advanceListView.setFocusable(false);
        budgetListView.setAdapter(budgetAdapter);
        advanceListView.setAdapter(advanceAdapter);
        // Both sections start hidden and are shown only once showBillDetail finds rows for them.
        travelBudgetLayout.setVisibility(View.GONE);
        advanceLayout.setVisibility(View.GONE);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);

    }

    public void showBillDetail(SubmitedDailyExpensesApplicationBillDetail detail) {
        // Calls the base version explicitly; calling onBillLoaded here would re-enter this class's
        // override and recurse back into showBillDetail.
        super.onBillLoaded(detail);
        super.setApplicant(detail.getProposer());
        super.setApplicationDepartmentById(detail.getCreatedBy());

        super.setApprovalMethod(ApprovalTypeController.getInstance(this).getName(detail.getApprovalType()));
        super.setAccountingDepartment(detail.getTallyDepartName());
        super.setProject(detail.getTallyProjectName());

        budgetAdapter.setData(detail.getFormatCostBudgets());
        // Visibility follows the number of budget groups, so a bill with no formatted budgets
        // shows no budget section.
        if (budgetAdapter.getGroupCount() == 0) {
            travelBudgetLayout.setVisibility(View.GONE);
        } else {
            travelBudgetLayout.setVisibility(View.VISIBLE);
        }

        // Cleared first so a repeated load does not append duplicate advances; a null list leaves
        // the section hidden.
        advanceAdapter.clear();
        List<CashAdvance> advances = detail.getAdvances();
        if (advances != null) {
            advanceAdapter.addAll(advances);
        }
        if (advanceAdapter.getCount() == 0) {
            advanceLayout.setVisibility(View.GONE);
        } else {
            advanceLayout.setVisibility(View.VISIBLE);
        }

        // The plan date is a millisecond timestamp formatted with the shared date format.
        plannedDateView.setText(DateFormats.DATE_FORMAT.format(new Date(detail.getPlanDate())));
        participantsView.setText(detail.getJoinPersonnel());

        remarkView.setText(detail.getRemark());

        setCreateInfo(detail.getCreatedBy(), detail.getUpdatedOn());
        setCreateInfo(detail.getCreatedBy(), detail.getCreatedOn());

        // Only a bill flagged YES gets the next button and a relation bill; otherwise this method
        // leaves the button's visibility untouched and relationBill keeps its previous value.
        if (detail.getBillExpenseStatus() == ApprovalController.BillExpenseFlag.YES.getValue()) {
            lineView.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText(getString(R.string.label_goto_expense));
            buildRelationBill(detail);
        }

    }

    @Override
    public void onBillLoaded(BaseSubmitedBill bill) {
        // Both load paths end in showBillDetail, so a submitted bill is displayed the same way
        // whichever callback delivers it.
        showBillDetail((SubmitedDailyExpensesApplicationBillDetail) bill);
    }

    @Override
    public void onSuccess2(Object info) {
        showBillDetail((SubmitedDailyExpensesApplicationBillDetail) info);
    }

    public void onGotoNext(View view) {
        logDebug((Object) ("go to next==" + view.getId()));
        Bundle extras = new Bundle();
        // The relation bill goes to the next screen as a JSON string under the key
        // billapplication.
        extras.putString("billapplication", JsonUtils.toJson(getRelationBill()));
        openActivity(DailyExpensesClaimBillCreateActivity.class, extras);
    }

    public RelationTravelApplicationBill getRelationBill() {
        return relationBill;
    }

    /**
     * Copies the id, remark, update time and approval status from the detail, and tags the result
     * with the daily-expense-application bill category value.
     */
    public void buildRelationBill(SubmitedDailyExpensesApplicationBillDetail detail) {
        relationBill = new RelationTravelApplicationBill();
        relationBill.setUuid(detail.getId());
        relationBill.setRemark(detail.getRemark());
        relationBill.setUpdateOn(detail.getUpdatedOn());
        relationBill.setBillApprovalStatus(detail.getBillApprovalStatus());
        relationBill.setType(BillCateController.BillCateType.DAILY_EXPENSES_APPLICATION.getValue());
        relationBill.setCreateBy(detail.getFinanceApprovalStatus());
    }
}
