/*
 * Runs the travel-policy screen against a TestBackend: a member logs in, the screen opens from the
 * Find tab through TripBookingTest.openEntry, and the hotel and train limits for the first city
 * are checked. Then the city row is clicked and the city picker is built from the intent that
 * click started. Chengdu is clicked there, the picker's result is handed back by hand, and the
 * hotel limit shown for the new city is checked.
 */
package net.quanotec.app.yodoosaas.booking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.activity.ChooseCityActivity;
import net.quanotec.app.yodoosaas.activity.MainActivity;
import net.quanotec.app.yodoosaas.activity.TravelPolicyActivity;
import net.quanotec.app.yodoosaas.entity.CitySortModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J20: the travel policy from the Find tab, first for the default city, then for one chosen on the city picker. */
@RunWith(RobolectricTestRunner.class)
public class TravelPolicyTest {

    @Test
    public void policyOfAChosenCityShows() throws Exception {
        // The backend is started here and stopped in the finally block, not held as a rule as in
        // TripBookingTest, so it is stopped even when an assertion fails.
        TestBackend server = new TestBackend();
        try {
            // The number and password must match those given to logIn on the next line.
            server.member("13800000083", "secret3", "Cy", "C001");
            MainActivity main = Robolectric.buildActivity(MainActivity.class, TestBackend.logIn("13800000083", "secret3")).setup().get();
            main.findViewById(R.id.btn_find).performClick();
            TravelPolicyActivity policy = Robolectric.buildActivity(TravelPolicyActivity.class,
                    TripBookingTest.openEntry(main, R.string.label_travel_standard)).setup().get();
            TextView hotel = (TextView) policy.findViewById(R.id.tv_hotel_policy);
            // The hotel text starts empty, so any text at all means the policy has loaded.
            TestBackend.idleUntil(() -> hotel.getText().length() > 0);
            assertEquals("600.0（First-tier city）", hotel.getText().toString());
            assertEquals("Second class", ((TextView) policy.findViewById(R.id.tv_train_policy)).getText().toString());

            policy.findViewById(R.id.ll_travel_policy_city).performClick();
            Intent pick = shadowOf(policy).getNextStartedActivityForResult().intent;
            ChooseCityActivity cities = Robolectric.buildActivity(ChooseCityActivity.class, pick).setup().get();
            ListView list = (ListView) cities.findViewById(R.id.lvCountry);
            // Waits for exactly five city rows after the header rows.
            TestBackend.idleUntil(() -> list.getCount() == list.getHeaderViewsCount() + 5);
            // Starts past the header rows so that only list items are cast to CitySortModel.
            for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
                if ("Chengdu".equals(((CitySortModel) list.getItemAtPosition(i)).getName())) list.performItemClick(null, i, i);
            }
            TestBackend.idleUntil(cities::isFinishing);
            // Robolectric does not pass a result between activities built separately, so the
            // picker's result intent is handed to the policy screen by hand and matched by the
            // intent the policy screen started.
            shadowOf(policy).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
            TestBackend.idleUntil(() -> hotel.getText().length() > 0);
            assertEquals("400.0（Other city）", hotel.getText().toString());
        } finally {
            server.stop();
        }
    }
}
