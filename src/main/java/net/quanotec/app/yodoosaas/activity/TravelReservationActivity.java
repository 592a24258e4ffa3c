/*
 * Shows the user's booked orders from a remote order search service, split into a travel list and
 * a non-travel list under two tabs, and lets the user open booking pages or order details or start
 * a reimbursement. On start, an order token is requested, and its callback stores the ticket and
 * app key and then runs searchOrders. searchOrders posts the date range, sorts the first flight,
 * hotel or train order of each itinerary into one of the two lists, and, when the travel tab is
 * checked, asks BookingApi for order states so that reimbursed orders can be flagged. Selected
 * orders are saved, and the returned expenses open TravelOrderReimburseActivity; an OK result from
 * that screen refreshes the order states.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.yodoo.crec.android.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.TravelOrderAdapter;
import net.quanotec.app.yodoosaas.api.BookingApi;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResultCallback;
import net.quanotec.app.yodoosaas.entity.BaseTravelOrder;
import net.quanotec.app.yodoosaas.entity.CtripOrderState;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.entity.FlightOrder;
import net.quanotec.app.yodoosaas.entity.FlightOrderInfoEntity;
import net.quanotec.app.yodoosaas.entity.HotelOrder;
import net.quanotec.app.yodoosaas.entity.HotelOrderInfoEntity;
import net.quanotec.app.yodoosaas.entity.ItineraryEntity;
import net.quanotec.app.yodoosaas.entity.SaveCtripOrderInfo;
import net.quanotec.app.yodoosaas.entity.SearchOrderResponse;
import net.quanotec.app.yodoosaas.entity.TrainOrder;
import net.quanotec.app.yodoosaas.entity.TrainOrderInfoEntity;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.PreferenceUtil;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.BookingUtils;
import net.quanotec.app.yodoosaas.view.LoadingDialog;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预订机票、火车票、酒店首页
 */
public class TravelReservationActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, ResultCallback<List<ExpensesList>> {

	/**
	 * Acts as the tab selector: whichever of these two is checked decides which list is copied
	 * into displayedOrders and which list item positions index.
	 */
	private CheckedTextView travelOrderTab;
	private CheckedTextView notTravelOrderTab;

	private LoadingDialog loadingDialog;

	private BookingApi travelOrderApi;

	private ListView orderListView;

	/**
	 * The booking view last clicked, stored in onClick and read by openCtripPage once a booking
	 * token arrives.
	 */
	private View pendingClickView;
	/**
	 * Both lists stay null until the first successful search, and the tab click handlers do
	 * nothing while their list is null.
	 */
	private List<BaseTravelOrder> travelOrders;
	private List<BaseTravelOrder> notTravelOrders;
	private TravelOrderAdapter orderAdapter;
	/**
	 * A copy of the list for the checked tab, handed to the adapter, so clearing it never empties
	 * the source lists.
	 */
	private List<BaseTravelOrder> displayedOrders = new ArrayList<BaseTravelOrder>();

	private TextView timesText;
	PopupWindow timesPopup;
	private View emptyView;
	/**
	 * ticket and appKey come from the order token and authenticate each search; dateTo stays at
	 * today while dateFrom moves with the chosen range.
	 */
	private String ticket, appKey, dateFrom, dateTo;
	private ArrayList<String> orderIds;
	private List<SaveCtripOrderInfo> saveOrderInfos = new ArrayList<SaveCtripOrderInfo>();

	private TextView amortizeText;
	/**
	 * The orders checked in the adapter at the moment the amortize button is pressed; reused when
	 * the reimbursement screen returns.
	 */
	private List<BaseTravelOrder> selectedOrders;
	/**
	 * Set on the first activity result and never reset, so every later onResume skips the search.
	 */
	private boolean returnedFromReimburse = false;

