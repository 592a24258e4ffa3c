/*
 * An alert dialog around the date picker that keeps the selection within inclusive minimum and
 * maximum dates and shows the current date in its title. By default these are 1970, month 0, day 1
 * through 2100, month 11, day 31, with months 0-based. The dialog registers itself as the picker's
 * change listener. Every change recomputes which months and days are allowed for the new year and
 * month, pushes those ranges into the picker, and rewrites the title. setDateRange parses the
 * bounds from digit strings and narrows the pickers around the initial date. The set button hands
 * the picker's current date to the caller's listener.
 */
package ctrip.android.basebusiness.ui.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import ctrip.android.basebusinessui.R;

import java.util.Calendar;

public class CtripDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener, CtripDatePicker.OnCtripDateChangedListener {
    private static final String DAY = "day";
    private static final String MONTH = "month";
    private static final String SHOW_DAY = "showDay";
    /**
     * Filled by updateTitle with the year and the 1-based month; the day variant adds the day.
     */
    private static final String TITLE_FORMAT_NO_DAY = "%d年%d月";
    private static final String TITLE_FORMAT_SHOW_DAY = "%d年%d月%d日";
    private static final String YEAR = "year";
    private final OnCtripDateSetListener mCallBack;
    private final Calendar mCalendar;
    protected CtripDatePicker datePicker;
    /**
     * Inclusive selection bounds. They are set to defaults in the constructor and replaced by
     * setDateRange or setDateRangeValue.
     */
    protected int minYear;
    protected int minMonth;
    protected int minDay;
    protected int maxYear;
    protected int maxMonth;
    protected int maxDay;
    /**
     * The date the dialog was opened with or last given to updateDate. The range setters re-init
     * the picker with it.
     */
    private int nInitialYear;
    private int nInitialMonth;
    private int nInitialDay;
    private boolean bIsShowDay = true;

    public interface OnCtripDateSetListener {
        void onDateSet(CtripDatePicker ctripDatePicker, int i, int i2, int i3);
    }

    public CtripDatePickerDialog(Context context, OnCtripDateSetListener callBack, int nInitialYear, int nInitialMonth) {
        // The month-only form passes day 0 and hides the day picker and the day in the title.
        this(context, R.style.CtripDialog, callBack, nInitialYear, nInitialMonth, 0, false);
    }

    public CtripDatePickerDialog(Context context, OnCtripDateSetListener callBack, int nInitialYear, int nInitialMonth, int nInitialDay) {
        this(context, R.style.CtripDialog, callBack, nInitialYear, nInitialMonth, nInitialDay, true);
    }

