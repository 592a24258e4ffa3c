/*
 * Checks the rules behind claim bills against a local TestBackend. Each test seeds one member and
 * posts fixture bills straight to the backend with that member's token. It then signs in through
 * TestBackend.logIn and drives the real screens under Robolectric, reusing the ExpensesClaimsTest
 * helpers to open and read them. Backend calls return JSON whose data field holds the new bill's
 * id, which later requests and intent extras refer to. Screens load asynchronously, so each check
 * first waits with TestBackend.idleUntil on the view it reads.
 */
package net.quanotec.app.yodoosaas.activity;

import static net.quanotec.app.yodoosaas.activity.ExpensesClaimsTest.rows;
import static net.quanotec.app.yodoosaas.activity.ExpensesClaimsTest.shownList;
import static net.quanotec.app.yodoosaas.activity.ExpensesClaimsTest.start;
import static net.quanotec.app.yodoosaas.activity.ExpensesClaimsTest.work;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the claim jobs rest on: required fields, amounts, claimed expenses, totals after advances, deletability. */
@RunWith(RobolectricTestRunner.class)
public class ClaimRulesTest {

    private TestBackend server;
    private String token;

    @Before
    public void startBackend() throws Exception {
        server = new TestBackend();
        // The token is the seeded member's credential for direct backend calls; the screens sign
        // in separately with the same phone and password.
        token = server.member("13800000062", "secret6", "Ann", "C001");
    }

    @After
    public void stopBackend() {
        // Stopped after every test so the next one starts with a fresh backend built in @Before
        // and no bills left over.
        server.stop();
    }

    /** A claim missing a required row, or an advance line of no amount, is refused with the screen's own message. */
    @Test
    public void incompleteInputIsRefused() throws Exception {
        TestBackend.logIn("13800000062", "secret6");
        // One CREATE-mode intent serves both create screens below; neither gets any other extra.
        Intent create = new Intent().putExtra("editStatus", BaseBillCreateActivity.BillMode.CREATE);
        DailyExpensesClaimBillCreateActivity claim = Robolectric.buildActivity(DailyExpensesClaimBillCreateActivity.class, create).setup().get();
        // Saving an untouched claim must stop at the approval-method check, so that toast is the
        // one expected.
        claim.findViewById(R.id.btn_save).performClick();
        assertEquals(claim.getString(R.string.toast_please_choose_approval_method), ShadowToast.getTextOfLatestToast());

        CashAdvanceBillCreateActivity advance = Robolectric.buildActivity(CashAdvanceBillCreateActivity.class, create).setup().get();
        advance.findViewById(R.id.btn_add_advance_info).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView currencies = (GridView) picker.findViewById(R.id.gv_currency);
        // Waits until the currency grid holds exactly one entry from the backend before the amount
        // is typed into the dialog.
        TestBackend.idleUntil(() -> currencies.getAdapter().getCount() == 1);
        ((EditText) picker.findViewById(R.id.et_amount)).setText("0");
        // Confirming an amount of 0 must be refused with the minimum-amount toast.
        picker.findViewById(R.id.btn_dialog_second).performClick();
        assertEquals(advance.getString(R.string.toast_amount_min_0), ShadowToast.getTextOfLatestToast());
    }

    /** Claimed expenses leave the unclaimed list for the claimed one; the claim's detail pays what the advance did not cover. */
    @Test
    public void claimedExpensesMoveAndAdvanceIsOffset() throws Exception {
        String first = expense(30.5), second = expense(12);
        // The advance and the claim are posted directly; the claim lists both expense ids and the
        // advance's id, so all fixtures exist before any screen loads.
        String advance = server.call("POST", "bills/cash-advances", "{\"billApprovalStatus\":1,\"cashAdvances\":[{\"amount\":20}]}", token)
                .get("data").getAsString();
        String claim = server.call("POST", "bills/daily-claims", "{\"billApprovalStatus\":1,\"billBooks\":[{\"id\":" + first
                + "},{\"id\":" + second + "}],\"cashAdvanceBills\":[{\"id\":\"" + advance + "\"}]}", token).get("data").getAsString();
        MainActivity main = start(TestBackend.logIn("13800000062", "secret6"), MainActivity.class);
        ExpensesActivity expenses = work(main, 4, ExpensesActivity.class);
        ((TabLayout) expenses.findViewById(R.id.tablayout)).getTabAt(1).select();
        // Selecting the tab queues work on the main looper; idling runs it so the tab's list
        // starts loading before the wait.
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.idleUntil(() -> rows(shownList(expenses)) == 2);
        // The first fragment's view is read as a ListView and must be empty, since both expenses
        // now sit on the claimed side.
        assertEquals(0, rows((ListView) expenses.getSupportFragmentManager().getFragments().get(0).getView()));

        DailyExpensesClaimDetailActivity detail = start(new Intent(main, DailyExpensesClaimDetailActivity.class)
                .putExtra("type", 2).putExtra("uuid", claim), DailyExpensesClaimDetailActivity.class);
        ViewGroup settlement = (ViewGroup) detail.findViewById(R.id.ll_claim_settlement_amount);
        // One settlement row is expected once the detail has loaded; amounts are compared through
        // DateFormats.amountFormat so the expected text uses the screen's own formatting.
        TestBackend.idleUntil(() -> settlement.getChildCount() == 1);
        assertEquals(DateFormats.amountFormat.format(20), text(settlement, R.id.tv_advance_amount));
        // The payment is the expenses' total less the advance: 30.5 + 12 = 42.5, and 42.5 - 20 =
        // 22.5.
        assertEquals(DateFormats.amountFormat.format(22.5), text(settlement, R.id.tv_payment_amount));
    }

    /** An approved travel application offers delete only while no claim was made from it. */
    @Test
    public void usedApplicationCannotBeDeleted() throws Exception {
        String trip = server.call("POST", "bills/travel-applications", ExpensesClaimsTest.TRIP, token).get("data").getAsString();
        // The application is approved with action 1, then a travel claim is posted against it, so
        // it is both approved and used.
        server.call("POST", "bills/" + trip + "/approvals", "{\"action\":1}", token);
        server.call("POST", "bills/travel-claims", "{\"businessTripBillId\":\"" + trip + "\"}", token);
        TestBackend.logIn("13800000062", "secret6");
        TravelApplicationDetailActivity detail = Robolectric.buildActivity(TravelApplicationDetailActivity.class,
                new Intent().putExtra("uuid", trip)).setup().get();
        // The query-travel-order button turning visible is taken as the sign the detail has
        // loaded; reading the delete button earlier could see it before loading.
        TestBackend.idleUntil(() -> detail.findViewById(R.id.btn_query_travel_order).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.btn_delete_bill).getVisibility());
    }

    /**
     * Posts one CNY expense with tempType 1 and returns its id from the data field, which the
     * claim then lists under billBooks.
     */
    private String expense(double amount) throws Exception {
        return server.call("POST", "expenses", "{\"amount\":" + amount + ",\"tempType\":1,\"currencyCode\":\"CNY\"}", token)
                .get("data").getAsString();
    }

    /**
     * Reads a TextView under the given parent as plain text; the cast throws if the id names
     * another view type.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
