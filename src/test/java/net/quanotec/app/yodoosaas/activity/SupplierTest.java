package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J25: a member adds a supplier, which the list then shows from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SupplierTest {

    private TestBackend server;

    @Before
    public void logIn() throws Exception {
        server = new TestBackend();
        server.member("13800000091", "secret1", "Ann", "C001");
        Robolectric.buildActivity(MainActivity.class, TestBackend.logIn("13800000091", "secret1")).setup();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    @Test
    public void supplierIsAddedAndListed() throws Exception {
        SupplierActivity suppliers = Robolectric.buildActivity(SupplierActivity.class).setup().get();
        suppliers.findViewById(R.id.ll_add).performClick();
        Intent input = TestBackend.nextStarted();
        assertEquals(EditActivity.class.getName(), input.getComponent().getClassName());
        shadowOf(suppliers).receiveResult(input, Activity.RESULT_OK,
                new Intent().putExtra(EditActivity.EditExtraKey.CONTENT.name(), "Acme Paper"));
        ListView list = (ListView) suppliers.findViewById(R.id.lv_supplier);
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 1);
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_supplier_name);
        assertEquals("Acme Paper", name.getText().toString());
    }
}
