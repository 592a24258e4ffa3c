/*
 * Creates or edits one flight booking in a travel request, lets the user choose the trip details,
 * and checks and saves them through BookingApi. initView builds the dialogs and finds the views.
 * initData reads the type, uuid and status extras and gets the API instance. initListener connects
 * the pickers. Row taps go through onClick to showFieldEditor. Picker results come back in
 * onActivityResult, onDateSet, onSingleSelected and onPriceChanged, and each of these sets both a
 * label and a backing field. save copies those fields and labels into travelBookDetail and sends
 * it. A saved or deleted booking closes the screen with RESULT_OK, while add-another clears the
 * form instead.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.api.BookingApi;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResultCallback;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.City;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.entity.TravelBookDetail;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.ui.SelectListCenterMenu;
import net.quanotec.app.yodoosaas.ui.SelectListCenterMenu.OnSingleSelectListener;
import net.quanotec.app.yodoosaas.util.BookingUtils;
import net.quanotec.app.yodoosaas.util.InputDialogUtils;
import net.quanotec.app.yodoosaas.view.CommonAddressDialog;
import net.quanotec.app.yodoosaas.view.CommonAddressDialog.OnAddressSelectedListener;
import net.quanotec.app.yodoosaas.view.CurrencyDialog;
import net.quanotec.app.yodoosaas.view.CurrencyDialog.CurrencyPriceListener;
import net.quanotec.app.yodoosaas.view.CurrencyDialog.CurrencySelectListener;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;
import net.quanotec.app.yodoosaas.view.DateTimeDialog.DateSelectListener;
import net.quanotec.app.yodoosaas.view.IOSDialog;

/**
 * 差旅事由-机票预订
 */
