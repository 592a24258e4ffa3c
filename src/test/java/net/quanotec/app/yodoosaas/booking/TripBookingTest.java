/*
 * Drives one member through booking requests for a flight, a train and a hotel, each on a screen
 * opened from a button of the trip booking screen. It then checks the refreshed request list, a
 * reopened flight request and the all-orders screen. Activities are built by hand from the intents
 * the app starts, and the answers of the city and discount pickers are fed back through result, so
 * only the train seat picker really runs. The static helpers openEntry, result and field are also
 * usable from other tests, and TravelPolicyTest uses openEntry.
 */
package net.quanotec.app.yodoosaas.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.yodoo.crec.android.R;

import java.util.Date;

import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.activity.AllTripBookingOrder;
import net.quanotec.app.yodoosaas.activity.EditActivity;
import net.quanotec.app.yodoosaas.activity.FlightBookingActivity;
import net.quanotec.app.yodoosaas.activity.HotelBookingActivity;
import net.quanotec.app.yodoosaas.activity.MainActivity;
import net.quanotec.app.yodoosaas.activity.TrainBookingActivity;
import net.quanotec.app.yodoosaas.activity.TrainSeatLevelActivity;
import net.quanotec.app.yodoosaas.activity.TripBookingActivity;
import net.quanotec.app.yodoosaas.ui.SelectListCenterMenu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J17: booking requests for flight, train and hotel made from the Find tab's trip booking, then listed. */
@RunWith(RobolectricTestRunner.class)
public class TripBookingTest {

    /**
     * As a JUnit rule the backend is set up and torn down around each test, unlike
     * TravelPolicyTest, which stops its own backend in a finally block.
     */
    @Rule
    public final TestBackend server = new TestBackend();