	/**
	 * Handles the booking token requested by onClick: on success it opens the booking page for the
	 * stored view.
	 */
	private ResultCallback<CtripToken> ctripBrowserCallback = new ResultCallback<CtripToken>() {

		@Override
		public void onSuccess2(CtripToken response) {
			Log.i("xmh2", "CtripToken received");
			openCtripPage(response);
		}

		@Override
		public void onError2(int errorCode, String message) {
			// Error code 1102 sends the user to TravelNotOpenedActivity; every other error is only
			// logged.
			if (errorCode == 1102) {
				Intent intent = new Intent(currentActivity,
						TravelNotOpenedActivity.class);
				startActivity(intent);
			}
			Log.i("xmh", errorCode + message);
		}
	};

	/**
	 * Receives the order token requested in onCreate; its success path starts the first search,
	 * and its failure path only hides the loading dialog.
	 */
	private ResultCallback<CtripToken> ctripTokenCallback = new ResultCallback<CtripToken>() {

		@Override
		public void onSuccess2(CtripToken response) {
			ticket = response.getToken();
			appKey = response.getAppkey();
			try {
				// searchOrders declares JSONException, so a failure while the request body is
				// built is printed and no request is sent.
				searchOrders();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError2(int errorCode, String message) {
			if (loadingDialog.isShowing())
				loadingDialog.dismiss();
		}
	};

	/**
	 * Applies the order states to travelOrders and then refreshes the list if the travel tab is
	 * still checked.
	 */
	private ResultCallback<List<CtripOrderState>> orderStateCallback = new ResultCallback<List<CtripOrderState>>() {

		@Override
		public void onSuccess2(List<CtripOrderState> response) {
			// States are matched by position: the i-th state is read for the i-th travel order,
			// and the order is flagged reimbursed only when the ids match and the status is 1.
			for (int i = 0; i < travelOrders.size(); i++) {
				CtripOrderState ctripOrderState = response.get(i);
				if (travelOrders.get(i).orderID.equals(ctripOrderState
						.getOrderId())) {
					if (ctripOrderState.getStatus() == 1) {
						travelOrders.get(i).isReimbursement = true;
					}
				}
			}
			// When the non-travel tab is checked, the flags are stored on the orders but the shown
			// list is left as it is.
			if (travelOrderTab.isChecked()) {
				displayedOrders.clear();
				displayedOrders.addAll(travelOrders);
				orderAdapter.setData(displayedOrders);
				updateEmptyState(orderAdapter.getCount());
			}
			if (loadingDialog.isShowing())
				loadingDialog.dismiss();
		}

		@Override
		public void onError2(int errorCode, String message) {
			if (loadingDialog.isShowing())
				loadingDialog.dismiss();

			Log.i("xmh", "Fail:" + errorCode + message);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_travel_booking_ctrip);

		// loadingDialog must already exist here, because it is created in initView; the dialog
		// stays up until a token, search or state callback dismisses it.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		travelOrderApi.getOrderToken(ctripTokenCallback);

		setRightButtonVisible(false);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		travelOrderApi = BookingApi.getInstance(currentActivity);
		timesText = (TextView) findViewById(R.id.tvTimes);
		travelOrderTab = (CheckedTextView) findViewById(R.id.ctvTravelOrder);
		notTravelOrderTab = (CheckedTextView) findViewById(R.id.ctvNotTravelOrder);
		orderListView = (ListView) findViewById(R.id.lv_travel);
		amortizeText = (TextView) findViewById(R.id.tvAmortize);
		emptyView = findViewById(R.id.view_none_travel);

		orderAdapter = new TravelOrderAdapter(this, new ArrayList<BaseTravelOrder>());
		orderListView.setAdapter(orderAdapter);
		// Created once and reused by every search; tapping outside does not dismiss it.
		loadingDialog = showLoadingDialog(currentActivity,
				R.string.is_loading);
		loadingDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(R.string.title_travel_reservation);
		setBackTitleRes(R.string.back);
		// The range defaults to one month back up to today, which matches the one-month entry of
		// the times popup.
		dateFrom = BookingUtils.getMonthsAgo(1);
		dateTo = BookingUtils.getToday();
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		travelOrderTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before any search result has arrived are ignored.
				if (travelOrders == null || orderAdapter == null)
					return;
				travelOrderTab.setChecked(true);
				travelOrderTab.setTextColor(getResources().getColor(
						R.color.white));
				notTravelOrderTab.setChecked(false);
				notTravelOrderTab.setTextColor(getResources().getColor(
						R.color.black));

				// The list for this tab is copied in again on each click, so flags set by the
				// state callback appear on the next switch.
				displayedOrders.clear();
				displayedOrders.addAll(travelOrders);
				orderAdapter.setData(displayedOrders);
				updateEmptyState(orderAdapter.getCount());
			}
		});

		notTravelOrderTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (notTravelOrders == null || orderAdapter == null)
					return;
				notTravelOrderTab.setChecked(true);
				notTravelOrderTab.setTextColor(getResources().getColor(
						R.color.white));
				travelOrderTab.setChecked(false);
				travelOrderTab.setTextColor(getResources().getColor(
						R.color.black));

				displayedOrders.clear();
				displayedOrders.addAll(notTravelOrders);
				orderAdapter.setData(displayedOrders);
				updateEmptyState(orderAdapter.getCount());

			}
		});

		orderListView.setOnItemClickListener(this);

		timesText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimesPopup();
			}
		});

		amortizeText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is saved when no order is checked.
				selectedOrders = orderAdapter.getSelectedOrders();
				if (selectedOrders == null || selectedOrders.size() == 0) {
					return;
				}
				// saveOrderInfos is rebuilt before each save; the result comes back to this
				// activity's onSuccess2 or onError2.
				prepareSaveInfos();
				travelOrderApi.saveOrders(saveOrderInfos,
						TravelReservationActivity.this);
			}
		});
	}

	/**
	 * Converts each selected order into one SaveCtripOrderInfo, in the same order and one for one,
	 * replacing what the previous save left in the list.
	 */
	private void prepareSaveInfos() {
		saveOrderInfos.clear();
		for (int index = 0; index < selectedOrders.size(); index++) {
			SaveCtripOrderInfo saveOrderInfo = new SaveCtripOrderInfo();
			BaseTravelOrder order = selectedOrders.get(index);
			saveOrderInfo.setBillBookDTO(BookingUtils.toBillBookDTO(currentActivity,
					order, saveOrderInfo));
			saveOrderInfos.add(saveOrderInfo);
		}
	}

	/**
	 * A count of zero hides the list and shows the placeholder view; any other count does the
	 * reverse.
	 */
	public void updateEmptyState(int orderCount) {
		if (orderCount == 0) {
			emptyView.setVisibility(View.VISIBLE);
			orderListView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			orderListView.setVisibility(View.VISIBLE);
		}
	}

	private void showTimesPopup() {
		// The popup is built on the first open and then reused, so its three listeners are
		// attached only once.
		if (timesPopup == null) {
			View popupView = LayoutInflater.from(this).inflate(
					R.layout.pop_travel_times, null);
			TextView oneView = (TextView) popupView.findViewById(R.id.tvOne);
			TextView threeView = (TextView) popupView
					.findViewById(R.id.tvThree);
			TextView sixView = (TextView) popupView.findViewById(R.id.tvSix);
			oneView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectDateRange(1, oneView);
				}
			});
			threeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectDateRange(3, threeView);
				}
			});
			sixView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectDateRange(6, sixView);
				}
			});
			// Fixed size of 110 by 145 dp, converted to pixels for the current screen.
			timesPopup = new PopupWindow(popupView, AppUtils2.dip2px(
					currentActivity, 110.0F), AppUtils2.dip2px(currentActivity, 145.0F));
			timesPopup.setFocusable(true);
			timesPopup.setOutsideTouchable(true);
			// A background drawable is set so that, together with the outside-touchable flag, a
			// touch outside the popup can close it.
			timesPopup.setBackgroundDrawable(new BitmapDrawable());
		}
		// Anchored under the times label and pulled up by 2 dp so that it overlaps the label
		// slightly.
		timesPopup.showAsDropDown(timesText, 0,
				-AppUtils2.dip2px(currentActivity, 2.0F));
	}

	/**
	 * amount is a number of months counted back from today, for example 3 for the middle entry,
	 * which gives a range from three months ago to the dateTo set in initData.
	 */
	private void selectDateRange(int amount, TextView dateText) {
		dateFrom = BookingUtils.getMonthsAgo(amount);
		try {
			searchOrders();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The label copies the text of the chosen entry so that it shows the active range.
		timesText.setText(dateText.getText());
		timesPopup.dismiss();
	}

	/**
	 * Handles the booking buttons: it requests a booking token, and ctripBrowserCallback then
	 * opens the page for the view stored here.
	 */
	@Override
	public void onClick(View v) {
		travelOrderApi.getBookingToken(null, ctripBrowserCallback);
		pendingClickView = v;
	}

	/**
	 * 点击搜索预订机票、火车票、酒店跳转到携程交易页面
	 */
	private void openCtripPage(CtripToken response) {
		// The token is passed to the browser screen, and InitPage selects the search page from the
		// id of the stored view; any other view id opens nothing.
		Intent intent = new Intent(currentActivity, CtripBrowserActivity.class);

		intent.putExtra("CtripToken", response);
		switch (pendingClickView.getId()) {
		case R.id.tv_book_flight: // 预订机票
			intent.putExtra("InitPage", "FlightSearch");
			startActivity(intent);
			break;
		case R.id.tv_book_hotel: // 预订酒店
			intent.putExtra("InitPage", "HotelSearch");
			startActivity(intent);
			break;
		case R.id.tv_book_train: // 预订火车
			intent.putExtra("InitPage", "TrainSearch");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 查询携程订单
	 * 
	 * @throws JSONException
	 */
	public void searchOrders() throws JSONException {
		// Each call builds its own client and request body from the current ticket, appKey and
		// date range, so a range change takes effect on the next call.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		JSONObject jsonObject = new JSONObject();
		JSONObject authValue = new JSONObject();

		// The body has the form {Auth:{AppKey,Ticket}, DateFrom, DateTo, SearchType:"1",
		// Version:"1.0"}.
		authValue.put("AppKey", appKey);
		authValue.put("Ticket", ticket);
		jsonObject.put("Auth", authValue);
		jsonObject.put("DateFrom", dateFrom);
		jsonObject.put("DateTo", dateTo);
		jsonObject.put("SearchType", "1");
		jsonObject.put("Version", "1.0");
		StringEntity se = new StringEntity(jsonObject.toString(), "utf-8");

		client.post(getApplicationContext(),
				"https://www.corporatetravel.ctrip.com/SwitchApi/Order/SearchOrder", se,
				"application/json;charset=UTF-8", new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {		
						// The adapter is cleared as soon as any response arrives, before the body
						// is parsed.
						orderAdapter.clearData();
						String strResponse = PreferenceUtil.getCachedOrders(currentActivity, "");
						// A stored response takes the place of the received one only when none was received
						try {
							if (response == null)
								response = new JSONObject(strResponse);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						Log.i("test", "Success" + response.toString());
						Type type = new TypeToken<SearchOrderResponse>() {
						}.getType();
						// The JSON is mapped to SearchOrderResponse; a status that is not a
						// success shows its message as a toast instead of changing the lists.
						SearchOrderResponse orderResponse = (SearchOrderResponse) JsonUtils
								.fromJson(response.toString(), type);
						if (orderResponse.getStatus().isSuccess()) {

							List<ItineraryEntity> itineraryList = orderResponse
									.getItineraryList();
							Log.i("test", "itineraryList:"
									+ itineraryList.toString());
							// A single itinerary with no flight, hotel or train list is treated as
							// "no orders": a toast is shown, the empty state is displayed, and the
							// lists keep their previous values.
							if (itineraryList.size() == 1) {
								ItineraryEntity itineraryEntity = itineraryList
										.get(0);
								if (itineraryEntity.getFlightOrderInfoList() == null
										&& itineraryEntity
												.getHotelOrderInfoList() == null
										&& itineraryEntity
												.getTrainOrderInfoList() == null) {
									showToast(getString(R.string.lable_no_order_info));
									updateEmptyState(0);
									if (loadingDialog.isShowing())
										loadingDialog.dismiss();
									return;
								}
							}

							// Both lists are replaced on every search, so orders from an older
							// range do not remain.
							if (itineraryList.size() >= 1) {
								travelOrders = new ArrayList<BaseTravelOrder>();
								notTravelOrders = new ArrayList<BaseTravelOrder>();
								for (int i = 0; i < itineraryList.size(); i++) {
									ItineraryEntity itineraryEntity2 = itineraryList
											.get(i);
									// Only the first order in a list is used, and the checks run
									// in the order flight, hotel, train, so an itinerary holding
									// both a flight and a hotel list adds only its flight.
									if (itineraryEntity2.getFlightOrderInfoList() != null) {
										List<FlightOrderInfoEntity> flightOrderInfoList = itineraryEntity2
												.getFlightOrderInfoList();
										int isReimb = BookingUtils.getOrderCategory(
												currentActivity,
												flightOrderInfoList.get(0),
												null, null);
										FlightOrder flightOrder = BookingUtils
												.toFlightOrder(flightOrderInfoList
														.get(0));
										// A category of 1 goes to the travel list and 0 to the
										// non-travel list; any other value leaves the order out of
										// both.
										if (isReimb == 1) {
											travelOrders.add(flightOrder);
										} else if (isReimb == 0) {
											notTravelOrders.add(flightOrder);
										}
									} else if (itineraryEntity2
											.getHotelOrderInfoList() != null) {
										List<HotelOrderInfoEntity> hotelOrderInfoList = itineraryEntity2
												.getHotelOrderInfoList();
										int isReimb = BookingUtils.getOrderCategory(
												currentActivity, null,
												hotelOrderInfoList.get(0), null);
										HotelOrder hotelOrder = BookingUtils
												.toHotelOrder(hotelOrderInfoList
														.get(0));
										if (isReimb == 1) {
											travelOrders.add(hotelOrder);
										} else if (isReimb == 0) {
											notTravelOrders.add(hotelOrder);
										}
									} else if (itineraryEntity2
											.getTrainOrderInfoList() != null) {
										List<TrainOrderInfoEntity> trainOrderInfoList = itineraryEntity2
												.getTrainOrderInfoList();
										int isReimb = BookingUtils.getOrderCategory(
												currentActivity, null, null,
												trainOrderInfoList.get(0));
										TrainOrder trainOrder = BookingUtils
												.toTrainOrder(trainOrderInfoList
														.get(0));
										if (isReimb == 1) {
											travelOrders.add(trainOrder);
										} else if (isReimb == 0) {
											notTravelOrders.add(trainOrder);
										}
									}
								}
								if (travelOrderTab.isChecked()) {
									displayedOrders.clear();
									displayedOrders.addAll(travelOrders);
									// orderIds is kept in a field so that onActivityResult can
									// request the same states again later.
									orderIds = new ArrayList<String>();
									for (int i = 0; i < travelOrders.size(); i++) {
										orderIds.add(travelOrders.get(i).orderID);
									}
									// If no travel orders exist, no state request is made and the
									// empty list is shown right away.
									if (orderIds.size() == 0) {
										orderAdapter.setData(displayedOrders);
										updateEmptyState(orderAdapter.getCount());
										if (loadingDialog.isShowing())
											loadingDialog.dismiss();
										return;
									}
									// The dialog stays up until orderStateCallback fills and shows
									// the list.
									travelOrderApi.getOrderStates(orderIds,
											orderStateCallback);
								} else {
									displayedOrders.clear();
									displayedOrders.addAll(notTravelOrders);
									orderAdapter.setData(displayedOrders);
									updateEmptyState(orderAdapter.getCount());
									if (loadingDialog.isShowing())
										loadingDialog.dismiss();
								}
							}

						} else {
							// Error status: the dialog is closed first, then the server message is
							// shown as a toast.
							if (loadingDialog.isShowing())
								loadingDialog.dismiss();
							showToast(orderResponse.getStatus().getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,	String responseBody, Throwable error) {
						// A network or HTTP failure only closes the dialog and logs the body; the
						// list keeps whatever it showed before.
						if (loadingDialog.isShowing())
							loadingDialog.dismiss();
						Log.i("test", "Fail" + responseBody);
					}
				});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int postion,long id) {
		// The position indexes the source list of the checked tab, which is the list
		// displayedOrders was copied from.
		if (travelOrderTab.isChecked()) {
			openOrderDetail(travelOrders.get(postion).type, postion,
					travelOrders);
		} else {
			openOrderDetail(notTravelOrders.get(postion).type, postion,
					notTravelOrders);
		}

	}

	private void openOrderDetail(int orderType, int postion,
			List<BaseTravelOrder> travelorderlist) {
		// Type 1 opens the flight detail, 2 the hotel detail and 3 the train detail, each under
		// its own extra key; any other type opens nothing.
		if (orderType == 1) {
			Intent intent = new Intent(currentActivity, FlightOrderDetail.class);
			intent.putExtra("FlightOrder", travelorderlist.get(postion));
			startActivity(intent);
		} else if (orderType == 2) {
			Intent intent = new Intent(currentActivity, HotelOrderDetail.class);
			intent.putExtra("HotelOrder", travelorderlist.get(postion));
			startActivity(intent);
		} else if (orderType == 3) {
			Intent intent = new Intent(currentActivity, TrainOrderDetail.class);
			intent.putExtra("TrainOrder", travelorderlist.get(postion));
			startActivity(intent);
		}
	}

	/**
	 * Success callback of saveOrders: the returned expense records go straight to the
	 * reimbursement screen.
	 */
	@Override
	public void onSuccess2(List<ExpensesList> response) {
		openReimburse(response);
	}

	/**
	 * Clears the current selection and forwards the records as a parcelable list under
	 * "travelOrder", using request code 0, which onActivityResult checks.
	 */
	public void openReimburse(List<ExpensesList> records) {
		if (selectedOrders != null) {
			selectedOrders.clear();
		}
		Bundle data = getIntentBundle();
		data.putParcelableArrayList("travelOrder",
				(ArrayList<? extends Parcelable>) records);
		openActivityForResult(TravelOrderReimburseActivity.class, data, 0);
	}

	/**
	 * Failure callback of saveOrders: the message is logged and shown as a toast, and no screen
	 * opens.
	 */
	@Override
	public void onError2(int errorCode, String msg) {
		Log.i("xmh", errorCode + msg);
		showToast(msg);
	};

	@Override
	protected void onDestroy() {
		// selectedOrders is null until the amortize button has been pressed with a selection.
		if (selectedOrders != null) {
			selectedOrders.clear();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Set for any result and any request code, which stops later onResume calls from searching
		// again.
		returnedFromReimburse = true;
		if (requestCode == 0 && resultCode == RESULT_OK) {
			selectedOrders.clear();
			// Only the states are fetched again, for the ids of the last search, so the reimbursed
			// flags update without a new search.
			travelOrderApi.getOrderStates(orderIds, orderStateCallback);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This keeps the order list from being searched again when the activity resumes from a
		// child screen.
		// Before the token arrives, ctripTokenCallback starts the first search itself.
		if (returnedFromReimburse || ticket == null) {
			return;
		}
		try {
			searchOrders();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
