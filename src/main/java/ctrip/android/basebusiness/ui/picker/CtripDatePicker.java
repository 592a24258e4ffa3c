/*
 * A compound view that lets the user pick a year, a 0-based month (0 to 11, as in Calendar.MONTH)
 * and a day through three number pickers. It keeps the chosen date in three int fields and reports
 * changes to one optional listener. Each picker's change callback writes its field. Month and year
 * changes also clamp the day to the new month's length first. The listener's boolean answer
 * decides whether the day picker's range is rebuilt. init and updateDate write the fields and push
 * them into the pickers, which are laid out in the order the locale's date pattern gives. Saved
 * state carries only the three ints, and restoring pushes them back into the pickers.
 */
package ctrip.android.basebusiness.ui.picker;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ctrip.android.basebusinessui.R;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CtripDatePicker extends FrameLayout {
    /**
     * Year bounds given to the year picker in the constructor; setYearRange can replace them
     * later.
     */
    private static final int DEFAULT_END_YEAR = 2100;
    private static final int DEFAULT_START_YEAR = 1900;
    private final CtripNumberPicker mDayPicker;
    private final CtripNumberPicker mMonthPicker;
    private OnCtripDateChangedListener mOnDateChangedListener;
    private final CtripNumberPicker mYearPicker;
    /**
     * The selected date. These fields, not the pickers, are what the getters, the saved state and
     * the listener see.
     */
    private int nDay;
    private int nMonth;
    private int nYear;

    /**
     * Saved view state holding only the selected year, month and day on top of the parent state.
     */
    private static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        private final int nDay;
        private final int nMonth;
        private final int nYear;

        private SavedState(Parcelable superState, int year, int month, int day) {
            super(superState);
            this.nYear = year;
            this.nMonth = month;
            this.nDay = day;
        }

        private SavedState(Parcel in) {
            super(in);
            // Read order must match writeToParcel (year, month, day), or the values come back in
            // the wrong fields.
            this.nYear = in.readInt();
            this.nMonth = in.readInt();
            this.nDay = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.nYear);
            dest.writeInt(this.nMonth);
            dest.writeInt(this.nDay);
        }

        public int getYear() {
            return this.nYear;
        }

        public int getMonth() {
            return this.nMonth;
        }

        public int getDay() {
            return this.nDay;
        }
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Thaws only this view, so the child pickers are not restored from the container on their
        // own; onRestoreInstanceState re-pushes the three saved ints into them instead.
        dispatchThawSelfOnly(container);
    }

    public CtripDatePicker(Context context) {
        this(context, null);
    }

    public CtripDatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CtripDatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.common_ctrip_date_picker, this, true);
        // The pickers are looked up in the layout just inflated into this view, whose root is
        // attached to this view.
        this.mDayPicker = (CtripNumberPicker) findViewById(R.id.day);
        this.mDayPicker.setFormatter(CtripNumberPicker.TWO_DIGIT_FORMATTER);
        this.mDayPicker.setAddinfo("日");
        this.mDayPicker.setSpeed(100);
        // A day change needs no clamping, so it only stores the value and notifies.
        this.mDayPicker.setOnChangeListener(new CtripNumberPicker.OnChangedListener() {
            @Override
            public void onChanged(CtripNumberPicker picker, int oldVal, int newVal) {
                CtripDatePicker.this.nDay = newVal;
                CtripDatePicker.this.notifyDateChanged();
            }
        });
        this.mMonthPicker = (CtripNumberPicker) findViewById(R.id.month);
        this.mMonthPicker.setFormatter(CtripNumberPicker.TWO_DIGIT_FORMATTER);
        // Short month names for the China locale. When the first one starts with "1", all twelve
        // are replaced by plain numbers, so index 0 becomes "1" and index 11 becomes "12". They
        // are then given as labels for the values 0 to 11.
        String[] month_array = new DateFormatSymbols(Locale.CHINA).getShortMonths();
        if (month_array[0].startsWith("1")) {
            for (int i = 0; i < month_array.length; i++) {
                month_array[i] = String.valueOf(i + 1);
            }
        }
        this.mMonthPicker.setRange(0, 11, month_array);
        this.mMonthPicker.setSpeed(200);
        this.mMonthPicker.setOnChangeListener(new CtripNumberPicker.OnChangedListener() {
            @Override
            public void onChanged(CtripNumberPicker picker, int oldVal, int newVal) {
                CtripDatePicker.this.nMonth = newVal;
                // The day is clamped before the listener runs, so it never sees a day past the
                // month's end. For example, 31 with the month moved to 1 (February) in a non-leap
                // year becomes 28.
                CtripDatePicker.this.adjustMaxDay();
                // The day picker's range is rebuilt only if the listener returns true. With no
                // listener this returns false and the range is left as is.
                if (CtripDatePicker.this.notifyDateChanged()) {
                    CtripDatePicker.this.updateDaySpinner();
                }
            }
        });
        this.mYearPicker = (CtripNumberPicker) findViewById(R.id.year);
        this.mYearPicker.setSpeed(100);
        this.mYearPicker.setAddinfo("年");
        this.mYearPicker.setOnChangeListener(new CtripNumberPicker.OnChangedListener() {
            @Override
            public void onChanged(CtripNumberPicker picker, int oldVal, int newVal) {
                CtripDatePicker.this.nYear = newVal;
                CtripDatePicker.this.adjustMaxDay();
                if (CtripDatePicker.this.notifyDateChanged()) {
                    CtripDatePicker.this.updateDaySpinner();
                }
            }
        });
        this.mYearPicker.setRange(DEFAULT_START_YEAR, DEFAULT_END_YEAR);
        Calendar calendar = Calendar.getInstance();
        // Starts on today's date with no listener, so nothing is notified until init or the dialog
        // supplies one.
        init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        // Uses the same month labels, so the same "starts with 1" test picks the date format in
        // reorderPickers.
        reorderPickers(month_array);
        // Pushes a disabled state from the inflated attributes down to all three pickers through
        // the setEnabled override.
        if (!isEnabled()) {
            setEnabled(false);
        }
    }

    // Orders the year, month and day pickers as in the locale's date pattern
    private void reorderPickers(String[] monthStringArray) {
        DateFormat format;
        // Numeric month labels select the short date format; otherwise the medium format is used.
        if (monthStringArray[0].startsWith("1")) {
            format = android.text.format.DateFormat.getDateFormat(getContext());
        } else {
            format = android.text.format.DateFormat.getMediumDateFormat(getContext());
        }
        String pattern;
        if (format instanceof SimpleDateFormat) {
            pattern = ((SimpleDateFormat) format).toPattern();
        } else {
            // If the format does not expose a pattern, the locale's date-order characters are
            // scanned instead.
            pattern = new String(android.text.format.DateFormat.getDateFormatOrder(getContext()));
        }
        LinearLayout parent = (LinearLayout) findViewById(R.id.parent);
        // Clears the row so each picker is added back exactly once, in pattern order.
        parent.removeAllViews();
        int index = 0;
        boolean IsYearFound = false;
        boolean IsMonthFound = false;
        boolean IsDayFound = false;
        boolean IsQuoted = false;
        while (index < pattern.length()) {
            char c = pattern.charAt(index);
            // A quote toggles literal mode, so letters inside quoted text are skipped. For
            // example, in "d 'de' MMMM 'de' y" the first d adds the day picker, the d inside 'de'
            // is ignored, then M adds the month picker and y adds the year picker.
            if (c == '\'') {
                IsQuoted = !IsQuoted;
            }
            if (!IsQuoted) {
                if (c == 'd' && !IsDayFound) {
                    parent.addView(this.mDayPicker);
                    IsDayFound = true;
                } else if ((c == 'M' || c == 'L') && !IsMonthFound) {
                    parent.addView(this.mMonthPicker);
                    IsMonthFound = true;
                } else if (c == 'y' && !IsYearFound) {
                    parent.addView(this.mYearPicker);
                    IsYearFound = true;
                }
            }
            index++;
        }
        // Pickers whose letter never appeared are appended in month, day, year order, so every
        // picker ends up in the row.
        if (!IsMonthFound) {
            parent.addView(this.mMonthPicker);
        }
        if (!IsDayFound) {
            parent.addView(this.mDayPicker);
        }
        if (!IsYearFound) {
            parent.addView(this.mYearPicker);
        }
    }

    /**
     * Lowers nDay to the last day of nYear/nMonth when it is past it. Neither the pickers nor the
     * listener are touched.
     */
    private void adjustMaxDay() {
        Calendar calendar = Calendar.getInstance();
        // Setting the day to 1 first keeps the calendar from rolling over. Today's date 31
        // combined with month 3 (April) would otherwise become May and give the wrong maximum.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, this.nYear);
        calendar.set(Calendar.MONTH, this.nMonth);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (this.nDay > maxDay) {
            this.nDay = maxDay;
        }
    }

    public int getYear() {
        return this.nYear;
    }

    public int getMonth() {
        return this.nMonth;
    }

    public int getDayOfMonth() {
        return this.nDay;
    }

    /**
     * The day picker is updated first so its range fits the current year and month before the
     * other pickers are set.
     */
    private void updateSpinners() {
        updateDaySpinner();
        this.mYearPicker.setCurrent(this.nYear);
        this.mMonthPicker.setCurrent(this.nMonth);
    }

    /**
     * Returns the day picker's setRange result; the dialog takes it as the day to display.
     */
    public int setDayRange(int start, int end, int Default) {
        return this.mDayPicker.setRange(start, end, Default);
    }

    public void setDayRange(int start, int end) {
        if (this.mDayPicker != null) {
            this.mDayPicker.setRange(start, end);
        }
    }

    public void setDayRange(int start, int end, String[] strArray) {
        if (this.mDayPicker != null) {
            this.mDayPicker.setRange(start, end, strArray);
        }
    }

    /**
     * Moves only the month field and picker. There is no day clamping, no range change and no
     * listener call.
     */
    public void setCurrentMonth(int nMonth) {
        this.nMonth = nMonth;
        updateMonthDisplay();
    }

    public int setMonthRange(int start, int end, int Default) {
        return this.mMonthPicker.setRange(start, end, Default);
    }

    public void setMonthRange(int start, int end) {
        if (this.mMonthPicker != null) {
            this.mMonthPicker.setRange(start, end);
        }
    }

    public void setMonthRange(int start, int end, String[] strArray) {
        if (this.mMonthPicker != null) {
            this.mMonthPicker.setRange(start, end, strArray);
        }
    }

    /**
     * Moves only the day field and picker, without checking the month length or notifying.
     */
    public void setCurrentDay(int nDay) {
        this.nDay = nDay;
        updateDayDisplay();
    }

    private void updateDayDisplay() {
        this.mDayPicker.setCurrent(this.nDay);
    }

    /**
     * Does nothing when the date is unchanged. Otherwise it pushes the date, lays the pickers out
     * again using the default locale's short month names, and notifies the listener.
     */
    public void updateDate(int year, int month, int day) {
        if (this.nYear != year || this.nMonth != month || this.nDay != day) {
            this.nYear = year;
            this.nMonth = month;
            this.nDay = day;
            updateSpinners();
            reorderPickers(new DateFormatSymbols().getShortMonths());
            notifyDateChanged();
        }
    }

    public void setYearRange(int start, int end) {
        if (this.mYearPicker != null) {
            this.mYearPicker.setRange(start, end);
        }
    }

    public void setYearRange(int start, int end, int Default) {
        this.mYearPicker.setRange(start, end, Default);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state was produced by onSaveInstanceState below.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.nYear = ss.getYear();
        this.nMonth = ss.getMonth();
        this.nDay = ss.getDay();
        updateSpinners();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new SavedState(superState, this.nYear, this.nMonth, this.nDay);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.mDayPicker.setEnabled(enabled);
        this.mMonthPicker.setEnabled(enabled);
        this.mYearPicker.setEnabled(enabled);
    }

    public void init(int nYear, int nMonth, int nDay, OnCtripDateChangedListener callBack) {
        init(nYear, nMonth, nDay, callBack, true);
    }

    /**
     * 0 and 8 are View.VISIBLE and View.GONE, so a false flag hides the day picker. The listener
     * is replaced (null allowed) and is not called here.
     */
    public void init(int nYear, int nMonth, int nDay, OnCtripDateChangedListener callBack, boolean bIsShowDay) {
        this.mDayPicker.setVisibility(bIsShowDay ? 0 : 8);
        this.nYear = nYear;
        this.nMonth = nMonth;
        this.nDay = nDay;
        this.mOnDateChangedListener = callBack;
        updateSpinners();
    }

    /**
     * Returning true asks the picker to rebuild its day range after a month or year change. The
     * dialog returns false and sets the ranges itself.
     */
    public interface OnCtripDateChangedListener {
        boolean onDateChanged(CtripDatePicker ctripDatePicker, int i, int i2, int i3);
    }

    /**
     * Sets the day picker's range to 1 through the length of the month found by the calendar, then
     * selects nDay.
     */
    private void updateDaySpinner() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(this.nYear, this.nMonth, this.nDay);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        this.mDayPicker.setRange(1, maxDay);
        this.mDayPicker.setCurrent(this.nDay);
    }

    private void updateMonthDisplay() {
        this.mMonthPicker.setCurrent(this.nMonth);
    }

    /**
     * Returns false when no listener is set, which also skips the day-range rebuild in the month
     * and year callbacks.
     */
    private boolean notifyDateChanged() {
        if (this.mOnDateChangedListener == null) {
            return false;
        }
        return this.mOnDateChangedListener.onDateChanged(this, this.nYear, this.nMonth, this.nDay);
    }
}