    /** Opens the entry with this label from a list of the main screen's current tab. */
    static Intent openEntry(Activity main, int label) throws InterruptedException {
        // find returns the first ListView in the window, so the entry must be in that list; every
        // item equal to the label's text is clicked, with the position also given as the id.
        ListView list = find(main.getWindow().getDecorView(), main.getString(label));
        for (int i = 0; i < list.getCount(); i++) {
            if (main.getString(label).equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
        return TestBackend.nextStarted();
    }

    /**
     * Depth-first search that checks a view before its children and returns the first ListView
     * met, or null when the tree has none.
     */
    private static ListView find(View v, String label) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Answers the activity that the preceding click started for result, with RESULT_OK and an
     * intent that carries the given key and value plus a code extra, which may be null; without
     * such a pending start, getNextStartedActivityForResult gives null.
     */
    static void result(Activity a, int request, String key, String value, String code) {
        Intent data = new Intent().putExtra(key, value).putExtra("code", code);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    /**
     * Clicks the button on from, then builds and sets up the activity of type from the intent that
     * click started.
     */
    private static <T extends Activity> T open(Class<T> type, Activity from, int button) throws InterruptedException {
        from.findViewById(button).performClick();
        return Robolectric.buildActivity(type, TestBackend.nextStarted()).setup().get();
    }

    @Test
    public void flightTrainAndHotelRequestsAreMadeAndListed() throws Exception {
        server.member("13800000081", "secret1", "Ann", "C001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestBackend.logIn("13800000081", "secret1")).setup().get();
        main.findViewById(R.id.btn_find).performClick();
        TripBookingActivity trips = Robolectric.buildActivity(TripBookingActivity.class,
                openEntry(main, R.string.title_travel_booking)).setup().get();
        // 86400000 ms is one day, so the date is three days from now.
        Date later = new Date(System.currentTimeMillis() + 86400000L * 3);

        FlightBookingActivity flight = open(FlightBookingActivity.class, trips, R.id.tv_book_flight);
        ((SelectListCenterMenu) field(flight, "typeMenu")).setSelectedIndex(0);
        // Saving before any departure date is set must be refused with the ETD toast.
        flight.findViewById(R.id.tv_save).performClick();
        assertEquals(flight.getString(R.string.toast_please_set_ETD), ShadowToast.getTextOfLatestToast());
        flight.onDateSet(null, later, null, null, null);
        flight.findViewById(R.id.rl_DCity).performClick();
        result(flight, 46, "name", "Beijing", "BJS");
        flight.findViewById(R.id.rl_ACity).performClick();
        result(flight, 58, "name", "Shanghai", "SHA");
        flight.onSingleSelected(null, 0);
        flight.findViewById(R.id.rl_discount).performClick();
        // The discount comes back under EditActivity's content key, with no code.
        result(flight, 43, EditActivity.EditExtraKey.CONTENT.name(), "8.5", null);
        flight.findViewById(R.id.tv_save).performClick();
        // The booking screen finishing marks the save as done.
        TestBackend.idleUntil(flight::isFinishing);

        TrainBookingActivity train = open(TrainBookingActivity.class, trips, R.id.tv_book_train);
        train.onDateSet(null, later, null, null, null);
        train.findViewById(R.id.rl_DCity).performClick();
        result(train, 46, "name", "Beijing", "BJS");
        train.findViewById(R.id.rl_ACity).performClick();
        result(train, 58, "name", "Shenzhen", "SZX");
        train.findViewById(R.id.rl_seat_level).performClick();
        // The seat picker is built from the intent the row click started, and its result is passed
        // back by hand a few lines down.
        Intent seatPicker = shadowOf(train).getNextStartedActivityForResult().intent;
        TrainSeatLevelActivity seat = Robolectric.buildActivity(TrainSeatLevelActivity.class, seatPicker).setup().get();
        seat.findViewById(R.id.tvNice).performClick();
        ((ViewGroup) seat.findViewById(R.id.llNice)).getChildAt(0).performClick();
        shadowOf(train).receiveResult(seatPicker, Activity.RESULT_OK, shadowOf(seat).getResultIntent());
        assertEquals(seat.getString(R.string.train_seat_first_class), ((android.widget.TextView) train.findViewById(R.id.tv_seat_level)).getText().toString());
        train.findViewById(R.id.tv_save).performClick();
        TestBackend.idleUntil(train::isFinishing);

        HotelBookingActivity hotel = open(HotelBookingActivity.class, trips, R.id.tv_book_hotel);
        hotel.onDateSet(null, later, null, null, null);
        hotel.findViewById(R.id.rl_hotel_city).performClick();
        result(hotel, 58, "name", "Guangzhou", "CAN");
        hotel.findViewById(R.id.tv_save).performClick();
        TestBackend.idleUntil(hotel::isFinishing);
        assertEquals("Booking request saved", ShadowToast.getTextOfLatestToast()); // the server's answer, in words

        // Reloads the request list so that the three new requests appear.
        trips.onRefresh();
        ListView list = (ListView) trips.findViewById(R.id.lv_approval);
        TestBackend.idleUntil(() -> list.getAdapter().getCount() >= 3);
        // Position 0 opens the hotel request, saved last, and position 2 opens the flight request,
        // saved first, so the list shows the newest request first.
        list.performItemClick(null, 0, 0);
        assertEquals(HotelBookingActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
        list.performItemClick(null, 2, 2);
        Intent first = TestBackend.nextStarted();
        assertEquals(FlightBookingActivity.class.getName(), first.getComponent().getClassName());
        FlightBookingActivity saved = Robolectric.buildActivity(FlightBookingActivity.class, first).setup().get();
        // The saved flight loads asynchronously; once its arrival city is filled in, the load is
        // done and the discount can be checked.
        TestBackend.idleUntil(() -> "Shanghai".equals(((android.widget.TextView) saved.findViewById(R.id.tv_ACity)).getText().toString()));
        assertEquals("8.5", ((android.widget.TextView) saved.findViewById(R.id.tv_discount)).getText().toString());

        // all my booking requests: the first tab holds those not yet submitted
        trips.findViewById(R.id.tv_all_orders).performClick();
        AllTripBookingOrder all = Robolectric.buildActivity(AllTripBookingOrder.class, TestBackend.nextStarted()).setup().get();
        // The first ListView under fl_container is the first tab's list, which must hold exactly
        // the three new requests.
        TestBackend.idleUntil(() -> find(all.findViewById(R.id.fl_container), null).getCount() == 3);
    }

    /**
     * getDeclaredField sees only the fields declared on the object's own class, not inherited
     * ones, and throws NoSuchFieldException for any other name.
     */
    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
