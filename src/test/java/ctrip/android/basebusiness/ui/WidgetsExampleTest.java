package ctrip.android.basebusiness.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ctrip.android.basebusiness.ui.button.CtripButton;
import ctrip.android.basebusiness.ui.button.CtripFilterButton;
import ctrip.android.basebusiness.ui.keyboard.CtripKeyboardEditText;
import ctrip.android.basebusiness.ui.picker.CtripDatePickerDialog;
import ctrip.android.basebusiness.ui.text.CtripTextView;
import ctrip.android.basebusiness.ui.text.CtripTitleView;
import ctrip.android.basebusiness.ui.text.EllipsizingTextView;
import ctrip.android.basebusiness.ui.wheel.WheelAdapter;
import ctrip.android.basebusiness.ui.wheel.WheelPickerView;
import ctrip.android.basebusiness.ui.wheeldatepicker.CtripWheelDatePickDialog;

/** Example of the UI widgets: a screen holding them, a date picked in the date-picker dialog, a wheel value chosen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsExampleTest {

    @Test
    public void screenOfWidgetsDatePickedAndWheelValueChosen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        CtripTitleView title = new CtripTitleView(activity);
        screen.addView(title);
        screen.addView(new CtripInfoBar(activity));
        CtripButton button = new CtripButton(activity);
        button.setText("OK");
        screen.addView(button);
        screen.addView(new CtripFilterButton(activity, null));
        CtripTextView text = new CtripTextView(activity);
        text.setText("text");
        screen.addView(text);
        EllipsizingTextView ellipsizing = new EllipsizingTextView(activity);
        ellipsizing.setText("a long text that is ellipsized");
        screen.addView(ellipsizing);
        screen.addView(new CtripKeyboardEditText(activity));
        final List<String> cities = Arrays.asList("Beijing", "Shanghai", "Guangzhou");
        WheelPickerView wheel = new WheelPickerView(activity);
        wheel.setAdapter(new WheelAdapter() {
            public int getItemsCount() { return cities.size(); }
            public Object getItem(int index) { return cities.get(index); }
            public int indexOf(Object o) { return cities.indexOf(o); }
        });
        final List<String> chosen = new ArrayList<>();
        wheel.setOnItemSelectedListener((view, i) -> chosen.add(cities.get(i)));
        screen.addView(wheel);
        activity.setContentView(screen);
        shadowOf(Looper.getMainLooper()).idle();

        // A date picked: the dialog opens on 2024-01-30, the user steps the day on and presses the set button.
        final List<String> dates = new ArrayList<>();
        CtripDatePickerDialog dialog = new CtripDatePickerDialog(activity,
                (picker, year, month, day) -> dates.add(year + "-" + (month + 1) + "-" + day), 2024, 0, 30);
        dialog.show();
        ((ViewGroup) dialog.findViewById(ctrip.android.basebusinessui.R.id.day)).getChildAt(0).performClick();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("date picked: " + dates + ", title " + dialog.getWindow().getAttributes().getTitle());
        assertEquals(Arrays.asList("2024-1-31"), dates);

        // The wheel date picker dialog opens on 1990-01-05; its confirm hands back that date.
        final List<String> birthDates = new ArrayList<>();
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.set(1990, 0, 5);
        CtripWheelDatePickDialog wheelDialog = new CtripWheelDatePickDialog(activity, start,
                (year, month, day) -> birthDates.add(year + "-" + month + "-" + day));
        wheelDialog.show();
        wheelDialog.findViewById(ctrip.android.basebusinessui.R.id.btn_datetime_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("1990-1-5"), birthDates);

        // A wheel value chosen: the user turns the wheel up by one row.
        wheel.scrollBy(0, -wheel.getHeight() / 3);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("wheel value chosen: " + wheel.getDisplayedValues()[wheel.getCurrentItem()]);
        assertEquals(Arrays.asList("Shanghai"), chosen);
    }
}
