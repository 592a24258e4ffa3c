/*
 * Shows the detail of a submitted travel application bill on top of BaseBillDetailActivity. Both
 * entry points, onBillLoaded and onSuccess2, cast the bill and hand it to showDetail. showDetail
 * fills the shared header through the parent class, then the budget, advance, itinerary and
 * booking sections, and hides each section whose list is null or empty. The adapters are built in
 * initData and attached in initView, so both must run before a bill arrives. When the bill's
 * expense flag equals the YES value, a next button appears and a relation bill is built, which
 * onGotoNext sends as JSON to the expense claim screen.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.AdvanceAmountAdapter;
import net.quanotec.app.yodoosaas.adapter.BudgetExpandableAdapter;
import net.quanotec.app.yodoosaas.adapter.TravelBookAdapter;
import net.quanotec.app.yodoosaas.controller.ApprovalController;
import net.quanotec.app.yodoosaas.controller.ApprovalTypeController;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.BaseSubmitedBill;
import net.quanotec.app.yodoosaas.entity.CashAdvance;
import net.quanotec.app.yodoosaas.entity.FormatCostBudget;
import net.quanotec.app.yodoosaas.entity.FormatTravelBook;
import net.quanotec.app.yodoosaas.entity.RelationTravelApplicationBill;
import net.quanotec.app.yodoosaas.entity.SubmitedTravelApplicationBillDetail;
import net.quanotec.app.yodoosaas.util.BookingUtils;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class TravelApplicationDetailActivityOld extends BaseBillDetailActivity implements ExpandableListView.OnChildClickListener {

    @ViewInject(value = R.id.lv_budget)
    private ExpandableListView budgetListView;
    @ViewInject(value = R.id.lv_advance_amount)
    private ListView advanceAmountListView;
    @ViewInject(value = R.id.tv_subject_remark)
    private TextView remarkView;
    @ViewInject(value = R.id.btn_departure_time)
    private TextView departureTimeView;
    @ViewInject(value = R.id.btn_return_time)
    private TextView returnTimeView;
    @ViewInject(value = R.id.btn_departure_place)
    private TextView departurePlaceView;
    @ViewInject(value = R.id.btn_termini)
    private TextView destinationView;
    @ViewInject(value = R.id.tv_business_days)
    private TextView businessDaysView;
    @ViewInject(value = R.id.tv_budget)
    private TextView budgetView;
    @ViewInject(value = R.id.travel_budget)
    private View travelBudgetLayout;
    @ViewInject(value = R.id.advance_amount)
    private View advanceAmountLayout;
    @ViewInject(value = R.id.travel_book)
    private View travelBookLayout;
    @ViewInject(value = R.id.lv_travel_active)
    private ExpandableListView travelActiveListView;
    private BudgetExpandableAdapter budgetAdapter;
    private AdvanceAmountAdapter advanceAmountAdapter;
    private TravelBookAdapter travelActiveAdapter;
    @ViewInject(value = R.id.view_line)
    private View lineView;
    @ViewInject(value = R.id.btn_goto_next)
    private Button gotoNextButton;

    /**
     * Stays null until showDetail sees the YES expense flag; it is built in the same branch that
     * makes the next button visible.
     */
    private RelationTravelApplicationBill relationBill;

    /**
     * Any bill that is not a SubmitedTravelApplicationBillDetail throws ClassCastException here,
     * and the same holds for onSuccess2.
     */
    @Override
    public void onBillLoaded(BaseSubmitedBill bill) {
        showDetail((SubmitedTravelApplicationBillDetail) bill);
    }

    @Override
    public void onSuccess2(Object billObject) {
        showDetail((SubmitedTravelApplicationBillDetail) billObject);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_application_detail);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The three adapters are created here and attached in initView, and showDetail calls their
        // setters, so they must exist before any bill is shown.
        budgetAdapter = new BudgetExpandableAdapter(this);
        advanceAmountAdapter = new AdvanceAmountAdapter(this);
        travelActiveAdapter = new TravelBookAdapter(this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(R.string.title_travel_application_bill);

        budgetView.setText(R.string.lable_business_travel_budget);
        // The nested lists are made non-focusable before their adapters are attached.
        budgetListView.setFocusable(false);
        advanceAmountListView.setFocusable(false);
        travelActiveListView.setFocusable(false);
        budgetListView.setAdapter(budgetAdapter);
        advanceAmountListView.setAdapter(advanceAmountAdapter);
        travelActiveListView.setAdapter(travelActiveAdapter);

        // Every optional section starts hidden; showDetail reveals each one only when the bill has
        // data for it.
        advanceAmountListView.setVisibility(View.GONE);
        travelBudgetLayout.setVisibility(View.GONE);
        advanceAmountLayout.setVisibility(View.GONE);
        travelBookLayout.setVisibility(View.GONE);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        // Taps on a booking row inside the itinerary list go to onChildClick.
        travelActiveListView.setOnChildClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    public void showDetail(SubmitedTravelApplicationBillDetail bill) {
        // Calling super.onBillLoaded directly skips this class's own onBillLoaded, which calls
        // showDetail and would otherwise recurse.
        super.onBillLoaded(bill);
        super.setApplicant(bill.getProposer());
        super.setApplicationDepartmentById(bill.getCreatedBy());
        // The numeric approval type is turned into its display name by ApprovalTypeController.
        super.setApprovalMethod(ApprovalTypeController.getInstance(this).getApprovalTypeName(bill.getApprovalType()));
        super.setAccountingDepartment(bill.getTallyDepartName());
        super.setProject(bill.getTallyProjectName());

        List<FormatCostBudget> costBudgets = bill.getFormatCostBudgets();
        if (costBudgets != null && costBudgets.size() > 0) {
            travelBudgetLayout.setVisibility(View.VISIBLE);
        } else {
            travelBudgetLayout.setVisibility(View.GONE);
        }
        // The adapter gets the list even when it is null or empty, so budgets from an earlier call
        // are replaced rather than kept.
        budgetAdapter.setBudgets(costBudgets);

        // Clearing first keeps a second showDetail call from appending to the advances already
        // listed.
        advanceAmountAdapter.clear();
        List<CashAdvance> advances = bill.getAdvances();
        if (advances != null && advances.size() > 0) {
            advanceAmountLayout.setVisibility(View.VISIBLE);
            advanceAmountAdapter.addAll(advances);
        } else {
            advanceAmountLayout.setVisibility(View.GONE);
        }
        // The list's visibility follows the adapter's count, not the list passed in, so it matches
        // what the adapter will actually draw.
        if (advanceAmountAdapter.getCount() == 0) {
            advanceAmountListView.setVisibility(View.GONE);
        } else {
            advanceAmountListView.setVisibility(View.VISIBLE);
        }

        remarkView.setText(bill.getRemark());
        // Long.valueOf turns the stored start date into a Long before the BillStatus pattern
        // formats it; the return date below is handled the same way.
        departureTimeView.setText(DateFormats.BillStatus.format(Long.valueOf(bill.getStartDate())));
        returnTimeView.setText(DateFormats.BillStatus.format(Long.valueOf(bill.getLeaveDate())));
        departurePlaceView.setText(bill.getStartAddressCity());
        destinationView.setText(bill.getEvectionCity());
        int dayNumber = bill.getEvectionDayNumber();
        // The day count fills the placeholder of lable_day_; for example, 3 is formatted into that
        // string's pattern.
        businessDaysView.setText(getString(R.string.lable_day_, dayNumber));

        List<FormatTravelBook> travelBooks = bill.getTravelBook();
        if (travelBooks != null && travelBooks.size() > 0) {
            travelBookLayout.setVisibility(View.VISIBLE);
        } else {
            travelBookLayout.setVisibility(View.GONE);
        }
        travelActiveAdapter.setTravelBooks(travelBooks);

        setCreateInfo(bill.getCreatedBy(), bill.getUpdatedOn());

        int expenseStatus = bill.getBillExpenseStatus();
        // Only the YES value changes anything here; any other status leaves the line and button as
        // they already were.
        if (expenseStatus == ApprovalController.BillExpenseFlag.YES.getValue()) {
            lineView.setVisibility(View.VISIBLE);
            gotoNextButton.setVisibility(View.VISIBLE);
            gotoNextButton.setText(getString(R.string.label_goto_expense));

            buildRelationBill(bill);
        }

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // Group rows are bookings and child rows are their trip entries; if the adapter has
        // neither at these positions, the click is ignored.
        FormatTravelBook fatherItem = travelActiveAdapter.getTravelBook(groupPosition);
        FormatTravelBook.TraveData bookDetail = travelActiveAdapter.getTravelData(groupPosition, childPosition);
        if (fatherItem == null || bookDetail == null) {
            return false;
        }
        int travelType = fatherItem.getTbType();
        String travelBookId = bookDetail.getId();
        int travelStatus = bookDetail.getStatus();

        // The booking type comes from the group row, while the id and status come from the child
        // row.
        BookingUtils.openTravelBook(currentActivity, travelType, travelBookId, travelStatus);
        return false;
    }

    /**
     * Serializes the relation bill under the key billapplication and opens the expense claim
     * creation screen with it.
     */
    public void onGotoNext(View view) {
        logDebug((Object) ("go to next==" + view.getId()));
        Bundle args = new Bundle();
        args.putString("billapplication", JsonUtils.toJson(getRelationBill()));
        openActivity(TravelExpensesClaimBillCreateActivity.class, args);
    }

    public RelationTravelApplicationBill getRelationBill() {
        return relationBill;
    }

    /**
     * Each call replaces the previous relation bill with a new one, filled field by field from the
     * bill's getters exactly as written.
     */
    public void buildRelationBill(SubmitedTravelApplicationBillDetail bill) {
        relationBill = new RelationTravelApplicationBill();
        relationBill.setUuid(bill.getId());
        relationBill.setRemark(bill.getRemark());
        relationBill.setUpdateOn(bill.getUpdatedOn());
        relationBill.setBillApprovalStatus(bill.getBillApprovalStatus());
        relationBill.setType(bill.getFinanceApprovalStatus());
        relationBill.setCreateBy(bill.getCurrencySettleType());
    }

}
