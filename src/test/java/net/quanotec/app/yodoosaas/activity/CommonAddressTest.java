/*
 * Drives the common-address screens reached from the main screen. Each test signs one member in
 * through MainActivity, opens the address list and builds the add or edit form by hand from
 * TestBackend.nextStarted. The save helper hands each form's result back to the list so it
 * reloads. The list's rows and the addresses stored in the backend are then compared.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.view.CommonAddressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J24: a member's common addresses from the Work tab, kept by the backend stand-in: two added, one edited, one deleted from the list. */
@RunWith(RobolectricTestRunner.class)
public class CommonAddressTest {

    private TestBackend server;
    private String token;
    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        server = new TestBackend();
        token = server.member("13800000095", "secret1", "Ann", "C001");
        main = Robolectric.buildActivity(MainActivity.class, TestBackend.logIn("13800000095", "secret1")).setup().get();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    @Test
    public void twoAddressesAddedOneEditedOneDeleted() throws Exception {
        // Opened through the shared helper from the main screen's work entry at index 10.
        CommonAddressActivity addresses = ExpensesClaimsTest.work(main, 10, CommonAddressActivity.class);
        ListView list = (ListView) addresses.findViewById(R.id.lv_common_address);
        for (String company : new String[]{"Head office", "Warehouse"}) {
            addresses.findViewById(R.id.ll_add).performClick();
            Intent form = TestBackend.nextStarted();
            AddCommonAddressActivity add = Robolectric.buildActivity(AddCommonAddressActivity.class, form).setup().get();
            // The dialog shown before the click is remembered, so the wait below only passes on a
            // newly shown picker and not on the one left from the previous loop pass.
            Dialog before = ShadowDialog.getLatestDialog();
            add.findViewById(R.id.ll_provincial_city).performClick();
            // The picker must be a CommonAddressDialog whose city NumberPicker already has
            // displayed values; confirming before the city column is filled would confirm nothing.
            TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof CommonAddressDialog
                    && ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.np_city)).getDisplayedValues() != null);
            Dialog picker = ShadowDialog.getLatestDialog();
            // Confirms the picker's default province and city without scrolling; the final
            // cityCode check relies on that default.
            picker.findViewById(R.id.btn_sure).performClick();
            ((EditText) add.findViewById(R.id.et_detail_address)).setText("1 Main Street");
            ((EditText) add.findViewById(R.id.et_company_name)).setText(company);
            // Each pass saves one address, so after the loop the list must hold both, the first
            // one added listed first.
            save(addresses, form, add, add.findViewById(R.id.btn_right));
        }
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Head office", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_company)).getText().toString());

        // Row 0 opens the form with its stored values; only the company name is changed.
        list.performItemClick(null, 0, 0);
        Intent edit = TestBackend.nextStarted();
        AddCommonAddressActivity editing = Robolectric.buildActivity(AddCommonAddressActivity.class, edit).setup().get();
        ((EditText) editing.findViewById(R.id.et_company_name)).setText("Head office 2");
        save(addresses, edit, editing, editing.findViewById(R.id.btn_right));
        // After the edit, row 1 is still the second address, which the form's company name
        // confirms before deleting.
        list.performItemClick(null, 1, 1);
        Intent delete = TestBackend.nextStarted();
        AddCommonAddressActivity deleting = Robolectric.buildActivity(AddCommonAddressActivity.class, delete).setup().get();
        assertEquals("Warehouse", ((EditText) deleting.findViewById(R.id.et_company_name)).getText().toString());
        // The delete button also finishes the form with a result, so save passes it back just as
        // for the right button.
        save(addresses, delete, deleting, deleting.findViewById(R.id.btn_delete));
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Head office 2", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_company)).getText().toString());

        // The backend is read directly to show that the edit and the delete reached storage, not
        // only the list.
        JsonArray kept = server.call("GET", "addresses", null, token).getAsJsonArray("data");
        assertEquals(1, kept.size());
        assertEquals("Head office 2", kept.get(0).getAsJsonObject().get("company").getAsString());
        // The stored city code must still be the one from the picker's default, since the edit
        // left the city alone.
        assertEquals("0101", kept.get(0).getAsJsonObject().get("cityCode").getAsString());
    }

    @Test
    public void pickedProvinceAndCityAreShownOnce() throws Exception {
        CommonAddressActivity addresses = ExpensesClaimsTest.work(main, 10, CommonAddressActivity.class);
        addresses.findViewById(R.id.ll_add).performClick();
        AddCommonAddressActivity add = Robolectric.buildActivity(AddCommonAddressActivity.class, TestBackend.nextStarted()).setup().get();
        add.findViewById(R.id.ll_provincial_city).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonAddressDialog
                && ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.np_city)).getDisplayedValues() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        // Province and city must each appear once, joined by one space.
        assertEquals("Beijing Beijing", ((TextView) add.findViewById(R.id.tv_provincial_city)).getText().toString());
    }

    /**
     * Clicks the button, waits for the form to finish, then delivers its result code and intent to
     * the list as the answer to the form intent, which is what lets the list reload.
     */
    private static void save(Activity list, Intent form, Activity screen, android.view.View button) throws Exception {
        button.performClick();
        TestBackend.idleUntil(screen::isFinishing);
        shadowOf(list).receiveResult(form, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
