/*
 * Collects one trip leg (departure and end dates, start and destination cities, train, flight or
 * other travel, plus a hotel flag) and returns it to the calling screen as JSON under
 * "travel_add_book", with an "isAgain" flag. Intent extras either seed a new leg or, through a
 * JSON book, prefill an edit. City picks come back through onActivityResult. Date picks arrive in
 * onDateSelected, which uses lastClickedView from onClick to know which field to fill. An empty
 * area code blocks flights for that city; an empty spelling or an international trip blocks
 * trains.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;

import com.yodoo.crec.android.R;
import com.zcw.togglebutton.ToggleButton;

import java.util.Date;

import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.NewTravelBookDTO;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;
import net.quanotec.app.yodoosaas.view.SpeechToTextEditText;

/**
 * 添加\修改新行程单
 */
public class TravelAddActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, ToggleButton.a_2, DateTimeDialog.DateSelectListener {

	@ViewInject(id = R.id.tv_departure_time)
	private TextView departureTimeView;

	@ViewInject(id = R.id.tv_end_time)
	private TextView endTimeView;

	@ViewInject(id = R.id.tv_departure_city)
	private TextView departureCityView;

	@ViewInject(id = R.id.tv_to_city)
	private TextView toCityView;

	@ViewInject(id = R.id.toggle_travel_type)
	private ToggleButton travelTypeToggle;

	@ViewInject(id = R.id.tv_travel_type)
	private TextView travelTypeView;

	@ViewInject(id = R.id.radio_fly)
	private CheckBox flyCheckBox;

	@ViewInject(id = R.id.radio_train)
	private CheckBox trainCheckBox;

	@ViewInject(id = R.id.radio_stay)
	private CheckBox stayCheckBox;

	@ViewInject(id = R.id.radio_other)
	private CheckBox otherCheckBox;

	@ViewInject(id = R.id.et_speech_remark)
	private SpeechToTextEditText remarkEditText;

	private DateTimeDialog dateTimeDialog;

	/**
	 * Set on every click. onDateSelected reads it to decide whether the picked date is the
	 * departure or the end date.
	 */
	private View lastClickedView;

	/**
	 * Each stays null until set from the extras, the edited book or the picker; saveTravelBook
	 * stores a null date as 0.
	 */
	private Date startDate, endDate;

	private NewTravelBookDTO travelBook;

	/**
	 * A city code starting with "I" marks that city as international, both here and in initView.
	 */
	private String startCity, toCity, startCityCode, toCityCode;
	/**
	 * Area codes gate the flight box: checkFlyRoute refuses flights for a chosen city whose area
	 * code is empty.
	 */
	private String startAreaCode;
	private String toAreaCode;
	/**
	 * Spellings gate the train box the same way, through checkTrainRoute.
	 */
	private String startCitySpell, toCitySpell;
	// 行程开始和结束是否为国际
	private boolean startInternational, toInternational;
	// 国内还是国际
	private boolean international;

