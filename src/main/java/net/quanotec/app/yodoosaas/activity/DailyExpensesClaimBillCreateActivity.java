/*
 * Builds and edits a daily expense claim bill. The expenses to claim come from intent extras or
 * from ChooseExpenseActivity (request 0x21), and they are de-duplicated by id into expensesById,
 * which backs the swipe list. The associated application bill comes from
 * ChooseDailyApplicationBillActivity (request 0x22) or from a JSON intent extra. On save, the
 * expense ids become BillBook entries on the bill from createBaseClaimBill, which BillApi creates
 * or updates depending on getBillUuid. When an existing bill loads, onSuccess2 fills every field
 * and remembers the bill's original expenses so the chooser can offer them again.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.CashExpenseAdapter;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.ApprovalTypeController;
import net.quanotec.app.yodoosaas.controller.BillCateController;
import net.quanotec.app.yodoosaas.controller.CurrencyController2;
import net.quanotec.app.yodoosaas.common.DitchIconMapper;
import net.quanotec.app.yodoosaas.entity.BillBook;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.DailyExpenseBill;
import net.quanotec.app.yodoosaas.entity.DailyExpenseClaimBill;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.entity.RelationBaseApplicationBill;
import net.quanotec.app.yodoosaas.entity.RelationDailyExpensesApplicationBill;
import net.quanotec.app.yodoosaas.entity.RelationTravelApplicationBill;
import net.quanotec.app.yodoosaas.entity.SaveDailyExpensesClaimBillDetail;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

// 日常报销单
public class DailyExpensesClaimBillCreateActivity extends BaseClaimBillCreateActivity implements AdapterView.OnItemClickListener,
		net.quanotec.app.base.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener {

	@ViewInject(id = R.id.lv_expense)
	private SwipeMenuListView expenseListView;
	/**
	 * Display rows for the expense list; every change to expensesById is mirrored here so the list
	 * and the saved ids stay the same set.
	 */
	private CashExpenseAdapter expenseAdapter;

	/**
	 * Stays null for a new bill; fillBillDetail builds it from the loaded bill so the application
	 * chooser can show the already linked application.
	 */
	private RelationDailyExpensesApplicationBill dailyApplicationBill;

	/**
	 * Keyed by expense id and the single source for what is saved and what the chooser marks as
	 * selected; putting a repeated id keeps only the last expense with that id.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, ExpensesList> expensesById = new HashMap<>();
	/**
	 * Reused on every save: cleared and rebuilt from expensesById so earlier attempts leave no
	 * stale ids.
	 */
	private List<BillBook> billBooks = new ArrayList<>();
	/**
	 * The expenses the stored bill already had, kept so the chooser can show them again when the
	 * bill is edited.
	 */
	private List<ExpensesList> copiedExpenses = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expenses_claim_bill);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		expenseAdapter = new CashExpenseAdapter(this);

		// Assigns the list view straight from the layout, because initData and initListener call
		// methods on it.
		expenseListView = (SwipeMenuListView) findViewById(R.id.lv_expense);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);

		setTitle(R.string.title_common_cost_reimbursement);
		expenseListView.setAdapter(expenseAdapter);
		AppUtils2.fitListViewHeightOnChange(this, expenseListView);
		// Hidden until refreshOpenApprovalGrid has at least one row to show.
		expenseListView.setVisibility(View.GONE);

		// 是否从费用详情里创建的报销单据
		ExpensesList expenses = getIntentBundle().getParcelable("expenses");
		// A single expense passed as a parcelable becomes a one-item list; if "expenses_list" is
		// also present, that list replaces it, because refreshOpenApprovalGrid clears before
		// filling.
		if (expenses != null) {
			List<ExpensesList> lst = new ArrayList<ExpensesList>();
			lst.add(expenses);
			this.refreshOpenApprovalGrid(lst);
		}
		String strExpenses = getIntentBundle().getString("expenses_list");
		if (!TextUtils.isEmpty(strExpenses)) {
			this.refreshOpenApprovalGrid(JsonUtils.fromJson(strExpenses, new TypeToken<List<ExpensesList>>() {
			}.getType()));
		}

		String strApplicationBill = getIntentBundle().getString("billapplication");
		// The application JSON is parsed as a travel application bill and turned into the
		// associated-bill display by applyTravelApplication.
		if (!TextUtils.isEmpty(strApplicationBill)) {
			RelationTravelApplicationBill billapplication = JsonUtils.fromJson(strApplicationBill,
					new TypeToken<RelationTravelApplicationBill>() {
					}.getType());

			applyTravelApplication(billapplication);

		}
	}

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);

        expenseListView.setMenuCreator(this);
        expenseListView.setOnMenuItemClickListener(this);
        expenseListView.setOnItemClickListener(this);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results that carry data are handled; a cancelled chooser leaves the
		// expenses and the association unchanged.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			// Matches the request code used for ChooseExpenseActivity in onClick; the returned
			// list replaces the whole current selection rather than adding to it.
			case 0x21:
				List<ExpensesList> expenses = JsonUtils.fromJson(data.getStringExtra("expenses"),
						new TypeToken<List<ExpensesList>>() {
						}.getType());
				this.refreshOpenApprovalGrid(expenses);
				break;
			case 0x22:
				RelationDailyExpensesApplicationBill billapplication = (RelationDailyExpensesApplicationBill) data
						.getSerializableExtra("dailyApplication");
				// A null application from the chooser clears the associated bill.
				if (billapplication == null) {
					setAssociatedBill((RelationBaseApplicationBill) null);
					break;
				}

				// The application's type is looked up in BillCateController to supply the display
				// name, icon and category for the relation object.
				int relationBillType = billapplication.getType();
				BillCate relationBillCate = BillCateController.getInstance(this).getBillCate(relationBillType);

				RelationBaseApplicationBill relationBill = new RelationBaseApplicationBill();
				relationBill.setUpdatedOn(billapplication.getUpdateOn());
				relationBill.setTypeName(relationBillCate.getName());
				relationBill.setRemark(billapplication.getRemark());
				relationBill.setId(billapplication.getUuid());
				relationBill.setType(relationBillCate.getCate());
				relationBill.setCreatedBy(billapplication.getCreateBy());
				relationBill.setIcon(relationBillCate.getIcon());

				setAssociatedBill(relationBill);
				break;
			}
			return;
		}
	}

	@Override
	public void onSaveTypeSelected(SaveType saveType) {
		super.onSaveTypeSelected(saveType);
		// Only submitting checks approvers: when getUnreadCount() returns 1, an empty or null
		// approver list stops the save with a toast before any request is made.
		if (saveType == SaveType.SAVE_SUBMIT) {
			if (YodooApplication.getInstance().getUnreadCount() == 1) {
				if (getOpenApprovalUserIds() == null || getOpenApprovalUserIds().size() == 0) {
					showToast(R.string.toast_check_approval_person);
					return;
				}
			}
		}
		showLoadingDialog(this).show();
		// 将费用项中的ID构造成List<BillBook>对象
		billBooks.clear();
		// Only the id is set on each BillBook; for example, expenses with ids 5, 7 and 9 yield
		// three BillBooks carrying just those ids.
		for (ExpensesList expenses : expensesById.values()) {
			BillBook billBook = new BillBook();
			billBook.setId(expenses.getId());
			billBooks.add(billBook);

		}

		// The cast relies on createBaseClaimBill returning a DailyExpenseClaimBill for this
		// activity.
		DailyExpenseClaimBill bill = (DailyExpenseClaimBill) createBaseClaimBill();
		bill.setBillBooks(billBooks);
		BillApi billApi = BillApi.getInstance(this);

		// With no bill uuid a new bill is created; otherwise the existing one is updated using its
		// type and uuid.
		if (TextUtils.isEmpty(getBillUuid())) {
			billApi.saveClaimBill(bill, getCallback());
		} else {
			billApi.saveClaimBill(getBillType(), getBillUuid(), bill, getCallback());
		}
	}

	// 事件
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_add_expense: {
			// 选择费用项
			String billId = getIntentBundle().getString("uuid");
			Bundle params = new Bundle();
			if (!TextUtils.isEmpty(billId)) {
				params.putString("existsExpenses", JsonUtils.toJson(copiedExpenses));
			}
			// The ids already in expensesById are sent so the chooser can pre-select them, and its
			// result comes back under request 0x21.
			ArrayList<Integer> selectedExpenses = new ArrayList<Integer>();
			for (ExpensesList expenses : expensesById.values()) {
				selectedExpenses.add(expenses.getId());
			}
			params.putIntegerArrayList("selectedExpenses", selectedExpenses);
			params.putInt("expenses_source", DitchIconMapper.ExpenseSource.APPLY.getValue());

			openActivityForResult(ChooseExpenseActivity.class, params, 0x21);
			break;
		}
		case R.id.ll_add_associated_travel: {

			Bundle params = new Bundle();
			// Sends the linked application (null for a new bill) and the current associated id,
			// and the result comes back under request 0x22.
			params.putSerializable("existsApplicationBill", dailyApplicationBill);
			params.putString("selectedApplicationBill", getAssociatedBillId());
			openActivityForResult(ChooseDailyApplicationBillActivity.class, params, 0x22);
			break;
		}
		}
	}

	@Override
	public boolean isInputValid() {
		// A claim needs both the base fields and at least one expense.
		return super.isInputValid() && expensesById.size() > 0;
	}

	@Override
	public void showValidationError() {
		// Base field errors are reported first; the missing-expense toast only appears once the
		// base input passes.
		if (!super.isInputValid()) {
			super.showValidationError();
			return;
		}
		if (expensesById.size() == 0) {
			showToast(R.string.toast_please_add_expenses);
		}
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// Removing from both the adapter and expensesById keeps the deleted expense out of the
		// next save and out of the chooser's selection.
		ExpensesList expenses = expenseAdapter.getItem(position);
		expenseAdapter.remove(expenses);
		expensesById.remove(expenses.getId());

		if (expenseAdapter.getCount() > 0) {
			expenseListView.setVisibility(View.VISIBLE);
		} else {
			expenseListView.setVisibility(View.GONE);
		}

		return false;
	}

	@Override
	public void onSuccess2(Object saveBillDetail) {
		// The loaded detail is expected to be a SaveDailyExpensesClaimBillDetail and is passed on
		// to fillBillDetail.
		fillBillDetail((SaveDailyExpensesClaimBillDetail) saveBillDetail);
	}

	// 展示数据
	public void fillBillDetail(SaveDailyExpensesClaimBillDetail billDetail) {

		// The base class fills the common fields first, before the fields specific to this bill
		// are set.
		super.onSuccess2(billDetail);
		int approvalType = billDetail.getApprovalType();
		setApprovalMethod(approvalType);
		// 审批方式
		ApprovalTypeController ctrl = ApprovalTypeController.getInstance(this.currentActivity);
		setApprovalMethod(ctrl.getApprovalType(approvalType));
		// 核算部门
		String departName = billDetail.getTallyDepartName();
		setAccountingDepartment(billDetail.getTallyDepartId(), departName);
		setAccountingDepartment(departName);
		// 项目
		String projectName = billDetail.getTallyProjectName();
		setProjectById(billDetail.getTallyProjectId(), projectName);
		setProject(projectName);
		// 收款方信息
		setPaymentMethod(null);
		loadPaymentType(billDetail.getPayType(), new HttpRequest.ResultCallback() {
			@Override
			public void onSuccess2(Object object) {
				applyPaymentType((StaticData.PaymentTypeBean) object);
			}

			@Override
			public void onError2(int errCode, String errMessage) {
			}

			public void applyPaymentType(StaticData.PaymentTypeBean bean) {
				setPaymentMethod(bean.getName());
			}
		});
		int currencyType = billDetail.getCurrencySettleType();
		setCurrencyType(currencyType);
		setSettlementCurrency(CurrencyController2.getInstance(currentActivity).getCurrencyName(currencyType));
		setRemark(billDetail.getRemark());
		setBeneficiary(billDetail.getReceiver());
		setCardNo(billDetail.getBankNo());
		setBankAccount(billDetail.getBankName());
		// 展开
		setPayeeInfoExpanded(true);
		// 费用项
		List<ExpensesList> copiedExpexpenses = billDetail.getCopyBooks();
		this.refreshOpenApprovalGrid(copiedExpexpenses);
		this.setCopyBooks(copiedExpexpenses);

		// 关联的申请单
		DailyExpenseBill associatedBill = billDetail.getDailyExpenseBill();
		// Gives the loaded application the display data of the daily-expenses application category
		// and builds dailyApplicationBill for the chooser.
		if (associatedBill != null) {
			int billCategory = BillCateController.BillCateType.DAILY_EXPENSES_APPLICATION.getValue();
			BillCate billCate = BillCateController.getInstance(this).getBillCate(billCategory);

			associatedBill.setTypeName(billCate.getName());
			associatedBill.setIcon(billCate.getIcon());
			associatedBill.setType(billCate.getCate());
			associatedBill.setCreatedBy(associatedBill.getCreatedBy());

			dailyApplicationBill = new RelationDailyExpensesApplicationBill();
			dailyApplicationBill.setUuid(associatedBill.getId());
			dailyApplicationBill.setRemark(associatedBill.getRemark());
			dailyApplicationBill.setType(billCategory);
			dailyApplicationBill.setUpdateOn(associatedBill.getUpdatedOn());

		}
		// A null associatedBill here clears any association shown.
		setAssociatedBill(associatedBill);

		// 向外借款
		Collection cashAdvanceBills = billDetail.getCashAdvanceBills();
		setCashAdvanceBills(cashAdvanceBills);
		// 加载可审批人员
		loadOpenApprovalUsers(billDetail.getApplyUserIds(), true);
	}

	// 刷新费用起目数据
	public void refreshOpenApprovalGrid(List expenses) {
		expenseAdapter.clear();
		expensesById.clear();
		if (expenses != null) {
			for (ExpensesList expense : (List<ExpensesList>) expenses) {
				expensesById.put(expense.getId(), expense);
			}
			expenseAdapter.addAll(expensesById.values());
		}

		if (expenseAdapter.getCount() == 0) {
			expenseListView.setVisibility(View.GONE);
		} else {
			expenseListView.setVisibility(View.VISIBLE);
		}
	}

	// 保存单据原有的费用项
	public void setCopyBooks(List<ExpensesList> copyBooks) {
		this.copiedExpenses.clear();
		if (copyBooks != null) {
			this.copiedExpenses.addAll(copyBooks);
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a row passes that expense's id and temp type to showDialogA.
        ExpensesList expenses = (ExpensesList) parent.getItemAtPosition(position);
        showDialogA(expenses.getId(), expenses.getTempType());
    }

    /**
     * Builds the associated-bill display from a travel application the same way as the 0x22 result
     * branch, and clears the association when given null.
     */
    private void applyTravelApplication(RelationTravelApplicationBill billapplication) {
        if (billapplication == null) {
            setAssociatedBill((RelationBaseApplicationBill) null);
            return;
        }

        int relationBillType = billapplication.getType();
        BillCate relationBillCate = BillCateController.getInstance(this).getBillCate(relationBillType);

        RelationBaseApplicationBill relationBill = new RelationBaseApplicationBill();
        relationBill.setUpdatedOn(billapplication.getUpdateOn());
        relationBill.setTypeName(relationBillCate.getName());
        relationBill.setRemark(billapplication.getRemark());
        relationBill.setId(billapplication.getUuid());
        relationBill.setType(relationBillCate.getCate());
        relationBill.setCreatedBy(billapplication.getCreateBy());
        relationBill.setIcon(relationBillCate.getIcon());

        setAssociatedBill(relationBill);
    }

}
