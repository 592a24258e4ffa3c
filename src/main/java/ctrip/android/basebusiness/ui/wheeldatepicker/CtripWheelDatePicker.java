/*
 * Combines three wheel pickers for year, month and day into one date-picker view that keeps a
 * single current date clamped between a minimum and a maximum date. A wheel change becomes a field
 * delta applied to a scratch calendar; setDate clamps the result, then updateSpinners recomputes
 * every wheel's range, wrapping and labels before listeners are notified. Year bounds and default
 * min and max dates come from static fields of CtripWheelDatePickDialog, read once when the view
 * is built. Labels are rebuilt when the locale changes, and the date survives save and restore
 * through SavedState while the child wheels skip their own state.
 */
package ctrip.android.basebusiness.ui.wheeldatepicker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.LogUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@TargetApi(16)
public class CtripWheelDatePicker extends FrameLayout {
    private static final boolean DEFAULT_ENABLED_STATE = true;
    private static final String DATE_FORMAT = "yyyyMMdd";
    private final LinearLayout mSpinners;
    private final CtripWheelNumberPicker mDaySpinner;
    private final EditText mDaySpinnerInput;
    private final CtripWheelNumberPicker mMonthSpinner;
    private final EditText mMonthSpinnerInput;
    private final CtripWheelNumberPicker mYearSpinner;
    private final EditText mYearSpinnerInput;
    private final View mSpinnerDivider1;
    private final View mSpinnerDivider2;
    private static final String LOG_TAG = CtripWheelDatePicker.class.getSimpleName();
    /**
     * Used only by parseDate, so dates given as strings must follow the yyyyMMdd pattern.
     */
    private final DateFormat mDateFormat = new SimpleDateFormat(DATE_FORMAT);
    private OnDateChangedListener mOnDateChangedListener;
    /**
     * Label arrays built in setCurrentLocale; updateSpinners hands slices of these to the wheels
     * so that index 0 of a slice matches the wheel's minimum value.
     */
    private String[] mShortMonths;
    private String[] mShortYears;
    private String[] mShortDays;
    private Calendar mCurrentDate;
    /**
     * Scratch calendar that the constructor, setMinDate, setMaxDate and the value listener all
     * overwrite, so it never holds a value between calls.
     */
    private Calendar mTempDate;
    /**
     * Inclusive bounds that setDate, setMinDate and setMaxDate clamp mCurrentDate to.
     */
    private Calendar mMinDate;
    private Calendar mMaxDate;
    private Locale mCurrentLocale;
    /**
     * Only read once by the constructor to pick the initial spinner visibility.
     */
    private boolean spinnersShown = true;
    private boolean calendarViewShown = false;
    /**
     * Tracked apart from the view's own enabled flag so setEnabled can skip redundant updates to
     * the three wheels.
     */
    private boolean mIsEnabled = DEFAULT_ENABLED_STATE;
    /**
     * Counts of labels in mShortMonths, mShortYears (minus one) and mShortDays, set in
     * setCurrentLocale before the wheels read them.
     */
    private int mNumberOfMonths;
    private int mNumberOfYears;
    private int mNumberOfDays;

    public CtripWheelDatePicker(Context context) {
        this(context, null);
    }