    public CtripDatePickerDialog(Context context, int theme, OnCtripDateSetListener callBack, int nInitialYear, int nInitialMonth, int nInitialDay, boolean bIsShowDay) {
        super(context, theme);
        this.bIsShowDay = bIsShowDay;
        this.mCallBack = callBack;
        this.nInitialYear = nInitialYear;
        this.nInitialMonth = nInitialMonth;
        this.nInitialDay = nInitialDay;
        this.mCalendar = Calendar.getInstance();
        // Safe before the picker exists, because updateTitle only touches mCalendar and the title.
        updateTitle(this.nInitialYear, this.nInitialMonth, this.nInitialDay);
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. On API 14 and above
        // the set action goes on the negative slot and cancel on the positive one; below that it
        // is the reverse. Only the set button gets this dialog as its click listener.
        if (Build.VERSION.SDK_INT >= 14) {
            setButton(-2, context.getText(R.string.system_set_title), this);
            setButton(-1, context.getText(R.string.cancel), (DialogInterface.OnClickListener) null);
        } else {
            setButton(-1, context.getText(R.string.system_set_title), this);
            setButton(-2, context.getText(R.string.cancel), (DialogInterface.OnClickListener) null);
        }
        setIcon(R.drawable.common_ic_dialog_time);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.common_ctrip_date_picker_dialog, null);
        setView(view);
        this.minYear = 1970;
        this.minMonth = 0;
        this.minDay = 1;
        this.maxYear = 2100;
        this.maxMonth = 11;
        this.maxDay = 31;
        this.datePicker = (CtripDatePicker) view.findViewById(R.id.datePicker);
        // From here on every picker change runs onDateChanged. init itself does not trigger it.
        this.datePicker.init(this.nInitialYear, this.nInitialMonth, this.nInitialDay, this, this.bIsShowDay);
    }

    /**
     * Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH. The title is built from the
     * arguments, with month 2 shown as 3.
     */
    protected void updateTitle(int year, int month, int day) {
        this.mCalendar.set(1, year);
        this.mCalendar.set(2, month);
        this.mCalendar.set(5, day);
        if (this.bIsShowDay) {
            setTitle(String.format(TITLE_FORMAT_SHOW_DAY, Integer.valueOf(year), Integer.valueOf(month + 1), Integer.valueOf(day)));
        } else {
            setTitle(String.format(TITLE_FORMAT_NO_DAY, Integer.valueOf(year), Integer.valueOf(month + 1)));
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reached only from the set button, since cancel has no listener. It reads the date from
        // the picker's fields.
        if (this.mCallBack != null) {
            this.datePicker.clearFocus();
            this.mCallBack.onDateSet(this.datePicker, this.datePicker.getYear(), this.datePicker.getMonth(), this.datePicker.getDayOfMonth());
        }
    }

    /**
     * Recomputes the allowed month and day ranges for the new year and month. For bounds 2024/2/10
     * to 2024/4/20 (one year): month 2 allows days 10–31, month 3 allows days 1–30, and month 4
     * allows days 1–20. Returning false keeps the picker from rebuilding the day range over the
     * one set here.
     */
    @Override
    public boolean onDateChanged(CtripDatePicker datePicker, int newYear, int newMonth, int day) {
        int dayMax;
        int monthMin = 0;
        int dayMin = 1;
        int monthMax = 11;
        Calendar monthCalendar = Calendar.getInstance();
        if (this.minYear == this.maxYear) {
            monthMin = this.minMonth;
            monthMax = this.maxMonth;
            if (this.minMonth == this.maxMonth) {
                dayMin = this.minDay;
                dayMax = this.maxDay;
            } else if (newMonth == this.minMonth) {
                dayMin = this.minDay;
                monthCalendar.set(newYear, newMonth, dayMin);
                dayMax = monthCalendar.getActualMaximum(5);
            } else if (newMonth == this.maxMonth) {
                dayMax = this.maxDay;
            } else {
                monthCalendar.set(newYear, newMonth, 1);
                dayMax = monthCalendar.getActualMaximum(5);
            }
        } else if (newYear == this.minYear) {
            monthMin = this.minMonth;
            if (newMonth > 11) {
                newMonth = monthMin;
            } else if (newMonth < this.minMonth) {
                newMonth = 11;
            }
            if (newMonth == this.minMonth) {
                dayMin = this.minDay;
            }
            monthCalendar.set(newYear, newMonth, dayMin);
            dayMax = monthCalendar.getActualMaximum(5);
        } else if (newYear != this.maxYear) {
            monthCalendar.set(newYear, newMonth, 1);
            dayMax = monthCalendar.getActualMaximum(5);
        } else {
            // In the last year, months run from 0 to maxMonth. Days stop at maxDay for maxMonth or
            // later, and at the month length before it.
            monthMax = this.maxMonth;
            if (newMonth < this.maxMonth) {
                monthCalendar.set(newYear, newMonth, 1);
                dayMax = monthCalendar.getActualMaximum(5);
            } else {
                dayMax = this.maxDay;
            }
        }
        // The ints returned by the range setters are taken as the month and day actually shown.
        // The title and the picker's fields then follow them.
        int shownMonth = this.datePicker.setMonthRange(monthMin, monthMax, newMonth);
        int shownDay = this.datePicker.setDayRange(dayMin, dayMax, day);
        updateTitle(newYear, shownMonth, shownDay);
        this.datePicker.setCurrentMonth(shownMonth);
        this.datePicker.setCurrentDay(shownDay);
        return false;
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // Saves the picker's current date and the show-day flag under fixed keys that
        // onRestoreInstanceState reads back.
        state.putInt(YEAR, this.datePicker.getYear());
        state.putInt("month", this.datePicker.getMonth());
        state.putInt("day", this.datePicker.getDayOfMonth());
        state.putBoolean(SHOW_DAY, this.bIsShowDay);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int year = savedInstanceState.getInt(YEAR);
        int month = savedInstanceState.getInt("month");
        int day = savedInstanceState.getInt("day");
        this.bIsShowDay = savedInstanceState.getBoolean(SHOW_DAY);
        // Re-inits the picker with the saved date and this dialog as listener, then rewrites the
        // title to match.
        this.datePicker.init(year, month, day, this, this.bIsShowDay);
        updateTitle(year, month, day);
    }

    /**
     * Parses bounds from strings laid out as four year digits, two month digits and the day. For
     * example, "20240315" gives year 2024, month 2 and day 15. An empty or null string keeps the
     * current bound. A string shorter than six characters, or with non-digits, makes substring or
     * Integer.valueOf throw.
     */
    public void setDateRange(String fromDate, String toDate) {
        if (!TextUtils.isEmpty(fromDate)) {
            this.minYear = Integer.valueOf(fromDate.substring(0, 4)).intValue();
            this.minMonth = Integer.valueOf(fromDate.substring(4, 6)).intValue() - 1;
            this.minDay = Integer.valueOf(fromDate.substring(6)).intValue();
        }
        if (!TextUtils.isEmpty(toDate)) {
            this.maxYear = Integer.valueOf(toDate.substring(0, 4)).intValue();
            this.maxMonth = Integer.valueOf(toDate.substring(4, 6)).intValue() - 1;
            this.maxDay = Integer.valueOf(toDate.substring(6)).intValue();
        }
        this.datePicker.setYearRange(this.minYear, this.maxYear, this.nInitialYear);
        int nCurrentDay = this.nInitialDay;
        // When both bounds fall in the same year, the month range is narrowed. The day range is
        // narrowed only when the initial month is a boundary month.
        if (this.minYear == this.maxYear) {
            this.datePicker.setMonthRange(this.minMonth, this.maxMonth, this.nInitialMonth);
            if (this.minMonth == this.maxMonth) {
                // The initial day is raised to minDay here; it is never lowered to maxDay.
                if (nCurrentDay < this.minDay) {
                    nCurrentDay = this.minDay;
                }
                this.datePicker.setDayRange(this.minDay, this.maxDay, nCurrentDay);
            } else if (this.nInitialMonth == this.minMonth) {
                Calendar minMonthCalendar = Calendar.getInstance();
                minMonthCalendar.set(this.minYear, this.minMonth, 1);
                int minMonthLength = minMonthCalendar.getActualMaximum(5);
                if (nCurrentDay < this.minDay) {
                    nCurrentDay = this.minDay;
                }
                this.datePicker.setDayRange(this.minDay, minMonthLength, nCurrentDay);
            } else if (this.nInitialMonth == this.maxMonth) {
                this.datePicker.setDayRange(1, this.maxDay, nCurrentDay);
            }
        } else {
            // An initial year at or past a bound gets a partial month range. A year in between
            // keeps the picker's current ranges.
            if (this.nInitialYear <= this.minYear) {
                this.datePicker.setMonthRange(this.minMonth, 11, this.nInitialMonth);
            } else if (this.nInitialYear >= this.maxYear) {
                this.datePicker.setMonthRange(0, this.maxMonth, this.nInitialMonth);
            }
            // Uses the length of the initial month; minDay and maxDay apply only in the boundary
            // month itself.
            Calendar initialMonthCalendar = Calendar.getInstance();
            initialMonthCalendar.set(this.nInitialYear, this.nInitialMonth, 1);
            int initialMonthLength = initialMonthCalendar.getActualMaximum(5);
            if (this.nInitialYear <= this.minYear) {
                this.datePicker.setDayRange(this.nInitialMonth == this.minMonth ? this.minDay : 1, initialMonthLength, this.nInitialDay);
            } else if (this.nInitialYear >= this.maxYear) {
                this.datePicker.setDayRange(1, this.nInitialMonth == this.maxMonth ? this.maxDay : initialMonthLength, this.nInitialDay);
            }
        }
        // When the initial day was raised to minDay, the new value is stored so later re-inits and
        // the title use it.
        if (nCurrentDay != this.nInitialDay) {
            this.nInitialDay = nCurrentDay;
            updateTitle(this.nInitialYear, this.nInitialMonth, this.nInitialDay);
        }
    }

    /**
     * Parses the bounds like setDateRange, but only narrows the year picker. Month and day limits
     * take effect through onDateChanged on the next change.
     */
    public void setDateRangeValue(String fromDate, String toDate) {
        if (!TextUtils.isEmpty(fromDate)) {
            this.minYear = Integer.valueOf(fromDate.substring(0, 4)).intValue();
            this.minMonth = Integer.valueOf(fromDate.substring(4, 6)).intValue() - 1;
            this.minDay = Integer.valueOf(fromDate.substring(6)).intValue();
        }
        if (!TextUtils.isEmpty(toDate)) {
            this.maxYear = Integer.valueOf(toDate.substring(0, 4)).intValue();
            this.maxMonth = Integer.valueOf(toDate.substring(4, 6)).intValue() - 1;
            this.maxDay = Integer.valueOf(toDate.substring(6)).intValue();
        }
        this.datePicker.setYearRange(this.minYear, this.maxYear, this.nInitialYear);
    }

    /**
     * Ignored when the dialog was built without a day.
     */
    public void setDayRange(int start, int end) {
        if (this.bIsShowDay) {
            this.datePicker.setDayRange(start, end);
        }
    }

    public void setDayRange(int start, int end, String[] strArray) {
        if (this.bIsShowDay) {
            this.datePicker.setDayRange(start, end, strArray);
            // Re-inits with the initial date and this listener so the picker shows that date again
            // after the range change.
            this.datePicker.init(this.nInitialYear, this.nInitialMonth, this.nInitialDay, this, this.bIsShowDay);
        }
    }

    public void setMonthRange(int start, int end) {
        this.datePicker.setMonthRange(start, end);
        this.datePicker.init(this.nInitialYear, this.nInitialMonth, this.nInitialDay, this, this.bIsShowDay);
    }

    public void setYearRange(int start, int end) {
        this.datePicker.setYearRange(start, end);
        this.datePicker.init(this.nInitialYear, this.nInitialMonth, this.nInitialDay, this, this.bIsShowDay);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Stores the new date as the initial one for later re-inits. When it differs from the picker's
     * date, the picker notifies this dialog, which recomputes the ranges and title.
     */
    public void updateDate(int nInitialYear, int nInitialMonth, int nInitialDay) {
        this.nInitialYear = nInitialYear;
        this.nInitialMonth = nInitialMonth;
        this.nInitialDay = nInitialDay;
        this.datePicker.updateDate(nInitialYear, nInitialMonth, nInitialDay);
    }
}
