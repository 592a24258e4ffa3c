/*
 * Implements the screen for creating, viewing and editing a train ticket booking, and for handing
 * it off to Ctrip to place the order. The launching Intent's "uuid" and "status" extras pick the
 * mode: -1 means a new booking; any other status loads the saved booking from the server into the
 * form; statuses 1, 2 and 3 make it read-only. Pickers and child activities write each choice both
 * into a TextView and into a backing field, and save() copies those fields into bookDetail before
 * sending it through BookingApi. Server replies come back through the activity's own
 * ResultCallback for saves and through separate callback fields for loading, deleting and fetching
 * the Ctrip token.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.api.BookingApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.entity.TravelBookDetail;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.BookingUtils;
import net.quanotec.app.yodoosaas.util.InputDialogUtils;
import net.quanotec.app.yodoosaas.view.CurrencyDialog;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;
import net.quanotec.app.yodoosaas.view.IOSDialog;

/**
 * 新增/详情火车票预订单页面
 */
public class TrainBookingActivity extends BaseActivity implements
        View.OnClickListener, HttpRequest.ResultCallback,
        DateTimeDialog.DateSelectListener, CurrencyDialog.CurrencyPriceListener,
        CurrencyDialog.CurrencySelectListener {
    /**
     * The booking sent on save. It is replaced by the server copy when an existing booking loads,
     * and by an empty instance after "save and add".
     */
    private TravelBookDetail bookDetail = new TravelBookDetail(); // 预订单详情
    private DateTimeDialog dateDialog; // 选择出发时间的对话框
    private CurrencyDialog currencyPopup; // 选择币种的对话框
    private IOSDialog deleteDialog; // 删除确认对话框
    private IOSDialog cancelDialog; // 取消编辑
    private BookingApi api; // 预定api

    /**
     * readOnly blocks field editing and skips the discard prompt on back. saveAndAdd is true only
     * between a "save and add" tap and the save result or error.
     */
    private boolean readOnly, saveAndAdd = false;
    private List<Currency> currencies;

    // 申请模式
    private String uuid;
    /**
     * Read from the "status" extra; -1 when absent, which marks a new booking.
     */
    private int status;

    // 单号/状态布局
    private LinearLayout successLayout;

    // 确定/删除布局
    private LinearLayout bottomAddLayout;
    private LinearLayout bottomDeleteLayout;

    // 下单布局
    private LinearLayout gotoTrainLayout;

    // 信息布局
    private LinearLayout personInfoLayout;
    private LinearLayout chooseInfoLayout;

    private TextView passengerView; // 乘坐人
    private TextView identityCardsView;// 乘坐人身份证号码
    private TextView telView;    // 手机号码
    private TextView etdView; // 出发时间
    private TextView dCityView; // 出发城市
    private TextView aCityView; // 到达城市
    private TextView trainNumberView; // 车次
    private TextView seatLevelView; // 座位等级
    private TextView priceView; // 原价
    private TextView remarkView; // 备注
    private TextView foldView;//折叠收起
    private TextView standardRightView; // 标准
    private TextView outStandardView; // 超标提示
    /**
     * Amount from the price dialog or the loaded booking; 0 means no price, and the price view is
     * then left empty.
     */
    private double price; // 原价
    /**
     * Chosen departure time. save() reads it with getTime(), so it must be set once the ETD text
     * is filled.
     */
    private Date departureDate;
    private String startCityName, startCityCode, toCityName,
            toCityCode, seatLevelName, seatLevelCode;
    /**
     * Currency last chosen in the price dialog.
     */
    private Currency currency;
    private User user;

    /**
     * Handles the Ctrip token. A status-2 booking whose token has no approval order number opens
     * through BookingUtils.openCtrip. Every other case opens CtripBrowserActivity on the train
     * search page.
     */
    private HttpRequest.ResultCallback<CtripToken> tokenCallback = new HttpRequest.ResultCallback<CtripToken>() {

        @Override
        public void onSuccess2(CtripToken t) {
            if (status == 2 && t.getApprovalOrderNo() == null) {
                BookingUtils.openCtrip(TrainBookingActivity.this, t, "TrainSearch", api);
            } else {
                Intent intent = new Intent(currentActivity, CtripBrowserActivity.class);
                intent.putExtra("CtripToken", t);
                intent.putExtra("InitPage", "TrainSearch");
                startActivity(intent);
            }
        }

        @Override
        public void onError2(int errorCode, String errorMsg) {
            // Only error codes 1102 and 1103 get a response, which is the "travel not opened"
            // screen; any other token error is dropped silently.
            if (errorCode == 1102 || errorCode == 1103) {
                Intent intent = new Intent(currentActivity, TravelNotOpenedActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Receives the saved booking for detail mode; it replaces bookDetail and refills the form.
     * Errors are only logged, so the form stays empty.
     */
    private HttpRequest.ResultCallback<TravelBookDetail> bookDetailCallback = new HttpRequest.ResultCallback<TravelBookDetail>() {
        @Override
        public void onSuccess2(TravelBookDetail detail) {
            bookDetail = detail;
            fillFromDetail();
        }

        @Override
        public void onError2(int errorCode, String errorMsg) {
            Log.i("TrainBooking", errorCode + errorMsg);
        }
    };

    /**
     * Result of api.saveBook. The result is cast to String, so the save reply must be the server's
     * message text.
     */
    @Override
    public void onSuccess2(Object result) {
        onSaveResult((String) result);
    }

    /**
     * A failed save closes the loading dialog and clears saveAndAdd, so a later plain save still
     * finishes the screen.
     */
    @Override
    public void onError2(int errorcode, String errorMsg) {
        dismissLoadingDialog();
        saveAndAdd = false;
        Log.i("TrainBooking", errorcode + errorMsg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.yodoo.crec.android.R.layout.activity_train_booking);
        setTitle(com.yodoo.crec.android.R.string.title_train_booking);

        setBackTitleRes(com.yodoo.crec.android.R.string.back);

        // Relies on initData having set status and api before this point; any status other than -1
        // is treated as an existing booking to fetch by uuid.
        if (status != -1) { // 单据详情，获取服务器数据
            api.getBookDetail(uuid, bookDetailCallback);
        }

        // 状态为1、2、3的单据不可编辑
        if (status != 1 && status != 2 && status != 3) {
            // Editable bookings get a right button that opens Ctrip ticket search; statuses 1 to 3
            // get no button and become read-only.
            getRightButton().setVisibility(View.VISIBLE);
            getRightButton().setText(com.yodoo.crec.android.R.string.lable_check_train_tickets);
        } else {
            readOnly = true;
        }

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        dateDialog = new DateTimeDialog(currentActivity);
        currencyPopup = new CurrencyDialog(currentActivity);

        // The discard-edits dialog finishes the activity only when confirmed; its cancel button
        // just closes it.
        cancelDialog = new IOSDialog(currentActivity);
        deleteDialog = new IOSDialog(currentActivity);
        cancelDialog.setMessage(com.yodoo.crec.android.R.string.lable_you_sure_cancel_edit);
        cancelDialog.setPositiveButton(com.yodoo.crec.android.R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog == cancelDialog)
                    finish();
            }
        });
        cancelDialog.setNegativeButton(com.yodoo.crec.android.R.string.btn_cancel, null);

        successLayout = (LinearLayout) findViewById(com.yodoo.crec.android.R.id.ll_success);

        bottomAddLayout = (LinearLayout) findViewById(com.yodoo.crec.android.R.id.ll_bottom_add);
        bottomDeleteLayout = (LinearLayout) findViewById(com.yodoo.crec.android.R.id.ll_bottom_delete);

        gotoTrainLayout = (LinearLayout) findViewById(com.yodoo.crec.android.R.id.llGotoTrain);

        personInfoLayout = (LinearLayout) findViewById(com.yodoo.crec.android.R.id.llPersonInfo);
        chooseInfoLayout = (LinearLayout) findViewById(com.yodoo.crec.android.R.id.llChooseInfo);

        passengerView = (TextView) findViewById(com.yodoo.crec.android.R.id.tv_passenger);
        identityCardsView= (TextView) findViewById(com.yodoo.crec.android.R.id.tv_identity_cards);
        telView = (TextView) findViewById(com.yodoo.crec.android.R.id.tv_tel);
        etdView = (TextView) findViewById(com.yodoo.crec.android.R.id.tv_ETD);
        dCityView = (TextView) findViewById(com.yodoo.crec.android.R.id.tv_DCity);
        aCityView = (TextView) findViewById(com.yodoo.crec.android.R.id.tv_ACity);
        trainNumberView = (TextView) findViewById(com.yodoo.crec.android.R.id.tv_train_number);
        seatLevelView = (TextView) findViewById(com.yodoo.crec.android.R.id.tv_seat_level);
        priceView = (TextView) findViewById(com.yodoo.crec.android.R.id.tv_price);
        remarkView = (TextView) findViewById(com.yodoo.crec.android.R.id.tv_remark);
        foldView = (TextView) findViewById(com.yodoo.crec.android.R.id.tvFold);
        standardRightView = (TextView) findViewById(com.yodoo.crec.android.R.id.tv_train_booking_standard_right);
        outStandardView = (TextView) findViewById(com.yodoo.crec.android.R.id.tv_train_booking_out_standard);
    }

    /**
     * Used for deletion: on success it shows the server message and closes the screen; on failure
     * it shows the error and stays.
     */
    private HttpRequest.ResultCallback<String> stringCallback = new HttpRequest.ResultCallback<String>() {
        @Override
        public void onSuccess2(String t) {
            showToast(t);
            finish();
        }

        @Override
        public void onError2(int errorCode, String errorMsg) {
            showToast(errorMsg);
        }
    };

    @Override
    public void onBackPressed() {
        // An editable form asks for confirmation before leaving, so unsaved input isn't lost by
        // accident.
        if (!readOnly) {
            cancelDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        deleteDialog.setMessage(com.yodoo.crec.android.R.string.toast_you_sure_delete_expense);
        deleteDialog.setPositiveButton(com.yodoo.crec.android.R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes by the uuid from the launching Intent; the booking shown is never used
                // here.
                api.deleteBook(uuid, stringCallback);
            }
        });
        deleteDialog.setNegativeButton(com.yodoo.crec.android.R.string.btn_cancel, null);

        uuid = getIntent().getStringExtra("uuid");
        status = getIntent().getIntExtra("status", -1);
        // Shows or hides the result, bottom-button, Ctrip order, passenger and choice layouts for
        // this status. It runs after initView because it needs those layouts.
        BookingUtils.setupLayoutsByStatus(
                status, successLayout, bottomAddLayout, bottomDeleteLayout, gotoTrainLayout, personInfoLayout, foldView, chooseInfoLayout);
        api = BookingApi.getInstance(currentActivity);

        // Passenger, ID card and phone always come from the signed-in user, never from the loaded
        // booking.
        fillPassengerInfo();

        dateDialog.initDate();
        // Can be null; the price row then refuses to open and shows a toast.
        currencies = BookingUtils.getCurrencies(this);
    }

    private void fillPassengerInfo() {
        user = UserDao2.getInstance(currentActivity).getCurrentUser();
        passengerView.setText(user.getNickname());
        identityCardsView.setText(user.getIdCard());
        telView.setText(user.getMobile());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        dateDialog.setDateSelectListener(this);
        currencyPopup.setCurrencySelectListener(this);
        currencyPopup.setCurrencyPriceListener(this);
        // Flips the label between "spread" and "retract" and toggles the choice layout with it.
        // The two stay in step only if the label and the visibility start out matching.
        foldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                foldView.setText(getTrimedText(foldView).equals(getString(com.yodoo.crec.android.R.string.lable_spread)) ?
                        getString(com.yodoo.crec.android.R.string.lable_retract) : getString(com.yodoo.crec.android.R.string.lable_spread));
                chooseInfoLayout.setVisibility(chooseInfoLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(final View v) {
        // Action buttons are handled whatever readOnly is, so save, delete and Ctrip order still
        // work on read-only bookings.
        switch (v.getId()) {
            case com.yodoo.crec.android.R.id.tv_add: // 保存并新增
                saveAndAdd = true;
                save(); // 保存预订单
                break;
            case com.yodoo.crec.android.R.id.tv_save2: // 保存
            case com.yodoo.crec.android.R.id.tv_save: // 保存预订单
                saveAndAdd = false;
                save();
                break;
            case com.yodoo.crec.android.R.id.llGotoTrain: // 去携程下单
                api.getCtripToken(bookDetail.getId(), tokenCallback);
                break;
            case com.yodoo.crec.android.R.id.tv_delete: // 删除
                deleteDialog.show();
                break;
        }
        // Field pickers open only on editable bookings; in read-only mode taps on field rows do
        // nothing.
        if (readOnly) {
            return;
        }
        onFieldClick(v);
    }

    private void onFieldClick(final View v) {
        switch (v.getId()) {
            case com.yodoo.crec.android.R.id.rl_remark: // 备注
                // 27 is the request code; onActivityResult puts the returned text into the remark
                // view. 200 is the input limit.
                showPickerA(com.yodoo.crec.android.R.string.lable_remark, com.yodoo.crec.android.R.string.hint_please_input_remark_200, getTrimedText(remarkView), 200, 27);
                break;
            case com.yodoo.crec.android.R.id.rl_seat_level: // 座位等级
                openActivityForResult(TrainSeatLevelActivity.class, 59);
                break;
            case com.yodoo.crec.android.R.id.rl_price: // 原价
                if (currencies == null) {
                    showToast(getString(com.yodoo.crec.android.R.string.toast_not_set_cny_currency));
                    break;
                }
                // The dialog gets only the first configured currency, so prices are always entered
                // in that one currency.
                currencyPopup.setCurrencies(new Currency[]{currencies.get(0)});
                currencyPopup.setPrice(price);
                currencyPopup.showAt(v);
                break;
            case com.yodoo.crec.android.R.id.rl_ETD: // 出发时间
                dateDialog.setTitle(com.yodoo.crec.android.R.string.title_choose_departure_time);
                // Opens on the previous departure time, which may be null on a new booking.
                dateDialog.setDate(departureDate);
                dateDialog.show();
                break;
            case com.yodoo.crec.android.R.id.rl_DCity: // 出发城市
                // The two city pickers share one activity; request codes 46 and 58 tell departure
                // from arrival when the result comes back.
                openActivityForResult(ChooseCityActivity.class, 46);
                break;
            case com.yodoo.crec.android.R.id.rl_ACity: // 到达城市
                openActivityForResult(ChooseCityActivity.class, 58);
                break;
            case com.yodoo.crec.android.R.id.rl_train_number: // 车次
                // Input dialog for the train number with limit 20; its result comes back under
                // request code 41.
                InputDialogUtils.showInputDialog(this, com.yodoo.crec.android.R.string.lable_train_number, com.yodoo.crec.android.R.string.hint_please_input_train_number, getTrimedText(trainNumberView), null, 20, 41);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or one that returns no Intent leaves the field as it was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 27: // 备注
                remarkView.setText(getExtraString(data));
                break;
            // Name and code are stored separately: the view shows the name, and save() sends both.
            case 46: // 出发城市
                startCityName = data.getStringExtra("name");
                startCityCode = data.getStringExtra("code");
                dCityView.setText(startCityName);
                break;
            case 58: // 到达城市
                toCityName = data.getStringExtra("name");
                toCityCode = data.getStringExtra("code");
                aCityView.setText(toCityName);
                break;
            case 59:// 座位等级
                seatLevelName = data.getStringExtra("name");
                seatLevelCode = data.getStringExtra("code");
                data.getIntExtra("travelLevel", 0);
                seatLevelView.setText(seatLevelName);
                // A newly chosen seat level clears the over-standard notice, so save() records the
                // booking as within standard.
                outStandardView.setVisibility(View.GONE);
                break;
            case 41: // 车次
                String trainNumber = getExtraString(data);
                // An empty entry restores the hint. Longer input is cut to its first 20
                // characters, e.g. a 25-character entry keeps characters 1 to 20.
                if (TextUtils.isEmpty(trainNumber)) {
                    trainNumberView.setText("");
                    trainNumberView.setHint(getString(com.yodoo.crec.android.R.string.hint_please_input));
                } else {
                    trainNumberView.setText(trainNumber.length() > 20 ? trainNumber.substring(0, 20) : trainNumber);
                }
                break;
        }
    }

    private void save() {
        if (!checkRequiredFields())
            return;
        // Cities are compared by their displayed names; equal departure and arrival stop the save
        // with a toast.
        if (getTrimedText(aCityView).equals(getTrimedText(dCityView))) {
            showToast(getString(com.yodoo.crec.android.R.string.toast_city_choose_error_tips));
            return;
        }
        // The request is built from the backing fields, not the view text; only remark and train
        // number are read from views.
        bookDetail.setStartTime(departureDate.getTime());
        bookDetail.setStartCity(startCityName);
        bookDetail.setStartCityCode(startCityCode);
        bookDetail.setToCity(toCityName);
        bookDetail.setToCityCode(toCityCode);
        bookDetail.setPositionLevelName(seatLevelName);
        bookDetail.setPositionLevelCode(seatLevelCode);
        if (!TextUtils.isEmpty(String.valueOf(price)))
            bookDetail.setPrice(price);
        if (!TextUtils.isEmpty(getTrimedText(remarkView)))
            bookDetail.setRemark(getTrimedText(remarkView));
        if (!TextUtils.isEmpty(getTrimedText(trainNumberView)))
            bookDetail.setTrainsNo(getTrimedText(trainNumberView));

        // The over-standard flag is whatever the notice's visibility is at save time.
        bookDetail.setIfBeyondStandard(outStandardView.getVisibility() == View.VISIBLE);

        // The loading dialog stays open until onSaveResult or onError2 dismisses it.
        showLoadingDialog(this, com.yodoo.crec.android.R.string.lable_save_ing).show();
        api.saveBook(bookDetail, this);
    }

    private boolean checkRequiredFields() {
        // Toasts only the first failed check, in this order: departure time, arrival city,
        // departure city, seat level, time in the past. The return value checks all five again.
        if (TextUtils.isEmpty(getTrimedText(etdView)))
            showToast(getString(com.yodoo.crec.android.R.string.toast_please_set_ETD));
        else if (TextUtils.isEmpty(getTrimedText(aCityView)))
            showToast(getString(com.yodoo.crec.android.R.string.toast_please_set_ACity));
        else if (TextUtils.isEmpty(getTrimedText(dCityView)))
            showToast(getString(com.yodoo.crec.android.R.string.toast_please_set_DCity));
        else if (TextUtils.isEmpty(getTrimedText(seatLevelView))) {
            showToast(getString(com.yodoo.crec.android.R.string.toast_please_set_seat_level));
        } else if (BookingUtils.isBeforeNow(departureDate)) {
            showToast(com.yodoo.crec.android.R.string.toast_now_time_unbefore);
        }
        return !TextUtils.isEmpty(getTrimedText(etdView)) && !TextUtils.isEmpty(getTrimedText(aCityView)) && !TextUtils.isEmpty(getTrimedText(dCityView))
                && !TextUtils.isEmpty(getTrimedText(seatLevelView)) && !BookingUtils.isBeforeNow(departureDate);
    }

    @Override
    public void onDateSet(DatePicker datePicker, Date date, Date minDate,
                          String formatedDate, String formatedTime) {
        // The Date drives validation and saving; the formatted text only fills the view.
        departureDate = date;
        etdView.setText(DateFormats.DATE_TIME.format(date));
    }

    @Override
    public void onPriceSet(Currency currency, double price) {
        this.currency = currency;
        this.price = price;
        // A zero price empties the view so its hint shows again; otherwise the formatted amount is
        // colored and followed by a space and the currency code.
        if (price == 0D) {
            priceView.setText(null);
        } else {
            String s = DateFormats.PRICE.format(price);
            SpannableString spannableString = new SpannableString(s);
            ForegroundColorSpan fCSpan = new ForegroundColorSpan(0xFFED68E9);
            spannableString.setSpan(fCSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(spannableString);
            priceView.append(" " + currency.getCode());
        }
    }

    /**
     * Currency selection needs no handling here; the chosen currency arrives with the price in
     * onPriceSet.
     */
    @Override
    public void onCurrencySelected(Currency currency, CharSequence code,
                                   CharSequence symbol) {

    }

    public void onSaveResult(String message) {
        dismissLoadingDialog();
        showToast(message);
        // "Save and add" keeps the screen open with an empty form for the next booking; a plain
        // save returns RESULT_OK to the caller and closes.
        if (saveAndAdd) { // 保存并新增
            saveAndAdd = false;
            clearForm();
        } else { // 保存
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Resets the visible fields, the over-standard notice, the price and bookDetail, so the next
     * save sends a new booking. The departure date, city and seat-level fields keep their earlier
     * values until they are picked again.
     */
    private void clearForm() {
        etdView.setText("");
        etdView.setHint(getString(com.yodoo.crec.android.R.string.hint_required));
        dCityView.setText("");
        dCityView.setHint(getString(com.yodoo.crec.android.R.string.hint_required));
        aCityView.setText("");
        aCityView.setHint(getString(com.yodoo.crec.android.R.string.hint_required));
        trainNumberView.setText("");
        trainNumberView.setHint(getString(com.yodoo.crec.android.R.string.hint_please_input));
        seatLevelView.setText("");
        seatLevelView.setHint(getString(com.yodoo.crec.android.R.string.hint_required));
        priceView.setText("");
        priceView.setHint(getString(com.yodoo.crec.android.R.string.hint_please_input));
        remarkView.setText("");
        remarkView.setHint(getString(com.yodoo.crec.android.R.string.hint_please_input));
        outStandardView.setVisibility(View.GONE);
        bookDetail = new TravelBookDetail();
        price = 0D;
    }

    /**
     * Copies the server booking into both the views and the backing fields, so saving without
     * changes sends the same values back.
     */
    private void fillFromDetail() {
        Date departureDate = new Date(bookDetail.getStartTime());
        String departureDateText = DateFormats.DATE_TIME.format(departureDate);
        etdView.setText(departureDateText);
        this.departureDate = departureDate;

        dCityView.setText(bookDetail.getStartCity());
        startCityName = bookDetail.getStartCity();
        startCityCode = bookDetail.getStartCityCode();

        aCityView.setText(bookDetail.getToCity());
        toCityName = bookDetail.getToCity();
        toCityCode = bookDetail.getToCityCode();

        trainNumberView.setText(bookDetail.getTrainsNo());
        seatLevelView.setText(bookDetail.getPositionLevelName());
        seatLevelName = bookDetail.getPositionLevelName();

        // A zero price leaves the price view as it is, matching how onPriceSet treats zero as no
        // price.
        if (bookDetail.getPrice() != 0D) {
            String s = DateFormats.PRICE.format(bookDetail.getPrice());
            SpannableString spannableString = new SpannableString(s);
            ForegroundColorSpan fCSpan = new ForegroundColorSpan(0xFFED68E9);
            spannableString.setSpan(fCSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(spannableString);
            priceView.append(" " + bookDetail.getCurrencyCode());
            price = bookDetail.getPrice();
        }
        seatLevelCode = bookDetail.getPositionLevelCode();
        price = bookDetail.getPrice();
        remarkView.setText(bookDetail.getRemark());

        // The notice reflects the stored flag, so saving again keeps it unless a new seat level is
        // chosen.
        outStandardView.setVisibility(bookDetail.getIfBeyondStandard() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRightBtnClick(View v) {
        // Read-only bookings ask for a token tied to their id; editable ones request one with a
        // null id.
        api.getCtripToken(readOnly ? bookDetail.getId() : null, tokenCallback);
    }
}
