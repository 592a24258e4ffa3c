/*
 * Shows one submitted travel application bill and offers the actions allowed for it. Setup
 * attaches the budget, advance and itinerary adapters, clears the work message that opened the
 * screen and requests the bill by uuid. The detail arrives in showBillDetail through onBillLoaded
 * or onSuccess2, which fills the views, may turn the look type and status into an approval view,
 * and decides which buttons appear. showBillDetail also stores orderNo, passengers, createdBy,
 * billApprovalStatus and ifTrip, and the click handlers read these later, so those handlers give
 * sensible results only after a load. The delete and withdraw callbacks close the screen on
 * success.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.AdvanceAmountAdapter;
import net.quanotec.app.yodoosaas.adapter.BudgetExpandableAdapter;
import net.quanotec.app.yodoosaas.adapter.TravelAddAdapter;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.dateformat.DateFormats.BillStatus;
import net.quanotec.app.yodoosaas.common.DitchIconMapper;
import net.quanotec.app.yodoosaas.controller.ApprovalController;
import net.quanotec.app.yodoosaas.controller.ApprovalController.ApprovalStatus;
import net.quanotec.app.yodoosaas.controller.ApprovalTypeController;
import net.quanotec.app.yodoosaas.controller.WorkMessageController;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.BaseSubmitedBill;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.entity.CashAdvance;
import net.quanotec.app.yodoosaas.entity.CityInfo;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.entity.FormatCostBudget;
import net.quanotec.app.yodoosaas.entity.NewTravelBookDTO;
import net.quanotec.app.yodoosaas.entity.PassengerBean;
import net.quanotec.app.yodoosaas.entity.RelationTravelApplicationBill;
import net.quanotec.app.yodoosaas.entity.SubmitedTravelApplicationBillDetail;
import net.quanotec.app.yodoosaas.entity.TravelBookbeans;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.IOSDialog;

public class TravelApplicationDetailActivity extends BaseBillDetailActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TravelAddAdapter travelAddAdapter;
	@ViewInject(id = R.id.btn_look_detail_status)
	private Button lookDetailStatusButton;
	@ViewInject(id = R.id.view_line)
	private View lineView;
	@ViewInject(id = R.id.btn_goto_next)
	private Button gotoNextButton;
	@ViewInject(id = R.id.view_line_query_order)
	private View queryOrderLineView;
	@ViewInject(id = R.id.btn_query_travel_order)
	private Button queryTravelOrderButton;
	@ViewInject(id = R.id.tv_start_date)
	private TextView startDateView;
	@ViewInject(id = R.id.tv_end_date)
	private TextView endDateView;
	@ViewInject(id = R.id.view_line_delete_bill)
	private View deleteBillLineView;
	@ViewInject(id = R.id.btn_delete_bill)
	private Button deleteBillButton;

	/**
	 * Taken from the loaded detail; used for the order label, the sync request, the order query
	 * screen and the itinerary screen's "orderId".
	 */
	private String orderNo;
	/**
	 * Read from the intent in initListener; keys the bill load, delete and withdraw, and is sent
	 * as "orderNumber" to the TMC rating screen.
	 */
	private String uuid;
	private RelationTravelApplicationBill relationBill;
	/**
	 * Stays null until saveCreateInfo or showBillDetail points it at the intent bundle; onClick
	 * falls back to getIntentBundle() while it is still null.
	 */
	private Bundle extras2;
	private List<PassengerBean> passengers;
	/**
	 * ifTrip, billApprovalStatus and createdBy are copied from the loaded detail so onItemClick
	 * can decide what the itinerary screen may edit.
	 */
	private boolean ifTrip;
	private int billApprovalStatus;
	private int createdBy;
	private Button synButton;
	private IOSDialog dialog;
	/**
	 * Intent flag "tmcstatus" (default false); when true, onGotoNext opens TMC rating and skips
	 * the withdraw branch.
	 */
	private boolean tmcStatus;
	/**
	 * Status the screen was opened with; showBillDetail may write a new status into the bundle,
	 * but this field keeps the opening value, which onGotoNext checks.
	 */
	private BillStatus billStatus;


	@ViewInject(id = R.id.tv_travel_bill_orderid)
	private TextView orderIdView;
	@ViewInject(id = R.id.tv_travel_qurey_remark)
	private TextView remarkView;
	@ViewInject(id = R.id.tv_query_peers_who)
	private TextView peersWhoView;
	@ViewInject(id = R.id.tv_peers_who_count)
	private TextView peersCountView;
	@ViewInject(id = R.id.tv_approval_method)
	private TextView approvalMethodView;
	@ViewInject(id = R.id.tv_accounting_department)
	private TextView accountingDepartmentView;
	@ViewInject(id = R.id.tv_for_project)
	private TextView projectView;
	@ViewInject(id = R.id.travel_budget)
	private View budgetView;
	@ViewInject(id = R.id.tv_budget)
	private TextView budgetTextView;
	@ViewInject(id = R.id.lv_budget)
	private ExpandableListView budgetListView;
	private BudgetExpandableAdapter budgetAdapter;
	@ViewInject(id = R.id.advance_amount)
	private View advanceAmountView;
	@ViewInject(id = R.id.lv_advance_amount)
	private ListView advanceAmountListView;
	private AdvanceAmountAdapter advanceAmountAdapter;

	@ViewInject(id = R.id.lv_travel_query_list)
	private SwipeMenuListView travelQueryListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_query_detail);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		budgetAdapter = new BudgetExpandableAdapter(this);
		advanceAmountAdapter = new AdvanceAmountAdapter(this);
		travelAddAdapter = new TravelAddAdapter(this);
		setBackTitleRes(R.string.back);
		setTitle(R.string.title_travel_application_bill);
		synButton = getRightButton();
		synButton.setText(R.string.label_syn_business_travle);

		dialog = new IOSDialog(this);
		dialog.setMessage(R.string.toast_syn_business_travle);
		dialog.setNegativeButton(R.string.btn_no, null);
		dialog.setPositiveButton(R.string.btn_yes, syncConfirmListener);

	}

	/**
	 * All three lists are attached and the budget and advance sections hidden before any data
	 * exists; showBillDetail reveals them later.
	 */
	@Override
	public void initData(Bundle savedInstanceState) {
		budgetTextView.setText(R.string.lable_budget);
		budgetListView.setFocusable(false);
		advanceAmountListView.setFocusable(false);
		budgetListView.setAdapter(budgetAdapter);
		advanceAmountListView.setAdapter(advanceAmountAdapter);
		AppUtils2.fitListViewHeightOnChange(this, budgetListView);
		AppUtils2.fitListViewHeightOnChange(this, advanceAmountListView);
		advanceAmountListView.setVisibility(View.GONE);
		budgetView.setVisibility(View.GONE);
		advanceAmountView.setVisibility(View.GONE);
		travelQueryListView.setAdapter(travelAddAdapter);
		AppUtils2.fitListViewHeightOnChange(this, travelQueryListView);
		super.initData(savedInstanceState);
		Bundle extras = getIntentBundle();
		String msgId = extras.getString("msgId");
		int workMessageType = extras.getInt("workMessageType", -1);
		tmcStatus = extras.getBoolean("tmcstatus",false);
		if (tmcStatus) {
			lineView.setVisibility(View.VISIBLE);
			gotoNextButton.setVisibility(View.VISIBLE);
			gotoNextButton.setText(getString(R.string.label_tmc_title));
		}
		billStatus = (BillStatus) extras.getSerializable("status");
		boolean billResource = extras.getBoolean("bill_resource",false);
		// This runs after the TMC block, so when both conditions hold, the visibility and withdraw
		// label set here are what remain.
		if (billStatus == BillStatus.STATUS_WAIT_APPROVAL) {

			// bill_resource true hides the withdraw button and its divider; otherwise both are
			// shown.
			lineView.setVisibility(billResource ? View.GONE:View.VISIBLE);
			gotoNextButton.setVisibility(billResource ? View.GONE:View.VISIBLE);
			gotoNextButton.setText(getString(R.string.btn_withdraw_bill));

		}

		if (!TextUtils.isEmpty(msgId)) {
			WorkMessageController.getInstance(this).clearMessage(msgId);
		}
		// -1 is the default when no "workMessageType" was passed, so this block runs only for
		// screens opened with a message type.
		if (workMessageType != -1) {
			WorkMessageController.getInstance(this).clearMessageType(workMessageType);
			WorkMessageController.getInstance(this).refreshUnread();
		}
		// 点击消息更新成已读
		if (!TextUtils.isEmpty(msgId) && workMessageType != -1
				&& workMessageType != 0) {
			// Runs only with a message id and a type other than -1 or 0. For example, type 0 still
			// clears that message type above but is never marked read here.
			WorkMessageController.getInstance(currentActivity).markRead(msgId, null);
		}
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		deleteBillButton.setOnClickListener(this);
		travelQueryListView.setOnItemClickListener(this);
		uuid = getIntentBundle().getString("uuid");
		showLoadingDialog(this).show();
		BillApi.getInstance(this).getTravelApplicationBill(uuid, this);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btn_look_detail_status:
			// Prefers extras2 because, after a load, it carries the rewritten status, lookType,
			// creator and time for the status screen.
			Bundle extras = extras2 == null ? getIntentBundle():extras2;
			openActivity(BillStatusActivity.class, extras);

			break;
		case R.id.lay_peers_who:
			// The list is wrapped in a detail object so the peers screen gets JSON under
			// "passengers" shaped like a bill detail; with no passengers the tap does nothing.
			if (passengers != null && passengers.size() > 0) {
				Bundle bundle = new Bundle();
				SubmitedTravelApplicationBillDetail bean = new SubmitedTravelApplicationBillDetail();
				bean.setPassengerBean(passengers);
				bundle.putString("passengers", JsonUtils.toJson(bean));
				openActivity(UserPeerswhoActivity.class, bundle);
			}
			break;
		case R.id.btn_delete_bill:
			showLoadingDialog(this).show();
			// Deletes using the travel application type code and this bill's uuid; deleteCallback
			// toasts and closes on success.
			BillApi.getInstance(this).deleteBill(
					DitchIconMapper.WaitBillType.TRAVEL_APPLICATION.getType(), uuid,
					deleteCallback);
			break;
		default:
			break;
		}

	}

	/**
	 * Fills every view from the loaded detail, then derives lookType and status for the status
	 * button and adds the AGREE-only actions. Fields set here are used by the click handlers.
	 */
	public void showBillDetail(
			SubmitedTravelApplicationBillDetail object) {
		dismissLoadingDialog();
		ifTrip = object.isIfTrip();
		billApprovalStatus = object.getBillApprovalStatus();
		createdBy = object.getCreatedBy();
		orderNo = object.getOrderNo();
		orderIdView.setText(getString(R.string.lable_order_no,orderNo));
		ApprovalTypeController typeController = ApprovalTypeController
				.getInstance(this);
		approvalMethodView.setText(typeController.getApprovalTypeName(object
				.getApprovalType()));
		accountingDepartmentView.setText(object.getTallyDepartName());
		projectView.setText(object.getTallyProjectName());

		List<FormatCostBudget> budgets = object.getFormatCostBudgets();
		if (budgets != null && budgets.size() > 0) {
			budgetView.setVisibility(View.VISIBLE);
		} else {
			budgetView.setVisibility(View.GONE);
		}
		// The adapter gets the list even when it is null or empty; only the section visibility
		// depends on its size.
		budgetAdapter.setData(budgets);
		// The advance list is cleared before adding so a second load shows only the new advances.
		advanceAmountAdapter.clear();
		List<CashAdvance> advances = object.getAdvances();
		if (advances != null && advances.size() > 0) {
			advanceAmountView.setVisibility(View.VISIBLE);
			advanceAmountAdapter.addAll(advances);
		} else {
			advanceAmountView.setVisibility(View.GONE);
		}
		// List visibility follows the adapter count after the clear and add, so it matches the
		// section visibility set just above.
		if (advanceAmountAdapter.getCount() == 0) {
			advanceAmountListView.setVisibility(View.GONE);
		} else {
			advanceAmountListView.setVisibility(View.VISIBLE);

		}

		remarkView.setText(object.getRemark());
		// Start and end dates are millisecond timestamps, turned into Date and formatted with the
		// BillStatus date format.
		long time = object.getStartDate();
		long end = object.getEndDate();
		String start = DateFormats.BillStatus.format(new Date(time));
		startDateView.setText(start);
		String endtime = DateFormats.BillStatus.format(new Date(end));
		endDateView.setText(endtime);
		// Writes "time" and "createBy" into the intent bundle. Because this binds extras2 first,
		// the null check that follows finds it already set.
		saveCreateInfo(object.getCreatedBy(), object.getCreatedOn());
		// extras2 is set lazily and is the same Bundle object returned by getIntentBundle(), so the puts
		// below also change the activity's own extras.
		if (extras2 == null) {
			extras2 = getIntentBundle();
		}

		// Read from getIntentBundle(), not extras2, so the lookType and status checked here are always
		// the ones the screen was opened with, even if an earlier load already wrote APPROVAL and
		// STATUS_WAIT_APPROVAL into extras2.
		LookType lookType = (LookType) getIntentBundle().getSerializable("lookType");
		if (lookType == null) {
			lookType = LookType.COMMON;
		}
		BillStatus status = (BillStatus) getIntentBundle().getSerializable("status");
		// Example: opened from a common list with status STATUS_APPROVED and whetherShenpi 1, the
		// view switches to APPROVAL with STATUS_WAIT_APPROVAL, so the button below shows the
		// approval label.
		if (lookType == LookType.COMMON
				&& status != BillStatus.STATUS_SUBMITED
				&& object.getWhetherShenpi() == 1) {// 通用,非已提交状态,如果待审批,则变成审批调用
			status = BillStatus.STATUS_WAIT_APPROVAL;
			lookType = LookType.APPROVAL;
			extras2.putSerializable("status", status);
			extras2.putSerializable("lookType", lookType);

		}


		// True gives the "look status" label and false the approval label. COMMON always yields
		// true; APPROVAL with STATUS_WAIT_APPROVAL yields false.
		boolean approval = (lookType == LookType.COMMON)
				|| (status == BillStatus.STATUS_APPROVED)
				|| (status == BillStatus.STATUS_INFORM);

		lookDetailStatusButton
				.setText(approval ? R.string.btn_look_bill_status
						: R.string.btn_approval);
		lookDetailStatusButton.setVisibility(View.VISIBLE);


		// Updates the list item passed in as "object": a creator of 0 counts as unset and is
		// filled from the detail, and the remark is refreshed.
		BusinessBillList billList = (BusinessBillList) extras2.getSerializable("object");
		if (billList != null ){
			if (billList.getCreateBy() == 0){
				billList.setCreateBy(object.getCreatedBy());
			}
			billList.setRemark(object.getRemark());
			extras2.putSerializable("object",billList);
		}

		passengers = object.getPassengerBean();
		// Example: three passengers give the count label with "3" and the first passenger's name;
		// one passenger sets the count text to null.
		if (passengers != null && passengers.size() > 0) {
			peersCountView
					.setText(passengers.size() > 1 ? getString(
							R.string.lable_peer_whos_,
							String.valueOf(passengers.size()))
							: null);
			peersWhoView.setText(passengers.get(0).getPassengerName());
		}

		List<TravelBookbeans> travelss = object.getTravelBookbeans();
		List<NewTravelBookDTO> travels = new ArrayList<>();
		// Converts each itinerary entry to the display DTO, keeping only city names; a missing
		// start or destination city becomes an empty string.
		for (TravelBookbeans b : travelss) {
			NewTravelBookDTO newTravelBookDTO = new NewTravelBookDTO();
			newTravelBookDTO.setId(b.getId());
			CityInfo f = b.getStartCity();
			CityInfo t = b.getToCity();
			newTravelBookDTO.setStartCity(f != null?f.getCityName():"");
			newTravelBookDTO.setStartTime(b.getStartTime());
			newTravelBookDTO.setToCity(t != null?t.getCityName():"");
			newTravelBookDTO.setEndTime(b.getEndTime());
			newTravelBookDTO.setHotelBooking(b.isHotelBooking());
			newTravelBookDTO.setTbType(b.getTbType());
			newTravelBookDTO.setRemark(b.getRemark());
			newTravelBookDTO.setGlobalFlag(b.getGlobalFlag());
			travels.add(newTravelBookDTO);
		}

		if (travels.size() > 0) {
			travelAddAdapter.addAll(travels);
		}

		// Only an AGREE approval status shows order query and the sync right button; delete also
		// needs ifCanDel equal to 1.
		if (object.getBillApprovalStatus() == ApprovalStatus.AGREE.getValue()) {
			queryOrderLineView.setVisibility(View.VISIBLE);
			queryTravelOrderButton.setVisibility(View.VISIBLE);
			synButton.setVisibility(View.VISIBLE);
			if (object.getIfCanDel() == 1) {
				deleteBillLineView.setVisibility(View.VISIBLE);
				deleteBillButton.setVisibility(View.VISIBLE);
			}

		}

	}

	@Override
	public void onBillLoaded(BaseSubmitedBill baseBillDetail) {
		showBillDetail((SubmitedTravelApplicationBillDetail) baseBillDetail);
	}

	@Override
	public void onSuccess2(Object data) {
		showBillDetail((SubmitedTravelApplicationBillDetail) data);
	}

	@Override
	public void onError2(int status, String msg) {
		dismissLoadingDialog();
		finish();
	}

	@Override
	public void onRightBtnClick(View view) {
		super.onRightBtnClick(view);
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NewTravelBookDTO travelBook = (NewTravelBookDTO) parent
				.getItemAtPosition(position);
		int travelBookID = travelBook.getId();
		String easemobId = YodooApplication.getInstance().getLoginUser()
				.getEasemobId();
		ApprovalStatus status = ApprovalController.getInstance(currentActivity)
				.getStatus(billApprovalStatus);
		boolean tripmodeSing = false;
		if (status == ApprovalStatus.AGREE
				|| status == ApprovalStatus.Financial_paymented_1) {
			tripmodeSing = true;
		}
		boolean sing = false;
		// With an empty easemob id for the logged-in user, sing stays false and sing_edit can
		// never be true.
		if (!TextUtils.isEmpty(easemobId)) {
			sing = easemobId.equals(UserDao2.getInstance(this).getEasemobId(
					createdBy));
		}

		boolean tripmode_hotel = false;
		if (status != ApprovalStatus.AGREE
				&& status != ApprovalStatus.REFUSE
				&& status != ApprovalStatus.Financial_settlement_termination
				&& status != ApprovalStatus.Financial_paymented_1) {
			tripmode_hotel = true;
		}
		Bundle extras = new Bundle();
		extras.putInt("travelBookID", travelBookID);
		extras.putBoolean("sing_edit", !ifTrip && tripmodeSing && sing);
		extras.putBoolean("tripmode_hotel", ifTrip || tripmode_hotel);
		extras.putString("approvalOrderNo", travelBook.getApprovalNo());
		extras.putString("orderId", orderNo);
		openActivity(TravelCtripQueryActivity.class, extras);
	}


	/**
	 * The TMC flag is checked first, so with tmcStatus true a waiting-approval bill opens rating
	 * instead of being withdrawn; in any other state nothing happens.
	 */
	public void onGotoNext(View view){

		if (tmcStatus){
			Bundle bundle = new Bundle();
			bundle.putString("orderNumber",uuid);
			openActivity(TmcRatingActivity.class,bundle);
		} else if (billStatus == BillStatus.STATUS_WAIT_APPROVAL) {
			showLoadingDialog(this).show();
			BillApi.getInstance(this).withdrawBill(DitchIconMapper.WaitBillType.TRAVEL_APPLICATION.getType(), uuid, withdrawCallback);
		}
	}

	/**
	 * Syncs using orderNo, which showBillDetail sets; the sync button only appears after a load
	 * with AGREE status. Errors only dismiss the dialog.
	 */
	DialogInterface.OnClickListener syncConfirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			TravelApplicationDetailActivity.this
					.showLoadingDialog(TravelApplicationDetailActivity.this);
			ApiClient.getInstance(TravelApplicationDetailActivity.this).syncBusinessTravel(orderNo,
					new HttpRequest.ResultCallback<String>() {

						@Override
						public void onSuccess2(String data) {
							dismissLoadingDialog();
							showToast(R.string.toast_syn_business_travle_success);

						}

						@Override
						public void onError2(int status, String msg) {
							dismissLoadingDialog();

						}
					});
		}
	};



	/**
	 * Stamps each returned expense with the relation bill's uuid and passes the list on; null or
	 * empty data gives an empty list.
	 */
	HttpRequest.ResultCallback<List<ExpensesList>> expensesCallback = new HttpRequest.ResultCallback<List<ExpensesList>>() {
		@Override
		public void onSuccess2(List<ExpensesList> data) {
			dismissLoadingDialog();
			List<ExpensesList> daos = new ArrayList<>();
			if (data != null && data.size() > 0) {
				for (ExpensesList list : data) {
					list.setTempTravelid(relationBill.getUuid());
					daos.add(list);
				}
			}
			onGotoNext(daos);
		}

		@Override
		public void onError2(int status, String msg) {
			dismissLoadingDialog();
		}
	};

	/**
	 * Opens expense claim creation in CREATE mode, passing the relation bill and the expenses as
	 * JSON strings.
	 */
	public void onGotoNext(List<ExpensesList> daos){
		Bundle extras = new Bundle();
		extras.putString("billapplication", JsonUtils.toJson(relationBill));
		extras.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
		extras.putString("expenses_list",JsonUtils.toJson(daos));
		openActivity(TravelExpensesClaimBillCreateActivity.class, extras);
	}



	/**
	 * On success it toasts and closes the screen; on error it only dismisses the dialog and the
	 * screen stays open.
	 */
	HttpRequest.ResultCallback<String> deleteCallback = new HttpRequest.ResultCallback<String>() {
		@Override
		public void onSuccess2(String data) {
			dismissLoadingDialog();
			showToast(R.string.fkb_sign_in_DEL_SUCCESS);
			finish();
		}

		@Override
		public void onError2(int status, String msg) {
			dismissLoadingDialog();

		}
	};

	/**
	 * Mirrors deleteCallback: on success it toasts and closes, on error it only dismisses the
	 * dialog.
	 */
	HttpRequest.ResultCallback<String> withdrawCallback = new HttpRequest.ResultCallback<String>() {
		@Override
		public void onSuccess2(String data) {
			dismissLoadingDialog();
			showToast(R.string.toast_withdraw_bill_success);
			finish();
		}

		@Override
		public void onError2(int status, String msg) {
			dismissLoadingDialog();

		}
	};

	/**
	 * Binds extras2 to the intent bundle the same lazy way as showBillDetail, so the creator and
	 * time travel with it to the status screen.
	 */
	private void saveCreateInfo(int createdBy, long createdOn) {
		if (extras2 == null) {
			extras2 = getIntentBundle();
		}
		extras2.putLong("time", createdOn);
		extras2.putInt("createBy", createdBy);
	}

	/**
	 * Uses orderNo from the last load; the button that leads here is shown only for AGREE bills.
	 */
	public void onQueryTravelOrder(View view) {
		Bundle bundle = new Bundle();
		bundle.putString("orderId", orderNo);
		openActivity(TravelOrderActivity.class, bundle);
	}

}
