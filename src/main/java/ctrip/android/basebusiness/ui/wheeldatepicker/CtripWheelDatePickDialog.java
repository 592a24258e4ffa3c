/*
 * Shows a dialog with a wheel date picker and returns the chosen date when the user confirms. The
 * constructors set the allowed range in the static fields minDate, maxDate, minYear and maxYear,
 * which every instance shares, so each new dialog overwrites the range of any earlier one.
 * onCreate builds the view, and initView seeds the picker from the given calendar. The confirm
 * button passes the picked year, one-based month and day to the listener, stores them in the
 * static date string and dismisses the dialog. Creating a dialog logs a show event.
 */
package ctrip.android.basebusiness.ui.wheeldatepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;

import java.util.Calendar;
import java.util.HashMap;

public class CtripWheelDatePickDialog extends Dialog implements View.OnClickListener, CtripWheelDatePicker.OnDateChangedListener {
    private static final String DAY = "day";
    private static final String DEFAULTMINDATE = "19000101";
    private static final String MONTH = "month";
    private static final String YEAR = "year";
    private static final String tag = CtripWheelDatePickDialog.class.getSimpleName();
    private final Context mContext;
    private Calendar mCalendar;
    CtripWheelDatePicker wheelDatePicker;
    private TextView btn_cancel;
    private TextView btn_sure;
    OnDateChangedListener listener;
    private CharSequence positiveText = "确定";
    private CharSequence title = "选择出生日期";
    private CharSequence negativeText = "取消";
    private TextView tvTitle;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    /**
     * Static, so the range set by the most recently constructed dialog is the one in effect
     * wherever these fields are read.
     */
    public static Calendar minDate = DateUtil.getCalendarByDateStr(DEFAULTMINDATE);
    public static Calendar maxDate = Calendar.getInstance();
    public static int minYear = 1900;
    public static int maxYear = 2020;
    public static boolean isLimited = false;
    public static String date = null;

    public interface OnDateChangedListener {
        void birthDateChanged(int i, int i2, int i3);
    }

