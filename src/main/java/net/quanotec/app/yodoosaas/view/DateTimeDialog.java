/*
 * Dialog for picking a date with time, a plain date or a year and month, built on IOSDialog's two
 * buttons. setDisplayMode decides which picker columns show and also how getDate and getEndDate
 * read the pickers, so the mode must be set before the user confirms. The OK button calls
 * notifyListener, which builds the start and end of the chosen period plus formatted date and time
 * text and passes them into the listener chain at onDateSet. The pickers start at the current
 * moment and can be moved with setDate, initDate or initToday.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.yodoo.crec.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间选择框，可只选日期或只选年月
 */
public class DateTimeDialog extends IOSDialog {

    /**
     * DATE_TIME shows both pickers, DATE hides the time picker, and MONTH also hides the day
     * column.
     */
    public enum DisplayMode {
        DATE_TIME,
        DATE,
        MONTH,
    }

    /**
     * The picked values go to whichever of these methods the listener overrides: onDateSet first,
     * then onDateSelected, onDatePicked and onDateTimeSet in that order.
     */
    public interface DateSelectListener {

        default void onDateSet(DatePicker picker, Date date, Date endDate, String dateText, String timeText) {
            onDateSelected(picker, date, endDate, dateText, timeText);
        }

        default void onDateSelected(DatePicker picker, Date date, Date endDate, String dateText, String timeText) {
            onDatePicked(picker, date, endDate, dateText, timeText);
        }

        default void onDatePicked(DatePicker picker, Date date, Date endDate, String dateText, String timeText) {
            onDateTimeSet(picker, date, endDate, dateText, timeText);
        }

        default void onDateTimeSet(DatePicker picker, Date date, Date endDate, String dateText, String timeText) {
        }
    }

    /**
     * Picker months run from 0, like Calendar.MONTH, so values pass between them unchanged.
     */
    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * Read by getDate, getEndDate and notifyListener; it starts as DATE_TIME to match the visible
     * time picker.
     */
    private DisplayMode displayMode = DisplayMode.DATE_TIME;
    private DateSelectListener listener;

    public DateTimeDialog(Context context) {
        super(context);
        // Goes through IOSDialog's setContentView, which binds the buttons from this layout, so
        // the layout must hold the button ids that the next two calls use.
        setContentView(R.layout.view_date_time_dialog);
        datePicker = (DatePicker) findViewById(R.id.dp_date);
        timePicker = (TimePicker) findViewById(R.id.tp_time);
        timePicker.setIs24HourView(true);
        // A null listener means cancel only dismisses, which IOSDialog's button does by itself.
        addFirstButton(context.getText(R.string.view_btn_cancel), null);
        addSecondButton(context.getText(R.string.view_btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyListener();
            }
        });
        // Runs after the pickers are found, since setDate writes to both of them.
        initDate();
    }

    public void setDateSelectListener(DateSelectListener listener) {
        this.listener = listener;
    }

    public void setOnDateSelectListener(DateSelectListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        timePicker.setVisibility(mode == DisplayMode.DATE_TIME ? View.VISIBLE : View.GONE);
        // Looks up the platform's own id for the DatePicker's day column; if the id is 0 or the
        // view is missing, the day column is left as it is.
        int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
        View dayView = dayId == 0 ? null : datePicker.findViewById(dayId);
        if (dayView != null) {
            dayView.setVisibility(mode == DisplayMode.MONTH ? View.GONE : View.VISIBLE);
        }
    }

    public void setMonthMode() {
        setDisplayMode(DisplayMode.MONTH);
    }

    /**
     * Sets the pickers to the current date and time.
     */
    public void initDate() {
        setDate(new Date());
    }

    /**
     * Sets the pickers to today at 00:00.
     */
    public void initToday() {
        Calendar calendar = Calendar.getInstance();
        // Seconds are not cleared here, but getDate rebuilds the time from the pickers, which only
        // hold hours and minutes.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        setDate(calendar.getTime());
    }

    /**
     * A null date leaves the pickers unchanged.
     */
    public void setDate(Date date) {
        if (date == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Sets both pickers whatever the mode, so switching to DATE_TIME later shows the time that
        // was set.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    /**
     * The picked date: with the time in DATE_TIME mode, at 00:00 in DATE mode and on the first
     * day of the month in MONTH mode.
     */
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        // Clearing zeroes every field, so seconds and milliseconds are always 0, and in DATE and
        // MONTH modes the time stays at 00:00.
        calendar.clear();
        int day = displayMode == DisplayMode.MONTH ? 1 : datePicker.getDayOfMonth();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), day);
        if (displayMode == DisplayMode.DATE_TIME) {
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        }
        return calendar.getTime();
    }

    /**
     * The end of the picked period: the last second of the day in DATE mode, of the month in
     * MONTH mode, and the picked moment itself in DATE_TIME mode.
     */
    private Date getEndDate(Date date) {
        if (displayMode == DisplayMode.DATE_TIME) {
            return date;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (displayMode == DisplayMode.MONTH) {
            // In MONTH mode the start is the 1st, so adding a month and taking off one second
            // lands on the last second of that month; a 30-day month ends on day 30 at 23:59:59.
            calendar.add(Calendar.MONTH, 1);
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.add(Calendar.SECOND, -1);
        return calendar.getTime();
    }

    private void notifyListener() {
        if (listener == null) {
            return;
        }
        Date date = getDate();
        String datePattern = displayMode == DisplayMode.MONTH ? "yyyy-MM" : "yyyy-MM-dd";
        // MONTH gives year-month text and the other modes give year-month-day.
        String dateText = new SimpleDateFormat(datePattern, Locale.getDefault()).format(date);
        // The time text is always built; outside DATE_TIME it is "00:00" because getDate leaves
        // the time at zero.
        String timeText = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        listener.onDateSet(datePicker, date, getEndDate(date), dateText, timeText);
    }
}