	/**
	 * Millisecond bounds from the extras, where 0 means no bound. They are enforced only in
	 * onDateSelected, not in saveTravelBook.
	 */
	private long minDepartureDate, maxEndDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_add);
	}

	@Override
	public void initData(Bundle savedInstanceState) {

		Bundle bundle = getIntentBundle();
		// Stays 0 when there is no bundle or no "startTime" key, which lets the minDepartureDate
		// fallback below apply.
		long travelStartDate = 0;
		if (bundle != null) {
			startCity = bundle.getString("startcity");
			startCityCode = bundle.getString("startcityCode");
			startAreaCode = bundle.getString("toCityAreaCode");
			startCitySpell = bundle.getString("toCitySpell");
			travelStartDate = bundle.getLong("startTime");
			minDepartureDate = bundle.getLong("startDate", 0);
			maxEndDate = bundle.getLong("enddate", 0);
			// A start code beginning with "I" makes both the start city and the whole trip
			// international.
			if (!TextUtils.isEmpty(startCityCode) && startCityCode.startsWith("I")) {
				international = true;
				startInternational = true;
			}
		}
		if (!TextUtils.isEmpty(startCity)) {
			departureCityView.setText(startCity);
			resetFlyChecked(TextUtils.isEmpty(startAreaCode));
			// Clears the train box when the trip is international or the start city has no
			// spelling; updateTrainEnabled also disables the box when international.
			updateTrainEnabled(international || TextUtils.isEmpty(startCitySpell));
		}

		if (travelStartDate > 0) {
			startDate = new Date(travelStartDate);
			departureTimeView.setText(DateFormats.BillStatus.format(startDate));
		} else if (minDepartureDate > 0) {
			startDate = new Date(minDepartureDate);
			departureTimeView.setText(DateFormats.BillStatus.format(startDate));
		}
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		dateTimeDialog = new DateTimeDialog(this);
		setTitle(R.string.lable_travel_title);
		setBackTitleRes(R.string.back);
		remarkEditText.setIzBaseActivity(this);
		dateTimeDialog.setDisplayMode(DateTimeDialog.DisplayMode.DATE);
		// This reads getIntentBundle() with no null check, unlike initData. It assumes initData
		// has already created dateTimeDialog, since that field is used on the line above.
		String addTravel = getIntentBundle().getString("travel_add_book");
		// Only an edit passes a book. Otherwise the values from initData stand.
		if (!TextUtils.isEmpty(addTravel)) {
			travelBook = JsonUtils.fromJson(addTravel, NewTravelBookDTO.class);
			long sd, ed;
			sd = travelBook.getStartTime();
			ed = travelBook.getEndTime();

			if (sd > 0) {
				startDate = new Date(sd);
				departureTimeView.setText(DateFormats.BillStatus.format(startDate));
			}
			if (ed > 0) {
				endDate = new Date(travelBook.getEndTime());
				endTimeView.setText(DateFormats.BillStatus.format(endDate));
			}
			startCity = travelBook.getStartCity();
			startCityCode = travelBook.getStartCityCode();
			startAreaCode = travelBook.getStartAreaCode();
			startCitySpell = travelBook.getStartCitySpell();

			toCity = travelBook.getToCity();
			toCityCode = travelBook.getToCityCode();
			toAreaCode = travelBook.getToAreaCode();
			toCitySpell = travelBook.getToCitySpell();

			if (!TextUtils.isEmpty(startCityCode) && startCityCode.startsWith("I")) {
				startInternational = true;
			}
			if (!TextUtils.isEmpty(startCity)) {
				departureCityView.setText(startCity);
				// Flight is cleared if either end lacks an area code, because a flight needs both.
				resetFlyChecked(TextUtils.isEmpty(startAreaCode) || TextUtils.isEmpty(toAreaCode));
			}
			if (!TextUtils.isEmpty(toCityCode) && toCityCode.startsWith("I")) {
				toInternational = true;
			}
			if (!TextUtils.isEmpty(toCity)) {
				toCityView.setText(toCity);
				resetFlyChecked(TextUtils.isEmpty(toAreaCode) || TextUtils.isEmpty(startAreaCode));
			}

			// Re-derived from the book's global flag, replacing whatever initData set.
			international = TextUtils.equals(travelBook.getGlobalFlag(), "I");
			updateTrainEnabled(international || TextUtils.isEmpty(startCitySpell) || TextUtils.isEmpty(toCitySpell));
			travelTypeToggle.setToggle(TextUtils.equals(travelBook.getGlobalFlag(), "I"));
			travelTypeView.setText(getString(travelTypeToggle.c() ? R.string.lable_international : R.string.lable_china));

			// tbType is a bitmask with train=1, flight=2 and other=4. For example, 6 checks flight
			// and other and leaves train unchecked.
			int type = travelBook.getTbType();
			trainCheckBox.setChecked(type == 1 || type == 3 || type == 5 || type == 7);
			flyCheckBox.setChecked(type == 2 || type == 3 || type == 6 || type == 7);
			otherCheckBox.setChecked(type == 4 || type == 5 || type == 6 || type == 7);
			// The hotel choice is a separate boolean and is not part of the mask.
			stayCheckBox.setChecked(travelBook.isHotelBooking());
			remarkEditText.setText(travelBook.getRemark());
		}
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		// Uses the dialog created in initView. Only the flight and train boxes are validated
		// through onCheckedChanged.
		dateTimeDialog.setOnDateSelectListener(this);
		flyCheckBox.setOnCheckedChangeListener(this);
		trainCheckBox.setOnCheckedChangeListener(this);
		travelTypeToggle.setOnToggleChanged(this);
	}

	@Override
	public void onClick(View v) {
		lastClickedView = v;
		int vid = v.getId();
		switch (vid) {
		case R.id.tv_departure_time:
			dateTimeDialog.setDate(startDate);
			dateTimeDialog.show();
			break;
		case R.id.tv_end_time:
			// With no end date yet, the picker opens on the departure date.
			if (endDate == null && startDate != null)
				dateTimeDialog.setDate(startDate);
			else
				dateTimeDialog.setDate(endDate);
			dateTimeDialog.show();
			break;
		case R.id.btn_confirm:
			saveTravelBook(false);
			break;
		case R.id.btn_save_again:
			saveTravelBook(true);
			break;
		case R.id.tv_departure_city:
			// This request code is matched in onActivityResult to fill the start city; the one
			// below fills the destination.
			openActivityForResult(ChooseCityActivity.class, 65523);
			break;
		case R.id.tv_to_city:
			openActivityForResult(ChooseCityActivity.class, 65524);
			break;
		// The swap moves code, area code, spelling, name and international flag between start and
		// destination. The train and flight boxes are not recomputed here.
		case R.id.img_city_change:
			String temcode = startCityCode;
			String temcity = startCity;
			String temAreacode = startAreaCode;
			String temSpell = startCitySpell;

			// The trip-wide international flag is left unchanged, because swapping the ends does
			// not change whether either end is international.
			boolean temInternational = startInternational;

			startCityCode = toCityCode;
			startAreaCode = toAreaCode;
			startCitySpell = toCitySpell;
			startInternational = toInternational;

			toCityCode = temcode;
			toAreaCode = temAreacode;
			toCitySpell = temSpell;
			toInternational = temInternational;

			startCity = toCity;
			toCity = temcity;
			departureCityView.setText(startCity);
			toCityView.setText(toCity);
			break;
		default:
			break;
		}

	}

	/**
	 * 保存行程 ，并退回
	 * 
	 * @param isContinueAdd
	 *            是否是继续添加
	 */
	private void saveTravelBook(boolean isContinueAdd) {
		if (TextUtils.isEmpty(getTrimedText(departureTimeView))) {
			showToast(R.string.lable_start_date_error);
			return;
		}
		if (TextUtils.isEmpty(getTrimedText(endTimeView))) {
			showToast(R.string.lable_end_date_error);
			return;
		}
		// 结束时间不能小于开始时间
		if (endDate != null && endDate.getTime() > 0) {
			if (startDate.getTime() > endDate.getTime()) {
				showToast(R.string.toast_end_date_min_satrt_date);
				return;
			}
		}

		if (TextUtils.isEmpty(startCity)) {
			showToast(R.string.lable_start_city_error);
			return;
		}

		if (TextUtils.isEmpty(toCity)) {
			showToast(R.string.lable_end_city_error);
			return;
		}

		// The hotel box alone is not enough; at least one way of travel must be chosen.
		if (!trainCheckBox.isChecked() && !flyCheckBox.isChecked() && !otherCheckBox.isChecked()) {
			showToast(R.string.toast_travel_type_isnull);
			return;
		}

		String temp = remarkEditText.getText().toString().trim();

		// The edited book is reused, so any of its fields not written below keep their parsed
		// values.
		if (travelBook == null) {
			travelBook = new NewTravelBookDTO();
		}
		travelBook.setRemark(temp);

		travelBook.setStartCity(startCity);
		travelBook.setStartCityCode(startCityCode);
		travelBook.setStartAreaCode(startAreaCode);
		travelBook.setStartCitySpell(startCitySpell);

		travelBook.setToCity(toCity);
		travelBook.setToCityCode(toCityCode);
		travelBook.setToAreaCode(toAreaCode);
		travelBook.setToCitySpell(toCitySpell);

		travelBook.setHotelBooking(stayCheckBox.isChecked());

		int train = trainCheckBox.isChecked() ? 1 : 0;
		int fly = flyCheckBox.isChecked() ? 2 : 0;
		int other = otherCheckBox.isChecked() ? 4 : 0;
		// For example, train plus flight gives 1 + 2 = 3, which initView decodes back into both
		// boxes.
		travelBook.setTbType(train + fly + other);
		travelBook.setStartTime(startDate == null ? 0 : startDate.getTime());
		travelBook.setEndTime(endDate == null ? 0 : endDate.getTime());
		// "I" for international and "H" otherwise; initView reads the same flag.
		travelBook.setGlobalFlag(international ? "I" : "H");

		Intent intent = new Intent();
		intent.putExtra("travel_add_book", JsonUtils.toJson(travelBook));
		intent.putExtra("isAgain", isContinueAdd);
		// The caller receives the JSON leg and, when isAgain is true, the request to add another.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onDateSelected(DatePicker picker, Date date, Date date2, String format, String dateFormats) {
		String time = DateFormats.BillStatus.format(date);
		// Depends on onClick having set lastClickedView before the dialog was shown.
		switch (lastClickedView.getId()) {
		case R.id.tv_departure_time:
			// 开始时间不能早于允许的最早日期
			if (minDepartureDate > 0 && date.getTime() < minDepartureDate) {
				showToast(R.string.toast_travel_start_date_min);
				// Returning early keeps the previous date and text.
				return;
			}
			startDate = date;
			departureTimeView.setText(time);
			break;
		case R.id.tv_end_time:
			// 结束时间不能小于开始时间
			if (startDate != null && startDate.getTime() > date.getTime()) {
				showToast(R.string.toast_end_date_min_satrt_date);
				return;
			}
			// 结束时间不能晚于允许的最晚日期
			if (maxEndDate > 0 && date.getTime() > maxEndDate) {
				showToast(R.string.toast_travel_end_date_max);
				return;
			}
			endDate = date;
			endTimeView.setText(time);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or missing data leaves every field untouched.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 65523:
				startCity = data.getStringExtra("name");
				startCityCode = data.getStringExtra("code");
				startAreaCode = data.getStringExtra("cityAreaCode");
				startCitySpell = data.getStringExtra("citySpell");
				startInternational = data.getBooleanExtra("international", false);
				// Recomputed from both ends. If the destination is international, picking a
				// domestic start keeps the trip international.
				international = startInternational || toInternational;
				updateTrainEnabled(international || TextUtils.isEmpty(startCitySpell)
						|| TextUtils.isEmpty(toCitySpell));
				departureCityView.setText(startCity);
				// Flight is cleared when the new start lacks an area code, or when a destination
				// is already chosen without one. With no destination code yet, only the start city
				// matters.
				resetFlyChecked(TextUtils.isEmpty(startAreaCode) || (!TextUtils.isEmpty(toCityCode) && TextUtils.isEmpty(toAreaCode)));
				break;
			case 65524:
				toCity = data.getStringExtra("name");
				toCityCode = data.getStringExtra("code");
				toAreaCode = data.getStringExtra("cityAreaCode");
				toCitySpell = data.getStringExtra("citySpell");
				toInternational = data.getBooleanExtra("international", false);
				international = startInternational || toInternational;
				updateTrainEnabled(international || TextUtils.isEmpty(startCitySpell)
						|| TextUtils.isEmpty(toCitySpell));
				toCityView.setText(toCity);
				// The mirror of the start-city rule: the new destination's area code, or an
				// already chosen start city's, decides clearing.
				resetFlyChecked(TextUtils.isEmpty(toAreaCode) || (!TextUtils.isEmpty(startCityCode) && TextUtils.isEmpty(startAreaCode)));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int vid = buttonView.getId();
		switch (vid) {
		case R.id.radio_fly:
			if (isChecked) {
				// A failed check sets the box back to false, which calls this listener again with
				// false; that call passes straight through without validating.
				isChecked = checkFlyRoute();
			}
			// Unchecking is never validated.
			flyCheckBox.setChecked(isChecked);
			break;
		case R.id.radio_train:
			if (isChecked) {
				isChecked = checkTrainRoute();
			}
			trainCheckBox.setChecked(isChecked);
			break;
		default:
			break;
		}
	}

	@Override
	public void a(View startView, boolean isChange) {
		if (startView == travelTypeToggle) {
			travelTypeView.setText(getString(isChange ? R.string.lable_international : R.string.lable_china));
			// The toggle sets international directly. Turning it on disables and clears the train
			// box; turning it off re-enables the box but leaves it unchecked.
			international = isChange;
			updateTrainEnabled(international);
		}
	}

	/**
	 * 根据国家设置不允许订火车票
	 * 
	 * @param clearTrain
	 *            是否清空火车选项
	 */
	private void updateTrainEnabled(boolean clearTrain) {
		// The enabled state follows the international field, not the argument; the argument only
		// decides whether to clear the box.
		trainCheckBox.setEnabled(!international);
		if (clearTrain)
			trainCheckBox.setChecked(false);
	}

	/**
	 * 检查火车路线，出发和到达城市都必须有拼音
	 * 
	 * @return true即可以选中火车票，否则不能选中
	 */
	private boolean checkTrainRoute() {
		// A city that is not yet chosen passes. Only a chosen city with an empty spelling blocks
		// trains, and the toast names that city.
		if (!TextUtils.isEmpty(startCity) && TextUtils.isEmpty(startCitySpell)) {
			showToast(getString(R.string.toast_train_isempt, startCity));
			return false;
		}
		if (!TextUtils.isEmpty(toCity) && TextUtils.isEmpty(toCitySpell)) {
			showToast(getString(R.string.toast_train_isempt, toCity));
			return false;
		}
		return true;
	}

	/**
	 * 重置机票选项
	 * 
	 * @param clearFly
	 *            是否清空机票选项
	 */
	private void resetFlyChecked(boolean clearFly) {
		// This only ever clears the flight box; it never checks it.
		if (clearFly)
			flyCheckBox.setChecked(false);
	}

	/**
	 * 检查飞机路线，出发和到达城市都必须有区域代码
	 * 
	 * @return true即可以选中机票，否则不能选中
	 */
	private boolean checkFlyRoute() {
		// Same pattern with area codes: an unchosen city passes, while a chosen city without an
		// area code blocks flights and is named in the toast.
		if (!TextUtils.isEmpty(startCity) && TextUtils.isEmpty(startAreaCode)) {
			showToast(getString(R.string.toast_fly_isempt, startCity));
			return false;
		}
		if (!TextUtils.isEmpty(toCity) && TextUtils.isEmpty(toAreaCode)) {
			showToast(getString(R.string.toast_fly_isempt, toCity));
			return false;
		}
		return true;
	}
}
