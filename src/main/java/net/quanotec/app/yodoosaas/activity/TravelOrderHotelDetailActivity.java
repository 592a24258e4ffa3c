/*
 * Shows one hotel order's details. initView reads the order id, number, type and status from the
 * intent extras and requests the detail; the string callback parses the JSON into a
 * TravelOrderHotelDetail and passes it to showDetail, which fills the header, the passenger list
 * and one room row. initView must run before initData, which configures the dialog it creates, and
 * initData before initListener, which uses the adapters. The detail and rating buttons open other
 * screens using the order number set by showDetail, and tapped room phone numbers are confirmed in
 * a dialog and then dialed.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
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

import java.util.Date;
import java.util.List;

import net.quanotec.app.base.common.Constants.ErrorMessages;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.TravelOrderHotelDetailTicketAdater;
import net.quanotec.app.yodoosaas.adapter.TravelPassengerInfoAdater;
import net.quanotec.app.yodoosaas.api.BookingApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.HotelRoomInfo;
import net.quanotec.app.yodoosaas.entity.PassengerInfo;
import net.quanotec.app.yodoosaas.entity.TravelOrderHotelDetail;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.IOSDialog;

/**
 * Acts as the listener for the feedback dialog's confirm button, registered in initData, so
 * onClick below runs when that button is pressed.
 */
public class TravelOrderHotelDetailActivity extends BaseActivity implements DialogInterface.OnClickListener {

	@ViewInject(R.id.scrollview_root)
	private ScrollView scrollView;
	@ViewInject(R.id.img_top_bg)
	private ImageView topBgImage;
	@ViewInject(R.id.tv_orderid)
	private TextView orderIdView;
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
	@ViewInject(R.id.lv_travel_passenger)
	private ListView passengerList;
	@ViewInject(R.id.lay_travel_ticket_update)
	private LinearLayout ticketUpdateLayout;
	@ViewInject(R.id.tv_travel_detail_payname)
	private TextView payNameView;
	@ViewInject(R.id.tv_dispatch_title)
	private TextView dispatchTitleView;
	@ViewInject(R.id.lay_dispatch_msg)
	private LinearLayout dispatchMsgLayout;
	@ViewInject(R.id.tv_travel_return)
	private TextView returnView;
	@ViewInject(R.id.tv_travel_update)
	private TextView updateView;
	@ViewInject(R.id.tv_cancel_hotel)
	private TextView cancelHotelView;
	@ViewInject(R.id.tv_tmc_rating)
	private TextView tmcRatingView;

	private TravelOrderHotelDetailTicketAdater ticketAdapter;
	private TravelPassengerInfoAdater passengerAdapter;
	private IOSDialog feedbackDialog;
	/**
	 * Number from the last tapped room row; it is read when the dialog is confirmed and again
	 * after the call permission is granted.
	 */
	private String feedbackPhone;
	private String ticketNo;
	/**
	 * Filled from the loaded detail in showDetail; until then the listeners pass null to the
	 * browser and rating screens.
	 */
	private String orderNo;
	private String searchType;
	/**
	 * Taken from the intent extras in initView and used only to decide whether the rating button
	 * is shown.
	 */
	private String status;

	/**
	 * Fields are read when the token arrives, not when the button was clicked, so the intent
	 * carries the ticketNo, orderNo and searchType current at that moment, plus the "Hotel" start
	 * page.
	 */
	private HttpRequest.ResultCallback<CtripToken> ctripTokenCallback = new HttpRequest.ResultCallback<CtripToken>() {

		@SuppressWarnings("sync-override")
		@Override
		public void onSuccess2(CtripToken token) {
			Intent intent = new Intent(currentActivity, CtripBrowserActivity.class);
			intent.putExtra("ticketNo", ticketNo);
			intent.putExtra("orderNumber", orderNo);
			intent.putExtra("CtripToken", token);
			intent.putExtra("InitPage", "Hotel");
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
			// Dismissed before parsing so the loading dialog closes even if parsing fails.
			dismissLoadingDialog();
			try {
				TravelOrderHotelDetail detail = JsonUtils.fromJson(arg0, TravelOrderHotelDetail.class);
				showDetail(detail);
			} catch (Exception e) {
				e.printStackTrace();
				// A parse or display failure goes to onError2 with code 500, which only dismisses
				// the loading dialog again, so the screen keeps the state initView gave it.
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
		setTitle(R.string.title_hotel_order_detail);
		topBgImage.setBackgroundResource(R.drawable.z_hotel_title_bg);
		peersView.setText(R.string.lable_checkIn);
		// Hides the change-ticket, dispatch, return and update parts of the shared layout;
		// cancelHotelView is reused as the order-detail button.
		ticketUpdateLayout.setVisibility(View.GONE);
		dispatchTitleView.setVisibility(View.GONE);
		dispatchMsgLayout.setVisibility(View.GONE);
		amountView.setCompoundDrawables(null, null, null, null);
		dispatchTitleView.setText(R.string.lable_checkIn);
		returnView.setText(R.string.label_cancel_order);
		returnView.setVisibility(View.GONE);
		updateView.setVisibility(View.GONE);
		cancelHotelView.setText(R.string.label_travel_query_detail);
		// Created here because initData sets its buttons and the phone listener in initListener
		// shows it.
		feedbackDialog = new IOSDialog(this);

		int orderid = extras.getInt("orderId");
		// This local only feeds the request; the orderNo field used by the listeners is set later
		// in showDetail.
		String orderNo = extras.getString("orderNo");
		int orderType = extras.getInt("orderType");
		status = extras.getString("status");

		BookingApi api = BookingApi.getInstance(this);
		// The loading dialog stays up until either callback method dismisses it.
		showLoadingDialog(this).show();
		api.getOrderDetail(orderid, orderNo, orderType, orderDetailCallback);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		ticketAdapter = new TravelOrderHotelDetailTicketAdater(this);
		ticketList.setAdapter(ticketAdapter);

		passengerAdapter = new TravelPassengerInfoAdater(this);
		passengerAdapter.setHideTicketNo(true);
		passengerList.setAdapter(passengerAdapter);

		topBgImage.setFocusable(true);
		topBgImage.setFocusableInTouchMode(true);
		topBgImage.requestFocus();

		// Cancel just closes the dialog; confirm calls onClick below, which dials feedbackPhone.
		feedbackDialog.setNegativeButton(R.string.btn_cancel, null);
		feedbackDialog.setPositiveButton(R.string.btn_sure, this);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		ticketAdapter.setPhoneClickListener(new TravelOrderHotelDetailTicketAdater.PhoneClickListener() {
			@Override
			public void onPhoneClick(String phone) {
				// Stored so the confirm handler and the permission result can dial the same number
				// later.
				feedbackPhone = phone;
				feedbackDialog.setTitle(R.string.lable_feedback_tel);
				feedbackDialog.setMessage(phone);
				feedbackDialog.show();
			}
		});
		
		// The return, update and detail buttons run the same token request with searchType
		// "hotelDetail"; initView hides the first two and nothing here shows them again.
		returnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchType = "hotelDetail";
				BookingApi.getInstance(currentActivity).getCtripToken(ctripTokenCallback);
			}
		});
		
		updateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchType = "hotelDetail";
				BookingApi.getInstance(currentActivity).getCtripToken(ctripTokenCallback);
			}
		});
		
		cancelHotelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchType = "hotelDetail";
				BookingApi.getInstance(currentActivity).getCtripToken(ctripTokenCallback);
			}
		});
		// Opens the rating screen with the order number and type "H".
		tmcRatingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("orderNumber",orderNo);
				bundle.putString("tbType","H");
				openActivity(TmcRatingActivity.class,bundle);
			}
		});

	}

	/**
	 * Does nothing for a null detail. It relies on the adapters created in initData and fills each
	 * section in page order.
	 */
	private void showDetail(TravelOrderHotelDetail detail) {
		if (detail != null) {
			String orderno = detail.getOrderNo();
			int userId = YodooApplication.getInstance().getLoginUser().getId();
			int createdBy = detail.getCreatedBy();
			// Only the user who created the order, compared by id, sees the detail button.
			cancelHotelView.setVisibility(userId == createdBy ? View.VISIBLE : View.GONE);
			orderNo = orderno;
			orderIdView.setText(orderno);
			amountView.setText(String.valueOf(detail.getAmount()));
			
			double serviceFee = detail.getServiceFee();
			// A fee of zero or less leaves the fee row's visibility unchanged here.
			if (serviceFee > 0) {
				serviceFeeDivider.setVisibility(View.VISIBLE);
				serviceFeeLayout.setVisibility(View.VISIBLE);
				serviceFeeView.setText(getString(R.string.lable_invoice_item_amount_value, String.valueOf(serviceFee)));
			}
			
			// The order date is epoch milliseconds, formatted as month-day and hour-minute and
			// inserted into a two-argument string.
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
			passengerAdapter.addAll(passengers);
			AppUtils2.fitListViewHeight(this, passengerList);

			ticketAdapter.setHotelName(detail.getHotelName());
			ticketAdapter.setOrderNo(orderNo);
			List<HotelRoomInfo> roomInfos = detail.getHotelRoomInfos();
			// Each room copies the order-level address, phone, stay times, cancel deadline,
			// quantity, days and statuses, so the adapter finds them on the room object it is
			// given.
			for(HotelRoomInfo info : roomInfos) {
				info.setAddress(detail.getAddress());
				info.setHotelPhone(detail.getHotelPhone());
				info.setStartTime(detail.getStartTime());
				info.setEndTime(detail.getEndTime());
				info.setLastCancelTime(detail.getLastCancelTime());
				info.setRoomQuantity(detail.getRoomQuantity());
				info.setRoomDays(detail.getRoomDays());
				info.setOrderStatus(detail.getOrderStatus());
				info.setRefundStatus(detail.getRefundStatus());
			}
			// Only the first room is handed to the adapter; with no rooms the empty list is added
			// and the list stays empty.
			if(roomInfos.size()>0){
				ticketAdapter.addAll(roomInfos.get(0));
			}else{
				ticketAdapter.addAll(roomInfos);
			}

			// Refitted after the adapter is filled, then the scroll is reset to the top.
			AppUtils2.fitListViewHeight(this, ticketList);

			scrollView.scrollTo(0, 0);
			ticketList.setFocusable(false);
			
			long endTime = detail.getEndTime();
			long systemTime = System.currentTimeMillis();
			
			// rating is shown for status 2 or 5, otherwise one day after the stay ends
			if(TextUtils.equals(status,"2") || TextUtils.equals(status,"5")){
				tmcRatingView.setVisibility(View.VISIBLE);
			} else{
				// 86400000 ms is 24 hours: a stay ending at 12:00 one day shows the button after
				// 12:00 the next day; before that this method leaves its visibility unchanged.
				if(systemTime > endTime + 86400000l){
					tmcRatingView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Request code 53 ties this call to the permission result handled below.
		AppUtils2.callPhone(feedbackPhone, this, 53);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 53:
				// A refused permission shows a toast; a granted one dials the stored number again
				// with the same code.
				if (!AppUtils2.isPermissionGranted(grantResults)) {
					showToast(R.string.toast_not_permission);
				} else {
					AppUtils2.callPhone(feedbackPhone, currentActivity, 53);
				}
				break;
		}
	}
}
