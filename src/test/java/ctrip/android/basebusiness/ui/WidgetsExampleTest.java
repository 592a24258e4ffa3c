/*
 * Builds the shared UI widgets in plain activities and drives each as a user would, checking the
 * values handed back. The first test places the widgets on one screen, picks a date in two dialogs
 * and turns a wheel. The second covers linked wheels built from JSON, the keyboard dialog, the
 * shake transform, the dimmed-bitmap cache and the loading GIF. Each part idles the main looper
 * after its action, since layout and callbacks run from posted tasks.
 */
package ctrip.android.basebusiness.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.KeyboardView;
import android.view.LayoutInflater;
import android.view.animation.Transformation;
import com.selvetix.htkjtrip.corpfoundation.ui.LoadingGifView;
import org.json.JSONObject;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import java.util.HashMap;
import java.util.Map;
import ctrip.android.basebusiness.ui.anim.CtripSharkAnimation;
import ctrip.android.basebusiness.ui.image.GreyBitmapPool;
import ctrip.android.basebusiness.ui.wheel.CombWheelPickerView;
import ctrip.android.basebusiness.ui.wheel.OnWheelPickerCallback;
import ctrip.android.view.gif.GifImageView;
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
        // A bare Activity is enough, because the widgets are added in code, not from a layout.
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
        // The adapter reads the three cities by index; the selection listener records the city at
        // the index it reports.
        wheel.setAdapter(new WheelAdapter() {
            public int getItemsCount() { return cities.size(); }
            public Object getItem(int index) { return cities.get(index); }
            public int indexOf(Object o) { return cities.indexOf(o); }
        });
        final List<String> chosen = new ArrayList<>();
        wheel.setOnItemSelectedListener((view, i) -> chosen.add(cities.get(i)));
        screen.addView(wheel);
        activity.setContentView(screen);
        // Idling lets layout run, which gives the wheel the height that the scroll below uses.
        shadowOf(Looper.getMainLooper()).idle();

        // A date picked: the dialog opens on 2024-01-30, the user steps the day on and presses the set button.
        final List<String> dates = new ArrayList<>();
        // Month 0, with the callback adding 1, gives January; one step on from day 30 gives 31, so
        // the result is 2024-1-31.
        CtripDatePickerDialog dialog = new CtripDatePickerDialog(activity,
                (picker, year, month, day) -> dates.add(year + "-" + (month + 1) + "-" + day), 2024, 0, 30);
        dialog.show();
        ((ViewGroup) dialog.findViewById(ctrip.android.basebusinessui.R.id.day)).getChildAt(0).performClick();
        // In this dialog the negative button is the one that delivers the date.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("date picked: " + dates + ", title " + dialog.getWindow().getAttributes().getTitle());
        assertEquals(Arrays.asList("2024-1-31"), dates);

        // The wheel date picker dialog opens on 1990-01-05; its confirm hands back that date.
        final List<String> birthDates = new ArrayList<>();
        java.util.Calendar start = java.util.Calendar.getInstance();
        // Calendar months start at 0, so 0 is January; the callback writes its month as-is and
        // still gives 1990-1-5, so that month counts from 1.
        start.set(1990, 0, 5);
        CtripWheelDatePickDialog wheelDialog = new CtripWheelDatePickDialog(activity, start,
                (year, month, day) -> birthDates.add(year + "-" + month + "-" + day));
        wheelDialog.show();
        // Confirming without turning any wheel returns the opening date.
        wheelDialog.findViewById(ctrip.android.basebusinessui.R.id.btn_datetime_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("1990-1-5"), birthDates);

        // A wheel value chosen: the user turns the wheel up by one row.
        wheel.scrollBy(0, -wheel.getHeight() / 3);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("wheel value chosen: " + wheel.getDisplayedValues()[wheel.getCurrentItem()]);
        assertEquals(Arrays.asList("Shanghai"), chosen);
    }
    /** The other widgets: linked wheels, the keyboard dialog, the shake animation, the dimmed bitmap, the loading GIF. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void combWheelKeyboardShakeGreyAndGif() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two linked wheels from their data, the second ordered by the sort data; confirm hands back each wheel's row id.
        CombWheelPickerView comb = (CombWheelPickerView) LayoutInflater.from(activity)
                .inflate(ctrip.android.basebusinessui.R.layout.common_comb_wheel_picker_view, null);
        activity.setContentView(comb);
        final Map<String, String> picked = new HashMap<>();
        comb.setOnWheelPickerCallback(new OnWheelPickerCallback() {
            public void onWheelPickerSuccess(HashMap<String, String> map) { picked.putAll(map); }
            public void onWheelPickerCancel() { picked.put("cancel", ""); }
        });
        // org.json accepts the unquoted keys and single quotes. The sort data puts f2 before f1,
        // and f2's sub entry orders r2, r1 and shows r1, so confirm returns f2 for wheel 0 and r1
        // for wheel 1.
        comb.setWheelDataJSON(new JSONObject("{title:{text:'Room',textColor:'#333333'},comps:["
                + "{compIndex:0,title:{text:'Floor',textColor:'#333333'},rows:{f1:{text:'1F'},f2:{text:'2F'}}},"
                + "{compIndex:1,title:{text:'Room',textColor:'#333333'},rows:{r1:{text:'101'},r2:{text:'102'}}}]}"),
                new JSONObject("{rids:['f2','f1'],sub:{f2:{rids:['r2','r1'],showId:'r1'}}}"));
        comb.updatePickerView();
        LinearLayout content = comb.findViewById(ctrip.android.basebusinessui.R.id.picker_content);
        // The wheels are added to picker_content asynchronously; this polls up to 100 times at 50
        // ms for two columns before confirming.
        for (int i = 0; i < 100 && content.getChildCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        comb.findViewById(ctrip.android.basebusinessui.R.id.picker_confirm_btn).performClick();
        System.out.println("linked wheels picked: " + picked);
        // The map's keys are the compIndex values, as strings.
        assertEquals("f2", picked.get("0"));
        assertEquals("r1", picked.get("1"));

        // The keyboard: its dialog types a key into the field, its finish button closes it and tells the listener.
        CtripKeyboardEditText field = new CtripKeyboardEditText(activity);
        final List<String> finished = new ArrayList<>();
        field.setOnInputFinishListener(() -> finished.add(field.getText().toString()));
        // The custom keyboard must be enabled before showCtripKeyboard opens its dialog.
        field.setCtripKeyboard(true);
        field.showCtripKeyboard();
        Dialog keyboard = ShadowDialog.getLatestDialog();
        KeyboardView keys = keyboard.findViewById(ctrip.android.basebusinessui.R.id.keyboard_view);
        // KeyboardView's getter for the listener is not public, so it is reached by reflection to
        // send the key '7' as a real key press would.
        java.lang.reflect.Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        ((KeyboardView.OnKeyboardActionListener) listener.invoke(keys)).onKey('7', null);
        keyboard.findViewById(ctrip.android.basebusinessui.R.id.input_finish).performClick();
        System.out.println("keyboard typed: " + finished);
        assertEquals(Arrays.asList("7"), finished);
        // Finishing closes the dialog, and the listener then sees the field holding 7.
        assertFalse(keyboard.isShowing());

        // The shake (evenly timed): a quarter through its cycle the view is turned 20 degrees anticlockwise.
        CtripSharkAnimation shake = new CtripSharkAnimation(comb, 400, 0);
        shake.setInterpolator(new android.view.animation.LinearInterpolator());
        // initialize gives the animation its sizes, so any pivot is resolved before a frame is
        // taken.
        shake.initialize(100, 100, 100, 100);
        shake.setStartTime(0);
        Transformation turn = new Transformation();
        // With start time 0 and a linear interpolator, time 100 is a quarter of the 400 passed to
        // the constructor.
        shake.getTransformation(100, turn);
        float[] m = new float[9];
        turn.getMatrix().getValues(m);
        // For a rotation matrix, atan2 of the y-skew and the x-scale gives the angle; -20 is
        // anticlockwise in view coordinates.
        double degrees = Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
        System.out.println("shake at a quarter: " + degrees);
        assertEquals(-20, degrees, 0.01);

        // The dimmed copy of a bitmap is 0.8 of its brightness, and is kept for the same bitmap.
        Bitmap source = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.rgb(200, 100, 50));
        Bitmap grey = ((BitmapDrawable) GreyBitmapPool.getInstance().getGaryBitmap(source, false)).getBitmap();
        System.out.println("dimmed pixel: " + Integer.toHexString(grey.getPixel(1, 1)));
        // Each colour channel is scaled by 0.8: 200, 100 and 50 become 160, 80 and 40, and alpha
        // stays opaque.
        assertEquals(Color.rgb(160, 80, 40), grey.getPixel(1, 1));
        // A second call with the same source returns the very same bitmap object, so the dimmed
        // copy is cached.
        assertSame(grey, ((BitmapDrawable) GreyBitmapPool.getInstance().getGaryBitmap(source, false)).getBitmap());

        // The loading GIF shows while loading and is cleared after.
        LoadingGifView loading = new LoadingGifView(activity);
        GifImageView gif = loading.findViewById(com.selvetix.htkjtrip.corpfoundation.R.id.loading_gif);
        loading.showLoading();
        // showLoading sets the GIF's drawable, and hideLoading clears it to null.
        assertNotNull(gif.getDrawable());
        loading.hideLoading();
        assertNull(gif.getDrawable());
    }
}
