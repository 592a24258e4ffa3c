/*
 * Shows a submitted daily expense claim for reading only. Both onSuccess2 and onBillLoaded route
 * to fillBillDetail, which fills the header through the base class setters. It gives the expense
 * groups to BookAdapter in an expandable list and builds one collapsible row per currency for the
 * advance and settlement amounts. The expense and settlement sections stay hidden until a loaded
 * bill has data for them. Tapping an expense opens its detail together with the bill id stored in
 * detailId.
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
import net.quanotec.app.yodoosaas.controller.ApprovalTypeController;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.AdvancesAmountData;
import net.quanotec.app.yodoosaas.entity.Amount;
import net.quanotec.app.yodoosaas.entity.BaseSubmitedBill;
import net.quanotec.app.yodoosaas.entity.Book;
import net.quanotec.app.yodoosaas.entity.BookData;
import net.quanotec.app.yodoosaas.entity.SubmitedDailyExpensesClaimBillDetail;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 日常报销单详情
 */
public class DailyExpensesClaimDetailActivity extends BaseBillDetailActivity implements ExpandableListView.OnChildClickListener {
	@ViewInject(id = R.id.lv_travel_expense)
	private ExpandableListView travelExpenseList;
	/**
	 * Serves the expense groups and children of the expandable list; it is created in initView and
	 * filled in fillBillDetail.
	 */
	private BookAdapter bookAdapter;
	@ViewInject(id = R.id.ll_claim_settlement_amount)
	private LinearLayout settlementContainer;
	@ViewInject(id = R.id.tv_subject_remark)
	private TextView remarkView;
	@ViewInject(id = R.id.claim_items)
	private View claimItemsView;

	@ViewInject(id = R.id.claim_settlement_amount)
	private View settlementView;

	/**
	 * Set by fillBillDetail and passed by onChildClick, so expense taps rely on the bill having
	 * loaded first.
	 */
	private String detailId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_expense_claim_detail);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		bookAdapter = new BookAdapter(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		setTitle(R.string.title_common_cost_reimbursement);
		travelExpenseList.setFocusable(false);
		travelExpenseList.setAdapter(bookAdapter);

		// Both sections start hidden, and fillBillDetail reveals each one only when the bill has
		// entries for it.
		claimItemsView.setVisibility(View.GONE);
		settlementView.setVisibility(View.GONE);

	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		super.initListener(savedInstanceState);
		travelExpenseList.setOnChildClickListener(this);
	}

	@Override
	public void onSuccess2(Object object) {
		fillBillDetail((SubmitedDailyExpensesClaimBillDetail) object);
	}

	@Override
	public void onBillLoaded(BaseSubmitedBill bill) {
		fillBillDetail((SubmitedDailyExpensesClaimBillDetail) bill);
	}

	// 报销单
	public void fillBillDetail(SubmitedDailyExpensesClaimBillDetail bill) {
		// Calls the base onBillLoaded directly, since this class's own override would route back
		// into fillBillDetail.
		super.onBillLoaded(bill);
		super.setApplicant(bill.getProposer());
		super.setApplicationDepartmentById(bill.getCreatedBy());

		super.setApprovalMethod(ApprovalTypeController.getInstance(this).getApprovalType(bill.getApprovalType()));
		super.setAccountingDepartment(bill.getTallyDepartName());
		super.setProject(bill.getTallyProjectName());
		detailId = bill.getId();
		// 费用项目
		List<BookData> books = bill.getBookDatas();

		// A null or empty list hides the expense section.
		if (books != null && books.size() > 0) {
			claimItemsView.setVisibility(View.VISIBLE);
		} else {
			claimItemsView.setVisibility(View.GONE);
		}

		bookAdapter.setBookDatas(books);

		List<AdvancesAmountData> amountDatas = bill.getAdvancesAmountDatas();

		if (amountDatas != null && amountDatas.size() > 0) {
			settlementView.setVisibility(View.VISIBLE);
		} else {
			settlementView.setVisibility(View.GONE);
		}
		// 获取借支款
		addSettlementItems(settlementContainer, amountDatas);
		// 备注
		remarkView.setText(bill.getRemark());
		setCreateInfo(bill.getCreatedBy(), bill.getUpdatedOn());
		//申请时间
		setCreateInfo(bill.getCreatedBy(), bill.getCreatedOn());
	}

	// 借款和结算
	private void addSettlementItems(LinearLayout container, List<AdvancesAmountData> amountDatas) {
		// The container is cleared first so that loading the bill again does not duplicate rows; a
		// null list leaves it empty.
		container.removeAllViews();
		if (amountDatas == null) {
			return;
		}
		int size = amountDatas.size();
		for (int i = 0; i < size; i++) {
			// Each currency gets its own inflated row, added to the container before its fields
			// are filled.
			View view = View.inflate(this, R.layout.item_claim_settlement_amount, null);
			container.addView(view);
			AdvancesAmountData amountData = amountDatas.get(i);
			final ImageView arrow = (ImageView) view.findViewById(R.id.iv_arrow);
			TextView currencyAmount = (TextView) view.findViewById(R.id.tv_curreny_amount);
			View currencyLayout = view.findViewById(R.id.ll_currency);
			final View advanceItemLayout = view.findViewById(R.id.ll_advance_item);
			TextView budget = (TextView) view.findViewById(R.id.tv_application_budget);
			TextView claim = (TextView) view.findViewById(R.id.tv_actual_claim_amount);
			TextView advance = (TextView) view.findViewById(R.id.tv_advance_amount);
			TextView paymentAmount = (TextView) view.findViewById(R.id.tv_payment_amount);
			// The header shows the currency code and the formatted total, separated by a space;
			// budget, actual claim, advance and payment amounts fill the collapsible part.
			currencyAmount.setText(String.format("%s %s", amountData.getCode(), DateFormats.amountFormat.format(amountData.getAmount())));
			Amount amounts = amountData.getAmounts();
			budget.setText(DateFormats.amountFormat.format(amounts.getBudgetAmount()));
			claim.setText(DateFormats.amountFormat.format(amounts.getRealityAmount()));
			advance.setText(DateFormats.amountFormat.format(amounts.getAdvanceAmount()));
			paymentAmount.setText(DateFormats.amountFormat.format(amounts.getPayAmount()));
			// 点击展开或收起明细
			currencyLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each row captures its own arrow and detail layout, so tapping a header
					// toggles only that row; the arrow is rotated toward expanded when the detail
					// was hidden.
					int visibility = advanceItemLayout.getVisibility();
					AppUtils2.rotateArrow(currentActivity, arrow, visibility == View.GONE);
					if (visibility == View.VISIBLE) {
						advanceItemLayout.setVisibility(View.GONE);
					} else {
						advanceItemLayout.setVisibility(View.VISIBLE);
					}
				}

			});

		}
	}

	// 事件
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Looks up the tapped expense by group and child position and opens it with this bill's
		// id.
		Book book = bookAdapter.getBook(groupPosition, childPosition);
		openExpenseDetail(book.getBookId(), book.getTempType(),detailId);
		return false;
	}

}
