/*
 * Shows a submitted travel expense claim read-only. The base class loads the bill and hands it to
 * onBillLoaded or onSuccess2, and both cast it to SubmitedTravelExpensesClaimBillDetail and call
 * fillDetail. fillDetail sets the shared header fields, feeds grouped expenses to BookAdapter in
 * an ExpandableListView, and builds one collapsible settlement row per advances entry. Tapping an
 * expense opens its detail, using the bill ID that fillDetail saved.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.BookAdapter;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.controller.ApprovalTypeController;
import net.quanotec.app.yodoosaas.entity.AdvancesAmountData;
import net.quanotec.app.yodoosaas.entity.Amount;
import net.quanotec.app.yodoosaas.entity.BaseSubmitedBill;
import net.quanotec.app.yodoosaas.entity.Book;
import net.quanotec.app.yodoosaas.entity.BookData;
import net.quanotec.app.yodoosaas.entity.SubmitedTravelExpensesClaimBillDetail;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.ViewInject;

/** 差旅费用报销单详情 */
public class TravelExpensesClaimDetailActivity extends BaseBillDetailActivity
        implements ExpandableListView.OnChildClickListener {

    /** 费用列表 */
    @ViewInject(id = R.id.lv_travel_expense) private ExpandableListView expenseListView;
    /**
     * Container that fillSettlementAmounts empties and refills with one row per settlement entry.
     */
    @ViewInject(id = R.id.ll_claim_settlement_amount) private LinearLayout settlementAmountLayout;
    @ViewInject(id = R.id.tv_subject_remark) private TextView remarkView;
    @ViewInject(id = R.id.claim_items) private View claimItemsView;
    @ViewInject(id = R.id.claim_settlement_amount) private View settlementAmountView;

    /**
     * Supplies the groups and the child Book rows of the expandable list.
     */
    private BookAdapter adapter;
    /** 差旅费用报销单ID */
    private String billId;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_travel_expense_claim_detail);
    }

    @Override
    public void initView(Bundle savedState) {
        super.initView(savedState);
        adapter = new BookAdapter(this);
    }

    @Override
    public void initData(Bundle savedState) {
        super.initData(savedState);
        setTitle(R.string.title_travel_cost_reimbursement);
        expenseListView.setFocusable(false);
        expenseListView.setAdapter(adapter);
        // Both sections start hidden; fillDetail shows each one only when its data is non-empty.
        claimItemsView.setVisibility(View.GONE);
        settlementAmountView.setVisibility(View.GONE);
    }

    @Override
    public void initListener(Bundle savedState) {
        super.initListener(savedState);
        expenseListView.setOnChildClickListener(this);
    }

    @Override
    public void onBillLoaded(BaseSubmitedBill result) {
        fillDetail((SubmitedTravelExpensesClaimBillDetail) result);
    }

    @Override
    public void onSuccess2(Object result) {
        fillDetail((SubmitedTravelExpensesClaimBillDetail) result);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
                                int childPosition, long id) {
        // Looks up the tapped Book by group and child position; billId stays null until fillDetail
        // has run.
        Book book = adapter.getBook(groupPosition, childPosition);
        openExpenseDetail(book.getBookId(), book.getTempType(), billId);
        return false;
    }

    public void fillDetail(SubmitedTravelExpensesClaimBillDetail detail) {
        // Base header fields are filled first, then this class's own sections.
        super.onBillLoaded(detail);
        super.setApplicant(detail.getProposer());
        super.setApplicationDepartmentById(detail.getCreatedBy());
        super.setApprovalMethod(ApprovalTypeController.getInstance(this).getApprovalTypeName(detail.getApprovalType()));
        super.setAccountingDepartment(detail.getTallyDepartName());
        super.setProject(detail.getTallyProjectName());

        billId = detail.getId();
        List<BookData> bookDatas = detail.getBookDatas();
        if ((bookDatas != null) && (bookDatas.size() > 0)) {
            claimItemsView.setVisibility(View.VISIBLE);
        } else {
            claimItemsView.setVisibility(View.GONE);
        }
        // Passed even when null or empty; the section is already hidden in that case.
        adapter.setBookDatas(bookDatas);

        // 填充结算金额
        List<AdvancesAmountData> advancesAmountDatas = detail.getAdvancesAmountDatas();
        if ((advancesAmountDatas != null) && (advancesAmountDatas.size() > 0)) {
            settlementAmountView.setVisibility(View.VISIBLE);
        } else {
            settlementAmountView.setVisibility(View.GONE);
        }
        // Called for null too, so old rows are still removed.
        fillSettlementAmounts(settlementAmountLayout, advancesAmountDatas);

        remarkView.setText(detail.getRemark());
        setCreateInfo(detail.getCreatedBy(), detail.getCreatedOn());
    }

    /**
     * 填充结算差额子项
     *
     * @param parent 父布局
     * @param records 每个差额申请的明细数据
     */
    private void fillSettlementAmounts(LinearLayout parent, List<AdvancesAmountData> records) {
        // Clearing first keeps repeated fills from stacking duplicate rows.
        parent.removeAllViews();
        if (records == null) {
            return;
        }
        int count = records.size();
        for (int i = 0; i < count; i++) {
            View item = View.inflate(this, R.layout.item_claim_settlement_amount, null);
            parent.addView(item);
            final AdvancesAmountData amountData = records.get(i);

            final ImageView arrowView = (ImageView) item.findViewById(R.id.iv_arrow);
            final TextView amountView = (TextView) item.findViewById(R.id.tv_curreny_amount);
            View currencyLayout = item.findViewById(R.id.ll_currency);
            final View advanceItemView = item.findViewById(R.id.ll_advance_item);
            TextView budgetAmountView = (TextView) item.findViewById(R.id.tv_application_budget);
            TextView realAmountView = (TextView) item.findViewById(R.id.tv_actual_claim_amount);
            TextView advanceAmountView = (TextView) item.findViewById(R.id.tv_advance_amount);
            TextView payAmountView = (TextView) item.findViewById(R.id.tv_payment_amount);

            // The header shows the currency code, a space, and the amount formatted by
            // DateFormats.AMOUNT_FORMAT.
            amountView.setText(String.format("%s %s",
                    amountData.getCode(),
                    DateFormats.AMOUNT_FORMAT.format(amountData.getAmount())));

            // The breakdown shows four figures: budget, actual claim, advance and payment.
            Amount amounts = amountData.getAmounts();
            budgetAmountView.setText(DateFormats.AMOUNT_FORMAT.format(amounts.getBudgetAmount()));
            realAmountView.setText(DateFormats.AMOUNT_FORMAT.format(amounts.getRealityAmount()));
            advanceAmountView.setText(DateFormats.AMOUNT_FORMAT.format(amounts.getAdvanceAmount()));
            payAmountView.setText(DateFormats.AMOUNT_FORMAT.format(amounts.getPayAmount()));

            currencyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the breakdown. From GONE, the arrow rotates with true and the row
                    // shows; from VISIBLE, it rotates with false and the row hides. Each listener
                    // captures only its own row's views.
                    int visibility = advanceItemView.getVisibility();
                    AppUtils2.rotateArrow(currentActivity, arrowView, visibility == View.GONE);
                    if (visibility == View.VISIBLE) {
                        advanceItemView.setVisibility(View.GONE);
                    } else {
                        advanceItemView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
