/*
 * Shows one train order's details. initView hides the hotel-only parts of the shared layout and
 * requests the order; the callback parses it into a TravelOrderTrainDetail, and showDetail fills
 * the header and flattens every passenger's ticket orders into one list for the ticket adapter.
 * initData must follow initView because it passes the status read there to the adapter, and
 * initListener must follow initData because it hooks the adapter's return and update actions.
 * Those actions fetch a token and open the browser on the "Train" page, and the amount row opens a
 * breakdown built from values that showDetail stores.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quanotec.app.base.common.Constants.ErrorMessages;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.TravelOrderTrainDetailTicketAdater;
import net.quanotec.app.yodoosaas.api.BookingApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.PassengerInfo;
import net.quanotec.app.yodoosaas.entity.TrainTicketInfo;
import net.quanotec.app.yodoosaas.entity.TrainTicketOrderInfo;
import net.quanotec.app.yodoosaas.entity.TravelOrderTrainDetail;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 火车票详情
 */
public class TravelOrderTrainDetailActivity extends BaseActivity {

	@ViewInject(R.id.scrollview_root)
	private ScrollView scrollView;
	@ViewInject(R.id.img_top_bg)
	private ImageView topBgImage;
	@ViewInject(R.id.tv_orderid)
	private TextView orderIdView;
	@ViewInject(R.id.lay_travel_query_detail_amount)
	private LinearLayout amountLayout;
	@ViewInject(R.id.tv_order_count_amount)
	private TextView amountView;
	@ViewInject(R.id.view_train_service_fee)
	private View serviceFeeDivider;
	@ViewInject(R.id.lay_order_train_service_fee)
	private LinearLayout serviceFeeLayout;
	@ViewInject(R.id.tv_order_train_service_fee)
	private TextView serviceFeeView;
	@ViewInject(R.id.tv_order_date)
	private TextView orderDateView;
	@ViewInject(R.id.lv_travel_detail_ticket)
	private ListView ticketList;
	@ViewInject(R.id.tv_train_peers_who)
	private TextView peersView;
	@ViewInject(R.id.lay_travel_passenger)
	private LinearLayout passengerLayout;
	@ViewInject(R.id.lay_travel_ticket_update)
	private LinearLayout ticketUpdateLayout;
	@ViewInject(R.id.tv_travel_detail_payname)
	private TextView payNameView;
	@ViewInject(R.id.tv_travel_return)
	private TextView returnView;
	@ViewInject(R.id.tv_travel_update)
	private TextView updateView;
	@ViewInject(R.id.tv_cancel_hotel)
	private TextView cancelHotelView;
	@ViewInject(R.id.tv_tmc_rating)
	private TextView tmcRatingView;


	private TravelOrderTrainDetailTicketAdater ticketAdapter;

	/**
	 * Set from the ticket id when a ticket's return or update action is used, and passed to the
	 * browser.
	 */
	private String ticketNo;
	private String orderNo;
	private String searchType;
	private String status;

	/**
	 * amount, serviceFee and orderInfos are kept by showDetail for the amount row's click; before
	 * the detail loads they hold 0, 0 and an empty list.
	 */
	private double amount;
	private double serviceFee;
	private int passengerCount;

	/**
	 * Cleared and rebuilt on each showDetail call, so a repeated load does not duplicate entries.
	 */
	private List<TrainTicketOrderInfo> orderInfos = new ArrayList<>();

	/**
	 * Reads ticketNo, orderNo and searchType when the token arrives, and starts the browser on the
	 * "Train" page.
	 */
	private HttpRequest.ResultCallback<CtripToken> ctripTokenCallback = new HttpRequest.ResultCallback<CtripToken>() {

		@SuppressWarnings("sync-override")
		@Override
		public void onSuccess2(CtripToken token) {
			Intent intent = new Intent(currentActivity, CtripBrowserActivity.class);
			intent.putExtra("ticketNo", ticketNo);
			intent.putExtra("orderNumber", orderNo);
			intent.putExtra("CtripToken", token);
			intent.putExtra("InitPage", "Train");
			intent.putExtra("searchType", searchType);
			currentActivity.startActivity(intent);
		}

		@Override
		public void onError2(int errorNo, String strMsg) {
			// Error numbers 1102 and 1103 open TravelNotOpenedActivity; any other error is
			// ignored.
			if (errorNo == 1102 || errorNo == 1103) {
				Intent intent = new Intent(currentActivity, TravelNotOpenedActivity.class);
				currentActivity.startActivity(intent);
			}
		}
	};

