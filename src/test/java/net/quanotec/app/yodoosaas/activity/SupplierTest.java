/*
 * Logs a member in before each test and opens the supplier list through ExpensesClaimsTest.work.
 * Two suppliers are then added: each is typed on the EditActivity that the add button starts,
 * answered here with a result intent. Each add waits for the list adapter to grow by one, and
 * finally the backend's supplier list must hold exactly two entries.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J25: from the Work tab a member adds two suppliers, which the list then shows from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SupplierTest {

    private TestBackend server;
    private String token;
    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        server = new TestBackend();
        // The token is kept to query the backend's supplier list at the end.
        token = server.member("13800000091", "secret1", "Ann", "C001");
        main = Robolectric.buildActivity(MainActivity.class, TestBackend.logIn("13800000091", "secret1")).setup().get();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    @Test
    public void twoSuppliersAreAddedAndListed() throws Exception {
        // Opens entry 11 of the Work tab; work must find SupplierActivity started.
        SupplierActivity suppliers = ExpensesClaimsTest.work(main, 11, SupplierActivity.class);
        ListView list = (ListView) suppliers.findViewById(R.id.lv_supplier);
        for (String supplier : new String[]{"Acme Paper", "Bolt Taxis"}) {
            // The count is taken before each add, so the wait target is relative: 0 then 1 for the
            // first supplier, 1 then 2 for the second.
            int before = list.getAdapter().getCount();
            suppliers.findViewById(R.id.ll_add).performClick();
            Intent input = TestBackend.nextStarted();
            assertEquals(EditActivity.class.getName(), input.getComponent().getClassName());
            // EditActivity is never built; its answer is delivered directly, with the supplier
            // name stored under the CONTENT key's name.
            shadowOf(suppliers).receiveResult(input, Activity.RESULT_OK,
                    new Intent().putExtra(EditActivity.EditExtraKey.CONTENT.name(), supplier));
            TestBackend.idleUntil(() -> list.getAdapter().getCount() == before + 1);
        }
        assertEquals(2, server.call("GET", "suppliers", null, token).getAsJsonArray("data").size());
    }
}