    /**
     * True only when both calendars are non-null and the first is not after the second; equal
     * dates count as valid.
     */
    private boolean isLimitedTimeEffective(Calendar calendar, Calendar calendar2) {
        return calendar != null && calendar2 != null && !calendar.after(calendar2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, hence this order.
        requestWindowFeature(1);
        setContentView(R.layout.common_ctrip_wheel_time_layout);
        initView();
    }

    public CtripWheelDatePickDialog(Context context, Calendar calendar, OnDateChangedListener onDateChangedListener) {
        super(context, R.style.WheelDatePickerDialog);
        this.mContext = context;
        this.mCalendar = calendar;
        minDate = DateUtil.getCalendarByDateStr(DEFAULTMINDATE);
        Calendar instance = Calendar.getInstance();
        // Calendar fields 1, 2 and 5 are year, month and day of month. set changes only these
        // fields, so maxDate keeps whatever time of day it already had.
        maxDate.set(instance.get(1), instance.get(2), instance.get(5));
        minYear = 1900;
        maxYear = Calendar.getInstance().get(1);
        this.listener = onDateChangedListener;
        logDialogShow();
    }

    public CtripWheelDatePickDialog(Context context, Calendar calendar, Calendar calendar2, Calendar calendar3, OnDateChangedListener onDateChangedListener) {
        super(context, R.style.WheelDatePickerDialog);
        this.mContext = context;
        this.mCalendar = calendar;
        // An invalid range (a null bound, or a minimum after the maximum) falls back to the
        // default range from DEFAULTMINDATE to today.
        if (!isLimitedTimeEffective(calendar2, calendar3)) {
            minDate = DateUtil.getCalendarByDateStr(DEFAULTMINDATE);
            Calendar instance = Calendar.getInstance();
            maxDate.set(instance.get(1), instance.get(2), instance.get(5));
            minYear = 1900;
            maxYear = instance.get(1);
        } else {
            // Copies the callers' dates into the existing static Calendar objects instead of
            // keeping the callers' instances.
            minDate.set(calendar2.get(1), calendar2.get(2), calendar2.get(5));
            maxDate.set(calendar3.get(1), calendar3.get(2), calendar3.get(5));
            minYear = calendar2.get(1);
            maxYear = calendar3.get(1);
        }
        this.listener = onDateChangedListener;
        logDialogShow();
    }

    private void initView() {
        this.tvTitle = (TextView) findViewById(R.id.tvTitle);
        this.tvTitle.setText(this.title);
        this.btn_sure = (TextView) findViewById(R.id.btn_datetime_sure);
        // With null text the button keeps whatever visibility the layout defines.
        if (this.positiveText != null) {
            this.btn_sure.setVisibility(View.VISIBLE);
            this.btn_sure.setText(this.positiveText);
        }
        this.btn_cancel = (TextView) findViewById(R.id.btn_datetime_cancel);
        if (this.negativeText != null) {
            this.btn_cancel.setVisibility(View.VISIBLE);
            this.btn_cancel.setText(this.negativeText);
        }
        this.btn_cancel.setOnClickListener(this);
        this.btn_sure.setOnClickListener(this);
        if (this.mCalendar != null) {
            this.year = this.mCalendar.get(1);
            this.monthOfYear = this.mCalendar.get(2);
            this.dayOfMonth = this.mCalendar.get(5);
        } else {
            // Without a calendar the picker starts at 1990-01-01; the month is zero-based, as in
            // Calendar.
            this.year = 1990;
            this.monthOfYear = 0;
            this.dayOfMonth = 1;
        }
        this.wheelDatePicker = (CtripWheelDatePicker) findViewById(R.id.datePicker);
        this.wheelDatePicker.init(this.year, this.monthOfYear, this.dayOfMonth, this);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 for a missing key, so an absent entry gives year 0, month index 0 and
        // day 0.
        int i = savedInstanceState.getInt(YEAR);
        int i2 = savedInstanceState.getInt(MONTH);
        int i3 = savedInstanceState.getInt(DAY);
        this.wheelDatePicker.init(i, i2, i3, this);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle onSaveInstanceState = super.onSaveInstanceState();
        onSaveInstanceState.putInt(YEAR, this.wheelDatePicker.getYear());
        onSaveInstanceState.putInt(MONTH, this.wheelDatePicker.getMonth());
        onSaveInstanceState.putInt(DAY, this.wheelDatePicker.getDayOfMonth());
        return onSaveInstanceState;
    }

    @Override
    public void setTitle(CharSequence charSequence) {
        // Only stored here; initView applies it, so it must be set before the dialog is first
        // created.
        this.title = charSequence;
    }

    @Override
    public void onDateChanged(CtripWheelDatePicker CtripWheelDatePicker, int i, int i2, int i3) {
        // Feeds the changed date back into init, again with this dialog as the listener.
        this.wheelDatePicker.init(i, i2, i3, this);
    }

    @Override
    public void onClick(View view) {
        if (view == this.btn_cancel) {
            dismiss();
        } else if (view == this.btn_sure) {
            int year = this.wheelDatePicker.getYear();
            // The picker's month is zero-based. For example, year 1990, month 0 and day 1 send
            // month 1 to the listener and set date to "1990-1-1", with no zero padding.
            int month = this.wheelDatePicker.getMonth() + 1;
            int dayOfMonth = this.wheelDatePicker.getDayOfMonth();
            date = year + "-" + month + "-" + dayOfMonth;
            this.listener.birthDateChanged(year, month, dayOfMonth);
            dismiss();
        }
    }

    public void logDialogShow() {
        // Called from each constructor, so it logs when the dialog object is built rather than
        // when it is shown.
        LogUtil.logCode("c_birth_keyboard", new HashMap());
    }

    public void setPositiveText(CharSequence charSequence) {
        // Like the title, read only in initView, so it takes effect only if set before the dialog
        // is first created.
        this.positiveText = charSequence;
    }

    public void setNegativeText(CharSequence charSequence) {
        this.negativeText = charSequence;
    }
}