    public CtripWheelDatePicker(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.datePickerStyle);
    }

    /**
     * Calls setCurrentLocale first because it creates every calendar and label array that the
     * wheel setup below reads.
     */
    public CtripWheelDatePicker(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.setCurrentLocale(Locale.getDefault());
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.DatePicker, defStyle, 0);
        int minYear = CtripWheelDatePickDialog.minYear;
        Calendar minDate = CtripWheelDatePickDialog.minDate;
        Calendar maxDate = CtripWheelDatePickDialog.maxDate;
        int layoutResId = typedArray.getResourceId(R.styleable.DatePicker_dp_internalLayout, R.layout.common_ctrip_wheel_date_picker_holo);
        typedArray.recycle();
        ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(layoutResId, this, true);
        // Shared by all three wheels; the picker argument tells which calendar field the delta
        // applies to.
        CtripWheelNumberPicker.OnValueChangeListener onValueChangeListener = new CtripWheelNumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(CtripWheelNumberPicker picker, int oldValue, int newValue) {
                CtripWheelDatePicker.this.updateInputState();
                // Starts from the current date so the delta lands on it; Calendar.add carries into
                // other fields, so moving the month wheel from 2 to 1 on March 31 yields February
                // 28 or 29 rather than an invalid day.
                CtripWheelDatePicker.this.mTempDate.setTimeInMillis(CtripWheelDatePicker.this.mCurrentDate.getTimeInMillis());
                // Calendar fields: 5 = DAY_OF_MONTH, 2 = MONTH, 1 = YEAR
                if (picker == CtripWheelDatePicker.this.mDaySpinner) {
                    // A wrapping day wheel going from 31 to 1 gives a delta of -30, which moves
                    // back within the same month to day 1 instead of forward into the next month.
                    CtripWheelDatePicker.this.mTempDate.add(5, newValue - oldValue);
                } else if (picker == CtripWheelDatePicker.this.mMonthSpinner) {
                    CtripWheelDatePicker.this.mTempDate.add(2, newValue - oldValue);
                } else if (picker == CtripWheelDatePicker.this.mYearSpinner) {
                    CtripWheelDatePicker.this.mTempDate.add(1, newValue - oldValue);
                } else {
                    throw new IllegalArgumentException();
                }
                // Re-applies the moved date through setDate so it is clamped to the min and max,
                // then the wheels are redrawn from the clamped result.
                CtripWheelDatePicker.this.setDate(CtripWheelDatePicker.this.mTempDate.get(1), CtripWheelDatePicker.this.mTempDate.get(2), CtripWheelDatePicker.this.mTempDate.get(5));
                CtripWheelDatePicker.this.updateSpinners();
                CtripWheelDatePicker.this.notifyDateChanged();
            }
        };
        this.mSpinners = (LinearLayout) this.findViewById(R.id.pickers);
        this.mSpinnerDivider1 = this.findViewById(R.id.divider1);
        this.mSpinnerDivider2 = this.findViewById(R.id.divider2);
        this.mYearSpinner = (CtripWheelNumberPicker) this.findViewById(R.id.wheelyear);
        this.mYearSpinner.setOnLongPressUpdateInterval(100L);
        this.mYearSpinner.setOnValueChangedListener(onValueChangeListener);
        this.mYearSpinner.setMinValue(CtripWheelDatePickDialog.minYear);
        // Equals maxYear, since mNumberOfYears is maxYear minus minYear.
        this.mYearSpinner.setMaxValue(CtripWheelDatePicker.this.mNumberOfYears + CtripWheelDatePickDialog.minYear);
        this.mYearSpinner.setDisplayedValues(this.mShortYears);
        this.mYearSpinnerInput = (EditText) this.mYearSpinner.findViewById(R.id.np__numberpicker_input);
        this.mMonthSpinner = (CtripWheelNumberPicker) this.findViewById(R.id.wheelmonth);
        this.mMonthSpinner.setMinValue(0);
        this.mMonthSpinner.setMaxValue(this.mNumberOfMonths - 1);
        this.mMonthSpinner.setDisplayedValues(this.mShortMonths);
        this.mMonthSpinner.setOnLongPressUpdateInterval(200L);
        this.mMonthSpinner.setOnValueChangedListener(onValueChangeListener);
        this.mMonthSpinnerInput = (EditText) this.mMonthSpinner.findViewById(R.id.np__numberpicker_input);
        this.mDaySpinner = (CtripWheelNumberPicker) this.findViewById(R.id.wheelday);
        this.mDaySpinner.setFormatter(CtripWheelNumberPicker.getTwoDigitFormatter());
        this.mDaySpinner.setOnLongPressUpdateInterval(100L);
        this.mDaySpinner.setMinValue(0);
        this.mDaySpinner.setMaxValue(this.mNumberOfDays - 1);
        this.mDaySpinner.setDisplayedValues(this.mShortDays);
        this.mDaySpinner.setOnValueChangedListener(onValueChangeListener);
        this.mDaySpinnerInput = (EditText) this.mDaySpinner.findViewById(R.id.np__numberpicker_input);
        // Both flags have fixed initial values here, so spinners end up visible either way.
        if (this.spinnersShown || this.calendarViewShown) {
            this.setSpinnersShown(this.spinnersShown);
        } else {
            this.setSpinnersShown(true);
        }
        // Clearing zeroes the time fields, so the default minimum is midnight on January 1 of
        // minYear.
        this.mTempDate.clear();
        if (minDate != null) {
            this.mTempDate.setTimeInMillis(minDate.getTimeInMillis());
        } else {
            this.mTempDate.set(minYear, 0, 1);
        }
        this.setMinDate(this.mTempDate.getTimeInMillis());
        this.mTempDate.clear();
        if (maxDate != null) {
            this.mTempDate.setTimeInMillis(maxDate.getTimeInMillis());
        } else {
            // With no configured maximum, the limit becomes today's date at midnight, because
            // mTempDate was just cleared.
            maxDate = Calendar.getInstance();
            this.mTempDate.set(maxDate.get(1), maxDate.get(2), maxDate.get(5));
        }
        this.setMaxDate(this.mTempDate.getTimeInMillis());
        // Starts at the present moment; init then clamps it into range, draws the wheels and
        // leaves the listener null.
        this.mCurrentDate.setTimeInMillis(System.currentTimeMillis());
        this.init(this.mCurrentDate.get(1), this.mCurrentDate.get(2), this.mCurrentDate.get(5), null);
        // Runs after the ranges are set so the wheels are placed in the device's date order with
        // their IME actions.
        this.reorderSpinners();
        // An explicit setting from the layout is kept.
        if (Build.VERSION.SDK_INT >= 16 && this.getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
            this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * Keeps the instant of an existing calendar while switching its locale; a null input yields a
     * new calendar at the current time.
     */
    private Calendar getCalendarForLocale(Calendar calendar, Locale locale) {
        if (calendar == null) {
            return Calendar.getInstance(locale);
        }
        long timeInMillis = calendar.getTimeInMillis();
        calendar = Calendar.getInstance(locale);
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    /**
     * Compares only year, month and day, so a change in time of day alone does not count as new.
     */
    private boolean isNewDate(int year, int month, int dayOfMonth) {
        if (this.mCurrentDate.get(1) != year || this.mCurrentDate.get(2) != month || this.mCurrentDate.get(5) != dayOfMonth) {
            return true;
        }
        return false;
    }

    /**
     * Fires an accessibility event first, then reports the current date, which may differ from the
     * requested one after clamping.
     */
    private void notifyDateChanged() {
        this.sendAccessibilityEvent(4);
        if (this.mOnDateChangedListener != null) {
            this.mOnDateChangedListener.onDateChanged(this, this.getYear(), this.getMonth(), this.getDayOfMonth());
        }
    }

    /**
     * On a parse failure the error is logged, the calendar is left untouched and false is
     * returned.
     */
    private boolean parseDate(String dateString, Calendar calendar) {
        try {
            calendar.setTime(this.mDateFormat.parse(dateString));
            return true;
        } catch (ParseException e) {
            LogUtil.e(LOG_TAG, "Date: " + dateString + " not in format: " + DATE_FORMAT);
            return false;
        }
    }

    /**
     * Rebuilds the row from scratch: a wheel in first position is followed by divider1, a middle
     * one by divider2 and the last by none, so order "yMd" gives year, divider1, month, divider2,
     * day.
     */
    private void reorderSpinners() {
        this.mSpinners.removeAllViews();
        char[] order = android.text.format.DateFormat.getDateFormatOrder(this.getContext());
        int count = order.length;
        for (int i = 0; i < count; ++i) {
            switch (order[i]) {
                // Any character other than M, d or y in the system date order aborts with an
                // exception.
                default: {
                    throw new IllegalArgumentException();
                }
                case 'M': {
                    this.mSpinners.addView(this.mMonthSpinner);
                    this.setImeOptions(this.mMonthSpinner, count, i);
                    if (i == count - 1) continue;
                    if (i == 0) {
                        this.mSpinners.addView(this.mSpinnerDivider1);
                        continue;
                    }
                    this.mSpinners.addView(this.mSpinnerDivider2);
                    continue;
                }
                case 'd': {
                    this.mSpinners.addView(this.mDaySpinner);
                    this.setImeOptions(this.mDaySpinner, count, i);
                    if (i == count - 1) continue;
                    if (i == 0) {
                        this.mSpinners.addView(this.mSpinnerDivider1);
                        continue;
                    }
                    this.mSpinners.addView(this.mSpinnerDivider2);
                    continue;
                }
                // The y case falls through past the switch into the shared year-adding code below,
                // while the M and d cases continue the loop directly.
                case 'y': 
            }
            this.mSpinners.addView(this.mYearSpinner);
            this.setImeOptions(this.mYearSpinner, count, i);
            if (i == count - 1) continue;
            if (i == 0) {
                this.mSpinners.addView(this.mSpinnerDivider1);
                continue;
            }
            this.mSpinners.addView(this.mSpinnerDivider2);
        }
        return;
    }

    /**
     * Does nothing when the locale is unchanged; otherwise every calendar is recreated at its
     * current instant and all labels are rebuilt.
     */
    private void setCurrentLocale(Locale locale) {
        if (!locale.equals(this.mCurrentLocale)) {
            this.mCurrentLocale = locale;
            this.mTempDate = this.getCalendarForLocale(this.mTempDate, locale);
            this.mMinDate = this.getCalendarForLocale(this.mMinDate, locale);
            this.mMaxDate = this.getCalendarForLocale(this.mMaxDate, locale);
            this.mCurrentDate = this.getCalendarForLocale(this.mCurrentDate, locale);
            // Month count comes from the calendar's largest month index plus one, which is 12 for
            // the Gregorian calendar.
            this.mNumberOfMonths = this.mTempDate.getActualMaximum(2) + 1;
            this.mShortMonths = new String[this.mNumberOfMonths];
            int dayIndex = 0;
            for (int i = 0; i < this.mNumberOfMonths; ++i) {
                this.mShortMonths[i] = DateUtils.getMonthString(i + 0, 20);
            }
            // Year labels are inclusive of both bounds, so minYear 1900 and maxYear 2100 give 201
            // labels with index i for year minYear plus i.
            this.mNumberOfYears = CtripWheelDatePickDialog.maxYear - CtripWheelDatePickDialog.minYear;
            this.mShortYears = new String[this.mNumberOfYears + 1];
            for (int i = 0; i <= this.mNumberOfYears; ++i) {
                int year = CtripWheelDatePickDialog.minYear + i;
                // Each label is the year number followed by a fixed suffix character.
                this.mShortYears[i] = year + "\u5e74";
            }
            // Day labels always cover 1 to 31; the day wheel's range, not this array, limits
            // shorter months.
            this.mNumberOfDays = 31;
            this.mShortDays = new String[this.mNumberOfDays];
            while (dayIndex < this.mNumberOfDays) {
                this.mShortDays[dayIndex] = (dayIndex + 1) + "\u65e5";
                ++dayIndex;
            }
        }
    }

    /**
     * Clamps into the min and max range; reaching or passing the maximum copies the maximum's
     * exact instant, time of day included.
     */
    private void setDate(int year, int month, int dayOfMonth) {
        this.mCurrentDate.set(year, month, dayOfMonth);
        if (this.mCurrentDate.before(this.mMinDate)) {
            this.mCurrentDate.setTimeInMillis(this.mMinDate.getTimeInMillis());
        } else if (this.mCurrentDate.after(this.mMaxDate) || this.mCurrentDate.equals(this.mMaxDate)) {
            this.mCurrentDate.setTimeInMillis(this.mMaxDate.getTimeInMillis());
        }
    }

    private void setImeOptions(CtripWheelNumberPicker picker, int count, int index) {
        // 5 = IME_ACTION_NEXT for all but the last spinner, 6 = IME_ACTION_DONE for the last
        int imeOptions = index < count + -1 ? 5 : 6;
        ((TextView) picker.findViewById(R.id.np__numberpicker_input)).setImeOptions(imeOptions);
    }

    /**
     * If the typed-entry field of any wheel holds the input method, its focus is cleared and the
     * soft keyboard hidden so typed text does not linger while a wheel scrolls.
     */
    private void updateInputState() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getContext().getSystemService("input_method");
        if (inputMethodManager != null) {
            if (inputMethodManager.isActive(this.mYearSpinnerInput)) {
                this.mYearSpinnerInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
            } else if (inputMethodManager.isActive(this.mMonthSpinnerInput)) {
                this.mMonthSpinnerInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
            } else if (inputMethodManager.isActive(this.mDaySpinnerInput)) {
                this.mDaySpinnerInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
            }
        }
    }

    /**
     * Picks day and month ranges from where the current date sits relative to the bounds: same
     * year and month for both bounds, same year only, exactly at a bound, in the minimum or
     * maximum year, or anywhere between.
     */
    private void updateSpinners() {
        this.mYearSpinner.setValue(this.mCurrentDate.get(1));
        this.mMonthSpinner.setValue(this.mCurrentDate.get(2));
        this.mDaySpinner.setValue(this.mCurrentDate.get(5));
        // Min and max share year and month, so only days minDay through maxDay of that one month
        // can be chosen and neither wheel wraps.
        if (this.mMinDate.get(1) == this.mMaxDate.get(1) && this.mMinDate.get(2) == this.mMaxDate.get(2)) {
            this.mDaySpinner.setWrapSelectorWheel(false);
            int minDay = this.mMinDate.get(5);
            int maxDay = this.mMaxDate.get(5);
            String[] displayedDays = CtripWheelCVArrays.copyOfRange(this.mShortDays, minDay - 1, this.mNumberOfDays + minDay);
            this.mDaySpinner.setDisplayedValues(displayedDays);
            this.mDaySpinner.setMinValue(minDay);
            this.mDaySpinner.setMaxValue(maxDay);
            this.mMonthSpinner.setWrapSelectorWheel(false);
            // Month labels are cleared while the range changes and replaced at the end with a
            // slice matching the new range.
            this.mMonthSpinner.setDisplayedValues(null);
            this.mMonthSpinner.setMinValue(this.mMinDate.get(2));
            this.mMonthSpinner.setMaxValue(this.mMaxDate.get(2));
        } else if (this.mMinDate.get(1) == this.mMaxDate.get(1)) {
            if (this.mCurrentDate.get(2) == this.mMinDate.get(2)) {
                this.mDaySpinner.setWrapSelectorWheel(false);
                int minDay = this.mMinDate.get(5);
                int maxDay = this.mMinDate.getActualMaximum(5);
                String[] displayedDays = CtripWheelCVArrays.copyOfRange(this.mShortDays, minDay - 1, this.mNumberOfDays + minDay);
                this.mDaySpinner.setDisplayedValues(displayedDays);
                this.mDaySpinner.setMinValue(minDay);
                this.mDaySpinner.setMaxValue(maxDay);
            } else if (this.mCurrentDate.get(2) == this.mMaxDate.get(2)) {
                this.mDaySpinner.setWrapSelectorWheel(false);
                int minDay = this.mMaxDate.getActualMinimum(5);
                int maxDay = this.mMaxDate.get(5);
                String[] displayedDays = CtripWheelCVArrays.copyOfRange(this.mShortDays, minDay - 1, this.mNumberOfDays + minDay);
                this.mDaySpinner.setDisplayedValues(displayedDays);
                this.mDaySpinner.setMinValue(minDay);
                this.mDaySpinner.setMaxValue(maxDay);
            } else {
                this.mDaySpinner.setWrapSelectorWheel(true);
                int minDay = this.mCurrentDate.getActualMinimum(5);
                int maxDay = this.mCurrentDate.getActualMaximum(5);
                this.mDaySpinner.setDisplayedValues(this.mShortDays);
                this.mDaySpinner.setMinValue(minDay);
                this.mDaySpinner.setMaxValue(maxDay);
            }
            this.mMonthSpinner.setWrapSelectorWheel(false);
            this.mMonthSpinner.setDisplayedValues(null);
            this.mMonthSpinner.setMinValue(this.mMinDate.get(2));
            this.mMonthSpinner.setMaxValue(this.mMaxDate.get(2));
        } else if (this.mCurrentDate.equals(this.mMinDate)) {
            this.mDaySpinner.setWrapSelectorWheel(false);
            int minDay = this.mMinDate.get(5);
            int maxDay = this.mMinDate.getActualMaximum(5);
            String[] displayedDays = CtripWheelCVArrays.copyOfRange(this.mShortDays, minDay - 1, this.mNumberOfDays + minDay);
            this.mDaySpinner.setDisplayedValues(displayedDays);
            this.mDaySpinner.setMinValue(minDay);
            this.mDaySpinner.setMaxValue(maxDay);
            this.mMonthSpinner.setWrapSelectorWheel(false);
            this.mMonthSpinner.setDisplayedValues(null);
            this.mMonthSpinner.setMinValue(this.mMinDate.get(2));
            this.mMonthSpinner.setMaxValue(this.mMinDate.getActualMaximum(2));
        } else if (this.mCurrentDate.equals(this.mMaxDate)) {
            this.mDaySpinner.setWrapSelectorWheel(false);
            int minDay = this.mMaxDate.getActualMinimum(5);
            int maxDay = this.mMaxDate.get(5);
            String[] displayedDays = CtripWheelCVArrays.copyOfRange(this.mShortDays, minDay - 1, this.mNumberOfDays + minDay);
            this.mDaySpinner.setDisplayedValues(displayedDays);
            this.mDaySpinner.setMinValue(minDay);
            this.mDaySpinner.setMaxValue(maxDay);
            this.mMonthSpinner.setWrapSelectorWheel(false);
            this.mMonthSpinner.setDisplayedValues(null);
            this.mMonthSpinner.setMinValue(this.mMaxDate.getActualMinimum(2));
            this.mMonthSpinner.setMaxValue(this.mMaxDate.get(2));
        } else if (this.mCurrentDate.get(1) == this.mMinDate.get(1)) {
            if (this.mCurrentDate.get(2) == this.mMinDate.get(2)) {
                this.mDaySpinner.setWrapSelectorWheel(false);
                int minDay = this.mMinDate.get(5);
                int maxDay = this.mMinDate.getActualMaximum(5);
                String[] displayedDays = CtripWheelCVArrays.copyOfRange(this.mShortDays, minDay - 1, this.mNumberOfDays + minDay);
                this.mDaySpinner.setDisplayedValues(displayedDays);
                this.mDaySpinner.setMinValue(minDay);
                this.mDaySpinner.setMaxValue(maxDay);
            } else {
                this.mDaySpinner.setWrapSelectorWheel(true);
                this.mDaySpinner.setDisplayedValues(this.mShortDays);
                this.mDaySpinner.setMinValue(1);
                this.mDaySpinner.setMaxValue(this.mCurrentDate.getActualMaximum(5));
            }
            this.mMonthSpinner.setWrapSelectorWheel(false);
            this.mMonthSpinner.setDisplayedValues(null);
            this.mMonthSpinner.setMinValue(this.mMinDate.get(2));
            this.mMonthSpinner.setMaxValue(this.mMinDate.getActualMaximum(2));
        } else if (this.mCurrentDate.get(1) == this.mMaxDate.get(1)) {
            if (this.mCurrentDate.get(2) == this.mMaxDate.get(2)) {
                this.mDaySpinner.setWrapSelectorWheel(false);
                this.mDaySpinner.setDisplayedValues(this.mShortDays);
                this.mDaySpinner.setMinValue(this.mMaxDate.getActualMinimum(5));
                this.mDaySpinner.setMaxValue(this.mMaxDate.get(5));
            } else {
                this.mDaySpinner.setWrapSelectorWheel(true);
                this.mDaySpinner.setDisplayedValues(this.mShortDays);
                this.mDaySpinner.setMinValue(1);
                this.mDaySpinner.setMaxValue(this.mCurrentDate.getActualMaximum(5));
            }
            this.mMonthSpinner.setWrapSelectorWheel(false);
            this.mMonthSpinner.setDisplayedValues(null);
            this.mMonthSpinner.setMinValue(this.mMaxDate.getActualMinimum(2));
            this.mMonthSpinner.setMaxValue(this.mMaxDate.get(2));
        } else {
            this.mDaySpinner.setWrapSelectorWheel(true);
            this.mDaySpinner.setDisplayedValues(this.mShortDays);
            this.mDaySpinner.setMinValue(1);
            this.mDaySpinner.setMaxValue(this.mCurrentDate.getActualMaximum(5));
            this.mMonthSpinner.setWrapSelectorWheel(true);
            this.mMonthSpinner.setDisplayedValues(null);
            this.mMonthSpinner.setMinValue(0);
            this.mMonthSpinner.setMaxValue(11);
        }
        // Slices month names to the chosen range, so a range of 3 to 11 takes names 3 through 11
        // and label 0 of the slice shows the name for month 3.
        String[] displayedMonths = CtripWheelCVArrays.copyOfRange(this.mShortMonths, this.mMonthSpinner.getMinValue(), this.mMonthSpinner.getMaxValue() + 1);
        this.mMonthSpinner.setDisplayedValues(displayedMonths);
        this.mYearSpinner.setMinValue(CtripWheelDatePickDialog.minYear);
        this.mYearSpinner.setMaxValue(CtripWheelDatePickDialog.maxYear);
        this.mYearSpinner.setWrapSelectorWheel(false);
        // Values are set again after every range is final so each wheel shows the current date
        // under its new limits.
        this.mYearSpinner.setValue(this.mCurrentDate.get(1));
        this.mMonthSpinner.setValue(this.mCurrentDate.get(2));
        this.mDaySpinner.setValue(this.mCurrentDate.get(5));
    }

    /**
     * Returns true after adding only this view's date text, so the child wheels contribute no text
     * of their own.
     */
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        this.onPopulateAccessibilityEvent(accessibilityEvent);
        return true;
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> sparseArray) {
        // Only this view thaws its state; the wheels are rebuilt from SavedState in
        // onRestoreInstanceState rather than restoring their own values.
        this.dispatchThawSelfOnly(sparseArray);
    }

    public int getDayOfMonth() {
        return this.mCurrentDate.get(5);
    }

    public int getMonth() {
        return this.mCurrentDate.get(2);
    }

    /**
     * Uses isShown, so this is false when any ancestor is hidden, even if the spinner row itself
     * is visible.
     */
    public boolean getSpinnersShown() {
        return this.mSpinners.isShown();
    }

    public int getYear() {
        return this.mCurrentDate.get(1);
    }

    /**
     * Sets and clamps the date and redraws without notifying; the listener is replaced afterwards,
     * so passing null removes an existing one.
     */
    public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener onDateChangedListener) {
        this.setDate(year, monthOfYear, dayOfMonth);
        this.updateSpinners();
        this.mOnDateChangedListener = onDateChangedListener;
    }

    public boolean isEnabled() {
        return this.mIsEnabled;
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Rebuilds calendars and labels for the new locale; the wheels keep their old labels until
        // updateSpinners next runs.
        this.setCurrentLocale(configuration.locale);
    }

    public void onInitializeAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(accessibilityEvent);
        accessibilityEvent.setClassName(CtripWheelDatePicker.class.getName());
    }

    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo);
        accessibilityNodeInfo.setClassName(CtripWheelDatePicker.class.getName());
    }

    public void onPopulateAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        super.onPopulateAccessibilityEvent(accessibilityEvent);
        // Speaks the current date formatted by DateUtils for the context's locale.
        String text = DateUtils.formatDateTime(this.getContext(), this.mCurrentDate.getTimeInMillis(), 20);
        accessibilityEvent.getText().add(text);
    }

    /**
     * Restores through setDate, so a saved date outside the current bounds is clamped before the
     * wheels are redrawn.
     */
    protected void onRestoreInstanceState(Parcelable parcelable) {
        SavedState savedState = (SavedState) parcelable;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.setDate(savedState.mYear, savedState.mMonth, savedState.mDay);
        this.updateSpinners();
    }

    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        return new SavedState(parcelable, this.getYear(), this.getMonth(), this.getDayOfMonth());
    }

    /**
     * A call with the current state returns early; otherwise the view and all three wheels switch
     * together.
     */
    public void setEnabled(boolean enabled) {
        if (this.mIsEnabled == enabled) {
            return;
        }
        super.setEnabled(enabled);
        this.mDaySpinner.setEnabled(enabled);
        this.mMonthSpinner.setEnabled(enabled);
        this.mYearSpinner.setEnabled(enabled);
        this.mIsEnabled = enabled;
    }

    /**
     * Ignores a value on the same calendar day as the current maximum; otherwise the bound is
     * replaced, a later current date is pulled back to it and the wheels are redrawn.
     */
    public void setMaxDate(long maxDate) {
        this.mTempDate.setTimeInMillis(maxDate);
        // Field 6 is the day of year, so year plus day of year identifies a calendar day
        // regardless of time.
        if (this.mTempDate.get(1) != this.mMaxDate.get(1) || this.mTempDate.get(6) != this.mMaxDate.get(6)) {
            this.mMaxDate.setTimeInMillis(maxDate);
            if (this.mCurrentDate.after(this.mMaxDate)) {
                this.mCurrentDate.setTimeInMillis(this.mMaxDate.getTimeInMillis());
            }
            this.updateSpinners();
        }
    }

    /**
     * Same rule as setMaxDate for the lower bound: a new calendar day replaces it, and an earlier
     * current date is pushed forward to it.
     */
    public void setMinDate(long minDate) {
        this.mTempDate.setTimeInMillis(minDate);
        if (this.mTempDate.get(1) != this.mMinDate.get(1) || this.mTempDate.get(6) != this.mMinDate.get(6)) {
            this.mMinDate.setTimeInMillis(minDate);
            if (this.mCurrentDate.before(this.mMinDate)) {
                this.mCurrentDate.setTimeInMillis(this.mMinDate.getTimeInMillis());
            }
            this.updateSpinners();
        }
    }

    /**
     * Visibility 0 shows the row and 8 removes it from layout.
     */
    public void setSpinnersShown(boolean shown) {
        LinearLayout linearLayout = this.mSpinners;
        int visibility = shown ? 0 : 8;
        linearLayout.setVisibility(visibility);
    }

    /**
     * Skips the update and notification when year, month and day already match; otherwise clamps,
     * redraws and notifies even if clamping moved the date.
     */
    public void updateDate(int year, int month, int dayOfMonth) {
        if (!this.isNewDate(year, month, dayOfMonth)) {
            return;
        }
        this.setDate(year, month, dayOfMonth);
        this.updateSpinners();
        this.notifyDateChanged();
    }

    /**
     * Carries year, month (0-based) and day across process death or configuration changes on top
     * of the superclass state.
     */
    private static class SavedState
    extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>(){

            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        private final int mDay;
        private final int mMonth;
        private final int mYear;

        /**
         * Reads the fields in the same order writeToParcel writes them: year, month, day.
         */
        private SavedState(Parcel parcel) {
            super(parcel);
            this.mYear = parcel.readInt();
            this.mMonth = parcel.readInt();
            this.mDay = parcel.readInt();
        }

        private SavedState(Parcelable superState, int year, int month, int day) {
            super(superState);
            this.mYear = year;
            this.mMonth = month;
            this.mDay = day;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Superclass state is written first so the superclass constructor reading the parcel
            // consumes it before the three ints.
            super.writeToParcel(parcel, flags);
            parcel.writeInt(this.mYear);
            parcel.writeInt(this.mMonth);
            parcel.writeInt(this.mDay);
        }

    }

    /**
     * Receives the clamped date after a wheel change or updateDate, with monthOfYear 0-based as in
     * Calendar; init never triggers it.
     */
    public static interface OnDateChangedListener {
        public void onDateChanged(CtripWheelDatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

}
