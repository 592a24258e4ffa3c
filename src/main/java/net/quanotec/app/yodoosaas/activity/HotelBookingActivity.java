/*
 * Form for a hotel booking request. City comes from ChooseCityActivity (request 58), check-in time
 * from DateTimeDialog, price from CurrencyDialog with the first currency only, and remark from
 * showPickerA (request 27). save checks the fields, copies them into bookDetail and sends it with
 * BookingApi.saveBook; the result comes back to this activity's own onSuccess2 or onError2. "Save
 * and add" clears the form instead of finishing. Loading, deleting and fetching the booking token
 * each use their own callback field. An existing booking fills the form through fillFromDetail.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.api.BookingApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.entity.TravelBookDetail;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.BookingUtils;
import net.quanotec.app.yodoosaas.view.CurrencyDialog;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;
import net.quanotec.app.yodoosaas.view.IOSDialog;

/**
 * New / detail hotel booking request: city, check-in time, price, remark. Reads "uuid" and
 * "status" (-1 new; 1, 2, 3 read-only; 2 can go on to book); returns RESULT_OK after a save.
 */
public class HotelBookingActivity extends BaseActivity implements View.OnClickListener,
        HttpRequest.ResultCallback, DateTimeDialog.DateSelectListener,
        CurrencyDialog.CurrencyPriceListener, CurrencyDialog.CurrencySelectListener {
    private TravelBookDetail bookDetail = new TravelBookDetail();
    private DateTimeDialog dateDialog;
    private CurrencyDialog currencyPopup;
    private IOSDialog deleteDialog;
    private IOSDialog cancelDialog;
    private BookingApi api;

    /**
     * readOnly is true for statuses 1, 2 and 3; it blocks field edits and the cancel prompt on
     * back. saveAndAdd decides what a successful save does.
     */
    private boolean readOnly, saveAndAdd = false;
    private List<Currency> currencies;

    private String uuid;
    private int status;

    private LinearLayout successLayout;
    private LinearLayout bottomAddLayout;
    private LinearLayout bottomDeleteLayout;
    private LinearLayout gotoHotelLayout;
    private LinearLayout personInfoLayout;
    private LinearLayout chooseInfoLayout;

    private TextView guestView; // 入住人
    private TextView identityCardsView;
    private TextView telView;
    private TextView checkInView; // 入住时间
    private TextView cityView; // 入住城市
    private TextView priceView; // 价格
    private TextView remarkView;
    private TextView foldView;
    private TextView outStandardView; // 超标提示
    private double price;
    private Date checkInDate;
    private String cityName, cityCode;
    private Currency currency;

    private HttpRequest.ResultCallback<CtripToken> tokenCallback = new HttpRequest.ResultCallback<CtripToken>() {

        @Override
        public void onSuccess2(CtripToken t) {
            // For status 2 without an approval order number, BookingUtils takes over with the
            // token; otherwise the browser screen opens on the "HotelSearch" page with the token.
            if (status == 2 && t.getApprovalOrderNo() == null) {
                BookingUtils.openCtrip(HotelBookingActivity.this, t, "HotelSearch", api);
            } else {
                Intent intent = new Intent(currentActivity, CtripBrowserActivity.class);
                intent.putExtra("CtripToken", t);
                intent.putExtra("InitPage", "HotelSearch");
                startActivity(intent);
            }
        }

        @Override
        public void onError2(int errorCode, String errorMsg) {
            // Only error codes 1102 and 1103 lead anywhere (TravelNotOpenedActivity); other errors
            // are dropped silently.
            if (errorCode == 1102 || errorCode == 1103) {
                startActivity(new Intent(currentActivity, TravelNotOpenedActivity.class));
            }
        }
    };

    private HttpRequest.ResultCallback<TravelBookDetail> bookDetailCallback = new HttpRequest.ResultCallback<TravelBookDetail>() {
        @Override
        public void onSuccess2(TravelBookDetail detail) {
            // The loaded detail replaces bookDetail entirely, so a later save sends its fields
            // along with the edits.
            bookDetail = detail;
            fillFromDetail();
        }

        @Override
        public void onError2(int errorCode, String errorMsg) {
            Log.i("HotelBooking", errorCode + errorMsg);
        }
    };

    private HttpRequest.ResultCallback<String> deleteCallback = new HttpRequest.ResultCallback<String>() {
        @Override
        public void onSuccess2(String t) {
            showToast(t);
            // RESULT_OK after a delete, like after a save, so the caller can reload its list.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onError2(int errorCode, String errorMsg) {
            showToast(errorMsg);
        }
    };

    /** Result of saveBook: the server message. */
    @Override
    public void onSuccess2(Object result) {
        dismissLoadingDialog();
        showToast((String) result);
        if (saveAndAdd) {
            // The flag is reset before clearing, so the next plain save finishes the screen.
            saveAndAdd = false;
            clearForm();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onError2(int errorCode, String errorMsg) {
        dismissLoadingDialog();
        // Resetting the flag on failure keeps a later plain save from being taken as "save and
        // add".
        saveAndAdd = false;
        showToast(errorMsg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_booking);
        setTitle(R.string.title_hotel_booking);
        setBackTitleRes(R.string.back);

        if (status != -1) { // 单据详情
            api.getBookDetail(uuid, bookDetailCallback);
        }
        if (status != 1 && status != 2 && status != 3) {
            getRightButton().setVisibility(View.VISIBLE);
            getRightButton().setText(R.string.lable_check_hotels);
        } else {
            readOnly = true;
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        dateDialog = new DateTimeDialog(currentActivity);
        currencyPopup = new CurrencyDialog(currentActivity);
        cancelDialog = new IOSDialog(currentActivity);
        deleteDialog = new IOSDialog(currentActivity);

        successLayout = (LinearLayout) findViewById(R.id.ll_success);
        bottomAddLayout = (LinearLayout) findViewById(R.id.ll_bottom_add);
        bottomDeleteLayout = (LinearLayout) findViewById(R.id.ll_bottom_delete);
        gotoHotelLayout = (LinearLayout) findViewById(R.id.llGotoHotel);
        personInfoLayout = (LinearLayout) findViewById(R.id.llPersonInfo);
        chooseInfoLayout = (LinearLayout) findViewById(R.id.llChooseInfo);

        guestView = (TextView) findViewById(R.id.tv_passenger);
        identityCardsView = (TextView) findViewById(R.id.tv_identity_cards);
        telView = (TextView) findViewById(R.id.tv_tel);
        checkInView = (TextView) findViewById(R.id.tv_check_in_date);
        cityView = (TextView) findViewById(R.id.tv_hotel_city);
        priceView = (TextView) findViewById(R.id.tv_price);
        remarkView = (TextView) findViewById(R.id.tv_remark);
        foldView = (TextView) findViewById(R.id.tvFold);
        outStandardView = (TextView) findViewById(R.id.tv_hotel_booking_out_standard);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        cancelDialog.setMessage(R.string.lable_you_sure_cancel_edit);
        cancelDialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        cancelDialog.setNegativeButton(R.string.btn_cancel, null);
        deleteDialog.setMessage(R.string.toast_you_sure_delete_expense);
        deleteDialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                api.deleteBook(uuid, deleteCallback);
            }
        });
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);

        // A missing "status" gives -1, a new booking.
        uuid = getIntent().getStringExtra("uuid");
        status = getIntent().getIntExtra("status", -1);
        // BookingUtils decides from the status which of these sections are shown.
        BookingUtils.setupLayoutsByStatus(status, successLayout, bottomAddLayout, bottomDeleteLayout,
                gotoHotelLayout, personInfoLayout, foldView, chooseInfoLayout);
        api = BookingApi.getInstance(currentActivity);

        // The guest is always the current user.
        User user = UserDao2.getInstance(currentActivity).getCurrentUser();
        guestView.setText(user.getNickname());
        identityCardsView.setText(user.getIdCard());
        telView.setText(user.getMobile());

        dateDialog.initDate();
        // May yield null, in which case the price row only shows a toast.
        currencies = BookingUtils.getCurrencies(this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        dateDialog.setDateSelectListener(this);
        currencyPopup.setCurrencySelectListener(this);
        currencyPopup.setCurrencyPriceListener(this);
        int[] clickIds = {R.id.tv_add, R.id.tv_save, R.id.tv_save2, R.id.tv_delete, R.id.llGotoHotel,
                R.id.rl_hotel_city, R.id.rl_check_in_date, R.id.rl_price, R.id.rl_remark};
        // Ids missing from the layout are skipped by the null check.
        for (int id : clickIds) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
        foldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the optional section between shown and hidden and sets the label
                // to match.
                boolean spread = chooseInfoLayout.getVisibility() != View.VISIBLE;
                foldView.setText(spread ? R.string.lable_retract : R.string.lable_spread);
                chooseInfoLayout.setVisibility(spread ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In editable mode, back asks first; the dialog's positive button finishes the screen.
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
    public void onRightBtnClick(View v) {
        // A read-only screen asks for the token with the booking's id, a new one with null.
        api.getCtripToken(readOnly ? bookDetail.getId() : null, tokenCallback);
    }

    @Override
    public void onClick(View v) {
        // Saving, deleting and booking through the token act in any mode; the field rows below
        // respond only when the form is editable.
        switch (v.getId()) {
            case R.id.tv_add: // 保存并新增
                saveAndAdd = true;
                save();
                return;
            case R.id.tv_save2:
            case R.id.tv_save:
                saveAndAdd = false;
                save();
                return;
            case R.id.llGotoHotel: // 去携程下单
                api.getCtripToken(bookDetail.getId(), tokenCallback);
                return;
            case R.id.tv_delete:
                deleteDialog.show();
                return;
        }
        if (readOnly) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_remark:
                // Remark of at most 200 characters; the result returns under request 27.
                showPickerA(R.string.lable_remark, R.string.hint_please_input_remark_200, getTrimedText(remarkView), 200, 27);
                break;
            case R.id.rl_price:
                if (currencies == null) {
                    showToast(getString(R.string.toast_not_set_cny_currency));
                    break;
                }
                // Only the first configured currency is offered, with the current price prefilled.
                currencyPopup.setCurrencies(new Currency[]{currencies.get(0)});
                currencyPopup.setPrice(price);
                currencyPopup.showAt(v);
                break;
            case R.id.rl_check_in_date:
                dateDialog.setTitle(R.string.title_choose_check_in_time);
                dateDialog.setDate(checkInDate);
                dateDialog.show();
                break;
            case R.id.rl_hotel_city:
                openActivityForResult(ChooseCityActivity.class, 58);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and results without data change nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 27: // 备注
                remarkView.setText(getExtraString(data));
                break;
            case 58: // 入住城市
                cityName = data.getStringExtra("name");
                cityCode = data.getStringExtra("code");
                cityView.setText(cityName);
                // A new city has its own standard, so the old notice no longer applies.
                outStandardView.setVisibility(View.GONE);
                break;
        }
    }

    private void save() {
        // Checks run in order: city, then check-in text, then a check-in time that is not in the
        // past. checkInDate is only set together with its text, in onDateSet and fillFromDetail.
        if (TextUtils.isEmpty(getTrimedText(cityView))) {
            showToast(getString(R.string.toast_please_set_hotel_city));
            return;
        }
        if (TextUtils.isEmpty(getTrimedText(checkInView))) {
            showToast(getString(R.string.toast_please_set_check_in_time));
            return;
        }
        if (BookingUtils.isBeforeNow(checkInDate)) {
            showToast(R.string.toast_now_time_unbefore);
            return;
        }
        bookDetail.setStartTime(checkInDate.getTime());
        bookDetail.setToCity(cityName);
        bookDetail.setToCityCode(cityCode);
        bookDetail.setPrice(price);
        // An empty remark leaves whatever remark bookDetail already held.
        if (!TextUtils.isEmpty(getTrimedText(remarkView)))
            bookDetail.setRemark(getTrimedText(remarkView));
        // The booking is flagged as beyond the standard exactly when the notice is showing.
        bookDetail.setIfBeyondStandard(outStandardView.getVisibility() == View.VISIBLE);

        // The loading dialog is dismissed again in onSuccess2 and onError2.
        showLoadingDialog(this, R.string.lable_save_ing).show();
        api.saveBook(bookDetail, this);
    }

    @Override
    public void onDateSet(DatePicker datePicker, Date date, Date minDate,
                          String formatedDate, String formatedTime) {
        checkInDate = date;
        checkInView.setText(DateFormats.DATE_TIME.format(date));
    }

    @Override
    public void onPriceSet(Currency currency, double price) {
        this.currency = currency;
        this.price = price;
        // A price of 0 clears the text; any other price is shown in the PRICE format followed by
        // the currency code.
        priceView.setText(price == 0D ? null : DateFormats.PRICE.format(price) + " " + currency.getCode());
    }

    @Override
    public void onCurrencySelected(Currency currency, CharSequence code, CharSequence symbol) {
    }

    private void clearForm() {
        // A fresh TravelBookDetail, so nothing from the booking just saved is carried into the
        // next one.
        bookDetail = new TravelBookDetail();
        checkInDate = null;
        cityName = null;
        cityCode = null;
        price = 0D;
        checkInView.setText("");
        cityView.setText("");
        priceView.setText("");
        remarkView.setText("");
        outStandardView.setVisibility(View.GONE);
    }

    private void fillFromDetail() {
        // The start time is read as milliseconds, matching save's checkInDate.getTime().
        checkInDate = new Date(bookDetail.getStartTime());
        checkInView.setText(DateFormats.DATE_TIME.format(checkInDate));
        cityName = bookDetail.getToCity();
        cityCode = bookDetail.getToCityCode();
        cityView.setText(cityName);
        price = bookDetail.getPrice();
        // A zero price leaves the price text as it was.
        if (price != 0D) {
            priceView.setText(DateFormats.PRICE.format(price) + " " + bookDetail.getCurrencyCode());
        }
        remarkView.setText(bookDetail.getRemark());
        outStandardView.setVisibility(bookDetail.getIfBeyondStandard() ? View.VISIBLE : View.GONE);
    }
}