	HttpRequest.ResultCallback<String> orderDetailCallback = new HttpRequest.ResultCallback<String>() {

		@Override
		public void onSuccess2(String arg0) {
			// Dismissed before parsing so the dialog closes even when parsing fails.
			dismissLoadingDialog();
			try {
				TravelOrderTrainDetail detail = JsonUtils.fromJson(arg0,TravelOrderTrainDetail.class);
				showDetail(detail);
			} catch (Exception e) {
				e.printStackTrace();
				// Failures in parsing or in showDetail end here and only dismiss the loading
				// dialog again.
				onError2(500, ErrorMessages.getMessage(500));
			}
		}

		@Override
		public void onError2(int arg0, String arg1) {
			dismissLoadingDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_detail);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		setBackTitleRes(R.string.back);
		Bundle extras = getIntentBundle();
		setTitle(R.string.title_train_order_detail);
		// The service fee row stays hidden; showDetail still writes the fee into it, and the fee
		// reaches the user through the amount breakdown.
		topBgImage.setVisibility(View.GONE);
		peersView.setVisibility(View.GONE);
		passengerLayout.setVisibility(View.GONE);
		ticketUpdateLayout.setVisibility(View.GONE);
		serviceFeeDivider.setVisibility(View.GONE);
		serviceFeeLayout.setVisibility(View.GONE);
		cancelHotelView.setText(getResources().getString(R.string.lable_order_detail));
		returnView.setVisibility(View.GONE);
		updateView.setVisibility(View.GONE);

		int orderid = extras.getInt("orderId");
		// This local only feeds the request; the orderNo field used by the listeners is set in
		// showDetail.
		String orderNo = extras.getString("orderNo");
		int orderType = extras.getInt("orderType");
		status = extras.getString("status");
		BookingApi api = BookingApi.getInstance(this);
		showLoadingDialog(this).show();
		api.getOrderDetail(orderid, orderNo, orderType, orderDetailCallback);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		ticketAdapter = new TravelOrderTrainDetailTicketAdater(this);
		ticketList.setAdapter(ticketAdapter);
		// Depends on status having been read in initView.
		ticketAdapter.setOrderStatus(status);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		ticketAdapter.setActionListener(new TravelOrderTrainDetailTicketAdater.TicketActionListener() {

			@Override
			public void onReturnTicket(int ticketId) {
				// The numeric ticket id becomes the ticket number string, e.g. 42 becomes "42".
				ticketNo = String.valueOf(ticketId);
				searchType = "trainDetail";
				BookingApi.getInstance(currentActivity).getCtripToken(ctripTokenCallback);
			}

			@Override
			public void onUpdateTicket(int ticketId) {
				ticketNo = String.valueOf(ticketId);
				searchType = "trainDetail";
				BookingApi.getInstance(currentActivity).getCtripToken(ctripTokenCallback);
			}
		});

		// initView hides the return and update buttons, so in practice the per-ticket actions
		// above trigger these requests.
		returnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchType = "trainDetail";
				BookingApi.getInstance(currentActivity).getCtripToken(ctripTokenCallback);
			}
		});

		updateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchType = "trainDetail";
				BookingApi.getInstance(currentActivity).getCtripToken(ctripTokenCallback);
			}
		});

		cancelHotelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchType = "trainDetail";
				BookingApi.getInstance(currentActivity).getCtripToken(ctripTokenCallback);
			}
		});

		// Passes the stored amount, service fee and the flattened ticket orders as JSON to the
		// breakdown screen.
		amountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putDouble("amount",amount);
				bundle.putDouble("serviceFee",serviceFee);
				bundle.putString("trainTicketOrderInfos", JsonUtils.toJson(orderInfos));			
				openActivity(TrainAmountDetailActivity.class, bundle);
			}
		});
		
		tmcRatingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("orderNumber",orderNo);
				bundle.putString("tbType","T");
				// Opens the rating screen with the order number and type "T".
				openActivity(TmcRatingActivity.class,bundle);
			}
		});
	}

	/**
	 * Does nothing for a null detail; stores amount and fee before any early return, so the amount
	 * row has them even without passengers.
	 */
	private void showDetail(TravelOrderTrainDetail detail) {
		if (detail != null) {
			String orderno = detail.getOrderNo();
			int userId = YodooApplication.getInstance().getLoginUser().getId();
			int createdBy = detail.getCreatedBy();
			amount = detail.getAmount();
			serviceFee = detail.getServiceFee();

			// Only the order's creator, compared by user id, sees the detail button.
			cancelHotelView.setVisibility(userId == createdBy ? View.VISIBLE : View.GONE);
			orderNo = orderno;
			orderIdView.setText(orderno);
			amountView.setCompoundDrawables(null, null, null, null);
			amountView.setText(getString(R.string.lable_invoice_item_amount_value, String.valueOf(amount)));
			serviceFeeView.setText(getString(R.string.lable_invoice_item_amount_value, String.valueOf(serviceFee)));
			
			Date orderDate = new Date(detail.getOrderDate());
			String mdInOrder = DateFormats.MONTH_DAY_FORMAT.format(orderDate);
			String hmInOrder = DateFormats.HOUR_MINUTE_FORMAT.format(orderDate);
			orderDateView.setText(getString(R.string.label_city_address, mdInOrder, hmInOrder));

			String payType = detail.getPayType();
			// Pay type "C" maps to company pay, "P" to personal pay, and anything else, null
			// included, to unknown.
			payNameView.setText(TextUtils.equals("C", payType) ? R.string.lable_company_pay
					: TextUtils.equals("P", payType) ? R.string.lable_person_pay : R.string.lable_unknown);

			List<PassengerInfo> passengers = detail.getPassengerInfos();
			passengerCount = passengers != null ? passengers.size() : 0;
			// With no passengers the method stops here, leaving the ticket list empty and the
			// rating button unchanged.
			if(passengers == null || passengers.size() <= 0){
				return;
			}
			
			orderInfos.clear();
			// passengers without ticket orders get an entry with the order's first train ticket
			for(PassengerInfo info : passengers){
				List<TrainTicketOrderInfo> ticketOrderInfos = info.getTrainTicketOrderInfos();
				if(ticketOrderInfos != null && ticketOrderInfos.size() > 0){
					// Passenger fields are copied onto each of their ticket orders; e.g. passenger
					// A with two orders and B with none give three entries: A's two and one built
					// for B.
					for (TrainTicketOrderInfo orderInfo : ticketOrderInfos){
						orderInfo.setPassengerName(info.getPassengerName());
						orderInfo.setPassengerCard(info.getCardTypeNumber());
						orderInfo.setEmployeeId(info.getEmployeeId());
						orderInfo.setTicketTypeName(info.getTicketTypeName());
						orderInfos.add(orderInfo);
					}
				} else{
					TrainTicketOrderInfo orderInfo = new TrainTicketOrderInfo();
					orderInfo.setPassengerName(info.getPassengerName());
					orderInfo.setPassengerCard(info.getCardTypeNumber());
					orderInfo.setEmployeeId(info.getEmployeeId());
					orderInfo.setTicketTypeName(info.getTicketTypeName());
					// Uses the order's first train ticket, so this branch needs the detail to
					// carry at least one ticket.
					orderInfo.setTrainTicketInfo(detail.getTrainTicketInfos().get(0));
					orderInfos.add(orderInfo);
				}
			}

			ticketAdapter.addAll(orderInfos);
			AppUtils2.fitListViewHeight(this, ticketList);

			scrollView.scrollTo(0, 0);
			ticketList.setFocusable(false);
			
			
			// rating is shown for status 2 or 4, otherwise one day after arrival
			if(TextUtils.equals(status,"2") || TextUtils.equals(status,"4")){
				tmcRatingView.setVisibility(View.VISIBLE);
			} 
			else{
				TrainTicketInfo trainTicketInfo = null;
				if(orderInfos.size() > 0){
					// The arrival time comes from the first entry's ticket; without a ticket the
					// button stays as it is.
					trainTicketInfo = orderInfos.get(0).getTrainTicketInfo();
				} 
				if(null != trainTicketInfo){
					long arrivalTime = trainTicketInfo.getArrivalDateTime();
					long systemTime = System.currentTimeMillis();
					// 86400000 ms is 24 hours: a train arriving at 18:00 shows the button after
					// 18:00 the following day.
					if(systemTime > arrivalTime + 86400000l){
						tmcRatingView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	

}
