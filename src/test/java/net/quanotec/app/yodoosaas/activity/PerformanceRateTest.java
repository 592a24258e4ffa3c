/*
 * Builds the performance-rate screen directly, with no intent and no backend, and checks its fixed
 * start state: three tabs with the first selected, the rate text, the needle's rotation and ten
 * expense rows. It then checks that the period buttons behave as a single choice.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J37: the performance-rate gauge shows its tabs, its rate and its period buttons (nothing opens it: started directly). */
@RunWith(RobolectricTestRunner.class)
public class PerformanceRateTest {

    @Test
    public void gaugeShowsRateTabsAndPeriods() {
        PerformanceRateActivity rate = Robolectric.buildActivity(PerformanceRateActivity.class).setup().get();
        TabLayout tabs = (TabLayout) rate.findViewById(R.id.tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals("30%", ((TextView) rate.findViewById(R.id.tv_rate)).getText().toString());
        // The needle's rotation is compared exactly, with a delta of 0, so any change to how the
        // rate becomes an angle breaks this line.
        assertEquals(67f, rate.findViewById(R.id.iv_point).getRotation(), 0f);
        assertEquals(10, ((ListView) rate.findViewById(R.id.lv_expense)).getCount());
        assertTrue(rate.findViewById(R.id.btn_current).isSelected());
        // Clicking the monthly button must both select it and deselect the current-period button.
        rate.findViewById(R.id.btn_monthly).performClick();
        assertTrue(rate.findViewById(R.id.btn_monthly).isSelected());
        assertFalse(rate.findViewById(R.id.btn_current).isSelected());
    }
}