public class FlightBookingActivity extends BaseActivity implements
        OnClickListener, ResultCallback<String>,
        OnSingleSelectListener, OnAddressSelectedListener,
        DateSelectListener,CurrencyPriceListener,CurrencySelectListener {

    private DateTimeDialog dateTimeDialog;

    /**
     * Departure time from the date dialog or a loaded booking. It is set in the same places as the
     * departure label, so a non-empty label means this is set.
     */
    private Date startDate;

    private SelectListCenterMenu classMenu;
    private SelectListCenterMenu typeMenu;

    /**
     * Flight type name and code are always set together, in initData, the type menu and
     * showDetail. save sends only the code.
     */
    private String typeName;
    private String typeCode;
    /**
     * Cabin class name and code from the class menu or a loaded booking. checkRequiredFields tests
     * this name field, not classText.
     */
    private String classLevelName;
    private String classLevelCode;

    /**
     * City names and codes come from the city picker results, onAddressSelected or showDetail, and
     * save copies them into the booking.
     */
    private String startCity;
    private String toCity;
    private String startCityCode;
    private String toCityCode;
    private String airlineName;
    private String airlineCode;
    /**
     * Price from the currency dialog or the loaded booking. A value of 0 means no price, which
     * leaves the price label empty.
     */
    private double price;

    private User user;
    /**
     * Booking that save sends. detailCallback replaces it with the loaded detail and resetForm
     * with a fresh object, so fields save leaves unset carry over from what was loaded.
     */
    private TravelBookDetail travelBookDetail = new TravelBookDetail();
    private TextView priceText;
    private TextView discountText;
    private TextView discountZiText;
    private TextView remarkText;
    private TextView standardRightText;
    private TextView outStandardText;
    private String tbType;
    /**
     * Status from the intent, or -1 when the extra is missing. -1 skips loading a booking, and 1,
     * 2 or 3 make the screen read-only.
     */
    private int bookingStatus;
    private String bookingUuid;
    private IOSDialog deleteDialog;
    private BookingApi travelService;
    /**
     * True only from a tap on the add button until that save ends. It makes onSaveSuccess reset
     * the form instead of finishing.
     */
    private boolean addingNew = false;

    private TextView foldText;
    private LinearLayout successLayout, addBottomLayout, deleteBottomLayout,
            gotoFlightLayout;
    private LinearLayout personInfoLayout;

    private TextView passengerText;
    private TextView identityCardText;
    private TextView passportText;
    private TextView telText;

    private LinearLayout chooseInfoLayout;

    private TextView typeText;
    private TextView etdText;
    private TextView dCityText;
    private TextView aCityText;
    private TextView airlineText;
    private TextView classText;
    private TextView flightText;
    /**
     * Class menu position plus one, from 1 to 4. It is passed to hideOutStandard.
     */
    private int discountClass;

    // 最近点击的view
    private View clickCurrencyView;
    private CommonAddressDialog addressDialog;
    // 币别弹窗
    private CurrencyDialog currencyDialog;
    // 币别数据源
    private List<Currency> currencies;
    // 所选币别
    private Currency currency;
    private IOSDialog cancelDialog;
    /**
     * Set in onCreate for statuses 1 to 3. It blocks the field editors and lets back leave without
     * the cancel prompt.
     */
    private boolean readOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_booking);
        setTitle(R.string.title_flight_booking);
        setBackTitleRes(R.string.back);
        // Relies on initData having read bookingStatus and bookingUuid and created travelService.
        // -1 marks a new booking, with nothing to load.
        if (bookingStatus != -1) {
            travelService.getBookDetail(bookingUuid, detailCallback);
        }
        // Statuses 1, 2 and 3 are view-only. Any other status gets the right button, whose tap
        // asks for a token in onRightBtnClick.
        if (bookingStatus == 1 || bookingStatus == 2 || bookingStatus == 3) {
            readOnly = true;
        } else {
            getRightButton().setVisibility(View.VISIBLE);
            getRightButton().setText(R.string.lable_check_air_tickets);
        }
    }

    @Override
    public void onBackPressed() {
        // Editable screens ask for confirmation first, so one press does not drop unsaved input.
        if (!readOnly) {
            cancelDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackClick(View v) {
        // Routes the title-bar back button through the same confirmation as the system back key.
        onBackPressed();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // initData and initListener call into these dialogs and menus, so they must exist before
        // those run.
        dateTimeDialog = new DateTimeDialog(currentActivity);
        addressDialog = new CommonAddressDialog(currentActivity);
        classMenu = new SelectListCenterMenu(currentActivity);
        typeMenu = new SelectListCenterMenu(currentActivity);
        currencyDialog = new CurrencyDialog(currentActivity);
        cancelDialog = new IOSDialog(currentActivity);
        deleteDialog = new IOSDialog(currentActivity);

        // 退出编辑对话框
        cancelDialog.setMessage(R.string.lable_you_sure_cancel_edit);
        // 确定按钮
        cancelDialog.setPositiveButton(R.string.btn_sure, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              // Finishes only when the click comes from the cancel dialog itself.
              if(dialogInterface==cancelDialog){
                  finish();
              }
            }
        });

        // The negative button has no listener, so it only closes the dialog and keeps the screen
        // open.
        cancelDialog.setNegativeButton(R.string.btn_cancel,null);
        successLayout = (LinearLayout) findViewById(R.id.ll_success);
        addBottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_add);
        deleteBottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_delete);
        gotoFlightLayout = (LinearLayout) findViewById(R.id.llGotoFlight);

        personInfoLayout = (LinearLayout) findViewById(R.id.llPersonInfo);
        chooseInfoLayout = (LinearLayout) findViewById(R.id.llChooseInfo);
        passengerText = (TextView) findViewById(R.id.tv_passenger);
        identityCardText = (TextView) findViewById(R.id.tv_identity_cards);
        passportText = (TextView) findViewById(R.id.tv_passport);
        telText = (TextView) findViewById(R.id.tv_tel);
        typeText = (TextView) findViewById(R.id.tv_type);
        etdText = (TextView) findViewById(R.id.tv_ETD);
        dCityText = (TextView) findViewById(R.id.tv_DCity);
        aCityText = (TextView) findViewById(R.id.tv_ACity);
        airlineText = (TextView) findViewById(R.id.tv_preferred_airline);
        classText = (TextView) findViewById(R.id.tv_class);
        flightText = (TextView) findViewById(R.id.tv_flight);
        priceText = (TextView) findViewById(R.id.tv_price);
        discountText = (TextView) findViewById(R.id.tv_discount);
        discountZiText = (TextView) findViewById(R.id.tv_discount_zi);
        remarkText = (TextView) findViewById(R.id.tv_remark);
        foldText = (TextView) findViewById(R.id.tvFold);
        standardRightText = (TextView) findViewById(R.id.tv_flight_booking_standard_right);
        outStandardText = (TextView) findViewById(R.id.tv_flight_booking_out_standard);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Confirming deletion sends bookingUuid to the server. deleteCallback closes the screen on
        // success.
        deleteDialog.setMessage(R.string.toast_you_sure_delete_expense);
        deleteDialog.setPositiveButton(R.string.btn_sure,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        travelService.deleteBook(bookingUuid, deleteCallback);

                    }
                });
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);

        tbType = getIntent().getStringExtra("tbType");
        if (tbType != null) {
            // A tbType equal to the flight01 string maps to flightType01, and any other value maps
            // to flightType02. The code then follows the chosen name. Without the extra, the type
            // stays empty until the user picks one.
            tbType = tbType.equals(getString(R.string.flight01)) ? getString(R.string.flightType01)
                    : getString(R.string.flightType02);
            typeText.setText(tbType);
            typeName = tbType;
            typeCode = getString(tbType.equals(getString(R.string.flightType01)) ? R.string.Type01
                    : R.string.Type02);
        }

        bookingUuid = getIntent().getStringExtra("uuid");
        // A missing status extra yields -1, the new-booking case.
        bookingStatus = getIntent().getIntExtra("status", -1);
        BookingUtils.setupViewsByStatus(bookingStatus, successLayout, addBottomLayout,
                deleteBottomLayout, gotoFlightLayout, personInfoLayout,
                foldText, chooseInfoLayout);

        travelService = BookingApi.getInstance(currentActivity);
        // Fills the passenger, ID card and phone labels from the current user. The passport label
        // is not filled here.
        fillUserInfo();
        dateTimeDialog.initDate();

        // Item positions must match the indices handled in onSingleSelected (0 to 3) and in the
        // type menu listener (0 and 1).
        classMenu.setItemsFromResource(R.array.flight_class);
        typeMenu.setItemsFromResource(R.array.flight_type);

        // 获取币别列表
        currencies = BookingUtils.getCurrencies(this);
    }

    private void fillUserInfo() {
        // Expects a current user to exist. Its nickname later becomes the booking's user name
        // through passengerText in save.
        user = UserDao2.getInstance(currentActivity).getCurrentUser();
        passengerText.setText(user.getNickname());
        identityCardText.setText(user.getIdCard());
        telText.setText(user.getMobile());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        dateTimeDialog.setOnDateSelectListener(this);

        addressDialog.setOnAddressSelectedListener(this);
        // 币别监听
        currencyDialog.setCurrencySelectListener(this);
        currencyDialog.setCurrencyPriceListener(this);

        classMenu.setOnSingleSelectListener(this);

        typeMenu.setOnSingleSelectListener(new OnSingleSelectListener() {

            @Override
            public void onSingleSelected(SelectListCenterMenu popMenu,
                    int position) {
                // Positions other than 0 and 1 leave the earlier type in place but still refresh
                // the label and close the menu.
                if (position == 0) {
                    typeName = getResources().getString(R.string.flightType01);
                    typeCode = getResources().getString(R.string.Type01);
                } else if (position == 1) {
                    typeName = getResources().getString(R.string.flightType02);
                    typeCode = getResources().getString(R.string.Type02);
                }
                typeText.setText(typeName);
                typeMenu.dismiss();
            }
        });

        foldText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches the label between the spread and retract strings and toggles the
                // choose-info section. Any label other than spread becomes spread.
                foldText.setText(getTrimedText(foldText).equals(
                        getString(R.string.lable_spread)) ? getString(R.string.lable_retract)
                        : getString(R.string.lable_spread));
                chooseInfoLayout
                        .setVisibility(chooseInfoLayout.getVisibility() == View.VISIBLE ? View.GONE
                                : View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Kept for onAddressSelected, which uses this view's id to decide whether a picked city is
        // the departure or the arrival.
        clickCurrencyView=v;
        // Save, add, delete and open-booking actions run even in read-only mode. Only the field
        // editors below are blocked.
        switch (v.getId()) {
        case R.id.tv_save:
            save();
            break;
        case R.id.tv_save2:
            save();
            break;
        case R.id.tv_add:
            // Marks this save as add-another. save clears the flag again if validation fails.
            addingNew = true;
            save();
            break;
        case R.id.tv_delete:
            deleteDialog.show();
            break;
        case R.id.llGotoFlight:
            // Requests a token for the current detail's id. ctripCallback chooses which screen
            // opens.
            travelService.getCtripToken(travelBookDetail.getId(), ctripCallback);
            break;
        default:
            break;
        }
        if(readOnly){
            return;
        }
        showFieldEditor(v);
    }

    private void showFieldEditor(View v) {
        switch (v.getId()) {
        // Each row opens its own editor. Activity results come back under these codes: 46
        // departure city, 58 arrival city, 45 airline, 42 flight number, 43 discount and 27
        // remark.
        case R.id.rl_type:
            typeMenu.show();
            break;
        case R.id.rl_ETD:
            dateTimeDialog.setTitle(R.string.title_choose_departure_time);
            // Preselects the departure time already chosen, if any.
            dateTimeDialog.setDate(startDate);
            dateTimeDialog.show();
            break;
        case R.id.rl_DCity:
            openActivityForResult(ChooseCityActivity.class, 46);
            break;
        case R.id.rl_ACity:
            openActivityForResult(ChooseCityActivity.class, 58);
            break;
        case R.id.rl_preferred_airline:
            openActivityForResult(ChooseAirlineActivity.class, 45);
            break;
        case R.id.rl_class:
            classMenu.show();
            break;
        case R.id.rl_flight:
            // The 20 passed here matches the 20-character cut that onActivityResult applies to
            // code 42 results.
            InputDialogUtils.showInputDialog(FlightBookingActivity.this, R.string.lable_flight,
                R.string.hint_please_input_flight, getTrimedText(flightText), null, 20, 42);
        break;
        case R.id.rl_price:
            // With no currency list, the price cannot be entered. Otherwise only the first
            // currency is offered, and the current price is preloaded.
            if (currencies == null) {
                showToast(getString(R.string.toast_not_set_cny_currency));
            } else {
                currencyDialog.setCurrencies(new Currency[]{currencies.get(0)});
                currencyDialog.setPrice(price);
                currencyDialog.showAt(v);
            }
            break;
        case R.id.rl_discount:
            // Prefill for the discount editor. The full-price label becomes 10.0, and other text
            // goes through Double, so 8.5 stays 8.5 and 7 becomes 7.0.
            String discountString = getTrimedText(discountText);
            if (getString(R.string.lable_full_price).equals(discountString)) {
                discountString = "10.0";
            } else if (!TextUtils.isEmpty(discountString)) {
                discountString = "" + Double.valueOf(discountString);
            }
            // Allows decimal numbers. Request code 43 matches the discount branch of
            // onActivityResult.
            showPickerA(R.string.lable_discount,
                    R.string.hint_please_input_discount,
                    discountString, Integer.valueOf(InputType.TYPE_CLASS_NUMBER
                            | InputType.TYPE_NUMBER_FLAG_DECIMAL),43);
            break;
        case R.id.rl_remark:
            // Remark input is limited to 200 characters. Code 27 matches the remark branch of
            // onActivityResult.
            showPickerA(R.string.lable_remark, R.string.hint_please_input_remark_200,
                    getTrimedText(remarkText), 200, 27);
            break;

        default:
            break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing intent leaves every field as it was.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
            case 42:
                String flightString = getExtraString(data);
                // Empty flight input restores the hint. Longer input is cut to its first 20
                // characters, so 25 characters become 20.
                if (TextUtils.isEmpty(flightString)) {
                    flightText.setText("");
                    flightText.setHint(getString(R.string.hint_please_input));
                } else {
                    flightText.setText(flightString.length() > 20 ? flightString.substring(0, 20) : flightString);
                }
                break;
            case 45:
                // The chooser returns both name and code extras. Both are kept so that save can
                // send the code.
                airlineName = data.getStringExtra("name");
                airlineCode = data.getStringExtra("code");
                airlineText.setText(airlineName);
                break;
            case 46:
                startCity = data.getStringExtra("name");
                startCityCode = data.getStringExtra("code");
                dCityText.setText(startCity);
                break;
            case 58:
                toCity = data.getStringExtra("name");
                toCityCode = data.getStringExtra("code");
                aCityText.setText(toCity);
                break;
            case 27:
                remarkText.setText(getExtraString(data));
                break;
            case 43:
                String discountString = getExtraString(data);
                // A blank value, a lone dot or any value that parses to 0 is refused with a toast,
                // and the earlier discount stays.
                if (TextUtils.isEmpty(discountString) || discountString.equals(".")
                        || Double.valueOf(discountString) == 0) {
                    showToast(R.string.toast_discount_0_error);
                } else {
                    Double discount = Double.valueOf(discountString);
                    // 10 or more means no discount: the full-price label replaces the number and
                    // the unit label hides, so 12 shows full price.
                    if (discount >= 10) {
                        discountText.setText(getString(R.string.lable_full_price));
                        discountZiText.setVisibility(View.GONE);
                    } else {
                        // A dot after the first character keeps one decimal by cutting, not
                        // rounding, so 8.55 shows 8.5. An ending dot goes through the formatter,
                        // so 8. shows 8.0. Input without a dot, such as 7, gives 7.0, and .5 has
                        // its dot at index 0, so it gives 0.5.
                        if(discountString.indexOf(".") > 0){
                    	    if(!TextUtils.isEmpty(discountString.substring(discountString.indexOf(".") + 1))){
                    			discountText.setText(discountString.substring(0, discountString.indexOf(".") + 2));
                    	    } else {
                    	    	discountText.setText("" + new DecimalFormat("0.0").format(discount));
                    		}
                    	} else {
                		    discountText.setText("" + new DecimalFormat("0.0").format(discount));
                    	}
                        // discountString is non-empty by this point, so the unit label is shown.
                        discountZiText.setVisibility(TextUtils.isEmpty(discountString) ? View.GONE : View.VISIBLE);
                    }
                    // Every accepted discount rechecks the out-of-standard label against the
                    // current class and the shown text.
                    hideOutStandard(discountClass,discountText.getText().toString());
                }
                break;
            default:
                break;
            }
        }
    }

    private void save() {
        // Each early exit clears addingNew, so a later plain save finishes the screen.
        if (!checkRequiredFields()) {
            addingNew = false;
            return;
        }
        // Compares the displayed city names, so picking the same name for both ends is refused.
        if (getTrimedText(aCityText).equals(getTrimedText(dCityText))) {
            showToast(getString(R.string.toast_city_choose_error_tips));
            addingNew = false;
            return;
        }
        travelBookDetail.setProductType(typeCode);
        // startDate is set here because validation required the departure label, which is only
        // filled together with it.
        travelBookDetail.setStartTime(startDate.getTime());
        travelBookDetail.setStartCity(startCity);
        travelBookDetail.setStartCityCode(startCityCode);
        travelBookDetail.setToCity(toCity);
        travelBookDetail.setToCityCode(toCityCode);
        travelBookDetail.setPositionLevelName(classLevelName);
        travelBookDetail.setPositionLevelCode(classLevelCode);

        // Converts the discount from tenths to a fraction: the full-price label becomes 1.0 and
        // 8.5 becomes 0.85.
        String discountString = getTrimedText(discountText);
        if (discountString.equals(getString(R.string.lable_full_price))) {
            travelBookDetail.setDiscount(1.0);
        } else if (!TextUtils.isEmpty(discountString)) {
            travelBookDetail.setDiscount(Double.valueOf(discountString) / 10.0);
        }

        // Airline, remark, flight number and user name are only written when present, so empty
        // fields keep whatever the detail already held.
        if (!TextUtils.isEmpty(airlineName)) {
            travelBookDetail.setAirlineCode(airlineCode);
            travelBookDetail.setAirlineName(airlineName);
        }
        if (!TextUtils.isEmpty(String.valueOf(price))) {
            travelBookDetail.setPrice(price);
        }
        if (!TextUtils.isEmpty(getTrimedText(remarkText))) {
            travelBookDetail.setRemark(getTrimedText(remarkText));
        }
        if (!TextUtils.isEmpty(getTrimedText(flightText))) {
            travelBookDetail.setTrainsNo(getTrimedText(flightText));
        }
        if (!TextUtils.isEmpty(getTrimedText(passengerText))) {
            travelBookDetail.setUserName(getTrimedText(passengerText));
        }
        // The stored out-of-standard flag is whatever the label shows at save time.
        travelBookDetail.setIfBeyondStandard(outStandardText.getVisibility() == View.VISIBLE);
        // The loading dialog stays open until this activity's onSuccess2 or onError2 dismisses it.
        showLoadingDialog(this, R.string.lable_save_ing).show();
        travelService.saveBook(travelBookDetail, this);
    }


    @Override
    public void onSuccess2(String result) {
        onSaveSuccess(result);
    }

    @Override
    public void onError2(int error, String exception) {
        // Clears add-another, so a retry with a plain save finishes normally.
        addingNew = false;
        dismissLoadingDialog();
        Log.i("xmh", error + exception);
    }

    private boolean checkRequiredFields() {
        // The toast names only the first missing field, in this order. The return below checks all
        // the fields again, tests classLevelName instead of the class label, and also refuses a
        // departure time before now.
        if (TextUtils.isEmpty(getTrimedText(typeText))) {
            showToast(getString(R.string.toast_please_set_flight_type));
        } else if (TextUtils.isEmpty(getTrimedText(etdText))) {
            showToast(getString(R.string.toast_please_set_ETD));
        } else if (TextUtils.isEmpty(getTrimedText(aCityText))) {
            showToast(getString(R.string.toast_please_set_ACity));
        } else if (TextUtils.isEmpty(getTrimedText(dCityText))) {
            showToast(getString(R.string.toast_please_set_DCity));
        } else if (TextUtils.isEmpty(getTrimedText(classText))) {
            showToast(getString(R.string.toast_please_set_class_level));
        } else if (TextUtils.isEmpty(getTrimedText(discountText))) {
            showToast(getString(R.string.toast_please_set_flight_discount));
        }else if(BookingUtils.isBeforeNow(startDate)){
            showToast(R.string.toast_now_time_unbefore);
        }
        return !TextUtils.isEmpty(getTrimedText(etdText))
                && !TextUtils.isEmpty(getTrimedText(aCityText))
                && !TextUtils.isEmpty(getTrimedText(dCityText))
                && !TextUtils.isEmpty(getTrimedText(typeText))
                && !TextUtils.isEmpty(classLevelName)
                && !TextUtils.isEmpty(getTrimedText(discountText))&&!BookingUtils.isBeforeNow(startDate);
    }

    /**
     * Success shows the server message, reports RESULT_OK and closes the screen. Failure only
     * shows the error text and stays.
     */
    private ResultCallback<String> deleteCallback = new ResultCallback<String>() {

        @Override
        public void onSuccess2(String result) {
            showToast(result);
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onError2(int error, String exception) {
            showToast(exception);
        }
    };

    @Override
    public void onDateSet(DatePicker datePicker, Date date, Date endDate,
            String showFields, String tag) {
        // Only the first date is used. The end date, fields and tag are ignored.
        startDate = date;
        etdText.setText(DateFormats.DATE_TIME_FORMAT.format(date));
    }

    public void onSaveSuccess(String result) {
        dismissLoadingDialog();
        showToast(result);
        // Add-another clears the flag and empties the form for the next entry. A plain save
        // returns RESULT_OK to the caller and closes.
        if (addingNew) {
            addingNew = false;
            resetForm();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The displayed text and hints are cleared, together with the airline, price and the
     * booking detail. Other backing fields keep their values until they are replaced by new input.
     */
    private void resetForm() {
        // The next save starts from an empty detail object instead of the one just sent.
        travelBookDetail = new TravelBookDetail();
        airlineName = null;
        airlineCode = null;
        price = 0;
        typeText.setText("");
        typeText.setHint(getString(R.string.hint_required));

        etdText.setText("");
        etdText.setHint(getString(R.string.hint_required));

        dCityText.setText("");
        dCityText.setHint(getString(R.string.hint_required));

        aCityText.setText("");
        aCityText.setHint(getString(R.string.hint_required));

        airlineText.setText("");
        airlineText.setHint(getString(R.string.lable_please_choose));

        classText.setText("");
        classText.setHint(getString(R.string.hint_required));

        flightText.setText("");
        flightText.setHint(getString(R.string.hint_please_input));

        priceText.setText("");
        priceText.setHint(getString(R.string.hint_please_input));

        discountText.setText("");
        discountText.setHint(getString(R.string.hint_required));
        discountZiText.setVisibility(View.GONE);

        remarkText.setText("");
        remarkText.setHint(getString(R.string.hint_please_input));
        outStandardText.setVisibility(View.GONE);
    }

    @Override
    public void onAddressSelected(Dialog dialog, String address) {
        // The city comes from the address dialog and is applied according to the row clicked last.
        // Any other last row ignores it.
        City city = addressDialog.getSelectedCity();
        switch (clickCurrencyView.getId()){
            case R.id.rl_DCity:
                startCity = city.getCityName();
                startCityCode = city.getCode();
                dCityText.setText(city.getCityName());
                break;
            case R.id.rl_ACity:
                toCity = city.getCityName();
                toCityCode = city.getCode();
                aCityText.setText(city.getCityName());
                break;
            default:
                break;
        }

    }

    /**
     * 选择舱位等级
     */
    @Override
    public void onSingleSelected(SelectListCenterMenu filterDialog, int position) {
        // Position p gives discountClass p+1 and the class name and code constants numbered 01 to
        // 04. Other positions keep the earlier class but still refresh the label and close the
        // menu.
        if (position == 0) {
            discountClass = 1;
            classLevelName = getResources().getString(R.string.flightClass01);
            classLevelCode = getResources().getString(R.string.Class01);
            hideOutStandard(discountClass,discountText.getText().toString());
        } else if (position == 1) {
            discountClass = 2;
            classLevelName = getResources().getString(R.string.flightClass02);
            classLevelCode = getResources().getString(R.string.Class02);
            hideOutStandard(discountClass,discountText.getText().toString());
        } else if (position == 2) {
            discountClass = 3;
            classLevelName = getResources().getString(R.string.flightClass03);
            classLevelCode = getResources().getString(R.string.Class03);
            hideOutStandard(discountClass,discountText.getText().toString());
        } else if (position == 3) {
            discountClass = 4;
            classLevelName = getResources().getString(R.string.flightClass04);
            classLevelCode = getResources().getString(R.string.Class04);
            hideOutStandard(discountClass,discountText.getText().toString());
        }
        classText.setText(classLevelName);
        classMenu.dismiss();
    }

    private ResultCallback<CtripToken> ctripCallback = new ResultCallback<CtripToken>() {

        @Override
        public void onSuccess2(CtripToken token) {
            // Status 2 with no approval order number hands the token, the page name and the API to
            // BookingUtils. Every other case opens the browser activity on the flight search page
            // with the token.
            if (bookingStatus == 2 && token.getApprovalOrderNo() == null) {
                BookingUtils.openCtripWithApproval(FlightBookingActivity.this, token,
                        "FlightSearch",travelService);
            } else {
                Intent intent = new Intent(currentActivity,
                        CtripBrowserActivity.class);
                intent.putExtra("CtripToken", token);
                intent.putExtra("InitPage", "FlightSearch");
                startActivity(intent);
            }
        }

        @Override
        public void onError2(int error, String exception) {
            // Only errors 1102 and 1103 open the not-opened screen. Other failures show nothing.
            if(error==1102||error==1103){
                Intent intent = new Intent(currentActivity,
                        TravelNotOpenedActivity.class );
                startActivity(intent);
            }
        }
    };

    private ResultCallback<TravelBookDetail> detailCallback = new ResultCallback<TravelBookDetail>() {

        @Override
        public void onSuccess2(TravelBookDetail detail) {
            // The loaded detail replaces the local one, so a later save updates this booking and
            // keeps its other server fields.
            travelBookDetail = detail;
            showDetail();
        }

        @Override
        public void onError2(int error, String exception) {
            Log.i("xmh", error + exception);

        }
    };

    private void showDetail() {
        if (travelBookDetail.getProductType() != null) {
            // A type code equal to Type01 shows flightType01, and any other code shows
            // flightType02. A null type keeps the type taken from the intent.
            typeName = getString(travelBookDetail.getProductType().equals(getString(R.string.Type01)) ? R.string.flightType01
                    : R.string.flightType02);
            typeCode = travelBookDetail.getProductType();
            typeText.setText(typeName);
        }
        // Start time is read as epoch milliseconds, matching what save writes from startDate.
        Date date = new Date(travelBookDetail.getStartTime());
        String strDate = DateFormats.DATE_TIME_FORMAT.format(date);
        etdText.setText(strDate);
        startDate = date;
        dCityText.setText(travelBookDetail.getStartCity());
        startCity = travelBookDetail.getStartCity();
        startCityCode = travelBookDetail.getStartCityCode();
        aCityText.setText(travelBookDetail.getToCity());
        toCity = travelBookDetail.getToCity();
        toCityCode = travelBookDetail.getToCityCode();
        airlineText.setText(travelBookDetail.getAirlineName());
        classText.setText(travelBookDetail.getPositionLevelName());
        classLevelName = travelBookDetail.getPositionLevelName();
        classLevelCode = travelBookDetail.getPositionLevelCode();
        airlineText.setText(travelBookDetail.getAirlineName());
        airlineName = travelBookDetail.getAirlineName();
        airlineCode = travelBookDetail.getAirlineCode();
        flightText.setText(travelBookDetail.getTrainsNo());
        // A price of 0 leaves the label empty but still copies the value into the price field.
        if(travelBookDetail.getPrice()!=0){
            priceText.setText(String.valueOf(travelBookDetail.getPrice()));
        }
        price=travelBookDetail.getPrice();
        // The stored discount is a fraction: 1 shows full price, and 0.8 times 10 is formatted
        // with one decimal as 8.0.
        if (travelBookDetail.getDiscount() == 1) {
            discountText.setText(getString(R.string.lable_full_price));
            discountZiText.setVisibility(View.GONE);
        } else {
            discountText.setText("" + new DecimalFormat("0.0").format(travelBookDetail.getDiscount() * 10));
            discountZiText.setVisibility(TextUtils.isEmpty(getTrimedText(discountText)) ? View.GONE : View.VISIBLE);
        }
        remarkText.setText(travelBookDetail.getRemark());
        outStandardText.setVisibility(travelBookDetail.getIfBeyondStandard() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPriceChanged(Currency currency, double price) {
        // Keeps the chosen currency and price. Zero clears the label. Any other price is
        // formatted, coloured over its full length, and followed by the currency code.
        this.currency=currency;
        this.price=price;
        if (price == 0) {
            priceText.setText(null);
        } else {
            String text = DateFormats.MONEY_FORMAT.format(price);
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ForegroundColorSpan(0xffed68e9), 0, text.length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceText.setText(spannableString);
            priceText.append(" " + this.currency.getCode());
        }
    }

    /**
     * Nothing happens on a currency change. Price updates arrive through onPriceChanged.
     */
    @Override
    public void onCurrencyChanged(Currency currency, CharSequence oldPrice, CharSequence newPrice) {

    }

    @Override
    public void onRightBtnClick(View v) {
        // An editable booking asks for a token with a null id, a read-only one with the booking's
        // id. The result goes to the same callback as the open-booking row.
        travelService.getCtripToken(!readOnly? null : travelBookDetail.getId(),ctripCallback);
    }

    /**
     * 隐藏机票超标提示
     * @param ticketLevel 舱位等级
     * @param discount 舱位折扣
     */
    private void hideOutStandard(int ticketLevel,String discount){
        // Neither argument is read, and each call hides the label. So after any class or discount
        // change, save records the booking as within standard.
        outStandardText.setVisibility(View.GONE);
    }
}
