package net.quanotec.app.yodoosaas.booking;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.activity.MainActivity;
import net.quanotec.app.yodoosaas.activity.TravelPolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J20: the travel policy from the Find tab, first for the default city, then for a chosen one. */
@RunWith(RobolectricTestRunner.class)
public class TravelPolicyTest {

    @Test
    public void policyOfAChosenCityShows() throws Exception {
        TestBackend server = new TestBackend();
        try {
            server.member("13800000083", "secret3", "Cy", "C001");
            MainActivity main = Robolectric.buildActivity(MainActivity.class, TestBackend.logIn("13800000083", "secret3")).setup().get();
            main.findViewById(R.id.btn_find).performClick();
            TravelPolicyActivity policy = Robolectric.buildActivity(TravelPolicyActivity.class,
                    TripBookingTest.openEntry(main, R.string.label_travel_standard)).setup().get();
            TextView hotel = (TextView) policy.findViewById(R.id.tv_hotel_policy);
            TestBackend.idleUntil(() -> hotel.getText().length() > 0);
            assertEquals("600.0（First-tier city）", hotel.getText().toString());
            assertEquals("Second class", ((TextView) policy.findViewById(R.id.tv_train_policy)).getText().toString());

            policy.findViewById(R.id.ll_travel_policy_city).performClick();
            TripBookingTest.result(policy, 4, "name", "Shenzhen", "0302");
            TestBackend.idleUntil(() -> hotel.getText().length() > 0);
            assertEquals("400.0（Other city）", hotel.getText().toString());
        } finally {
            server.stop();
        }
    }
}
