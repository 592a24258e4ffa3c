package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.fragment.WorkFragment;
import net.quanotec.app.yodoosaas.view.SelectListMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J06-J13, J23: expenses, claims, advances, repayments and bill details through their screens and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExpensesClaimsTest {

    private TestBackend server;
    private String token;

    @Before
    public void startBackend() throws Exception {
        server = new TestBackend();
        token = server.member("13800000061", "secret6", "Eve", "C001");
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** J07 and J23: a daily claim from two expenses with a new bank card, saved and submitted, listed with its total. */
    @Test
    public void dailyClaimIsSubmittedAndListed() throws Exception {
        expense(30.5, "taxi");
        expense(12, "lunch");
        MainActivity main = start(TestBackend.logIn("13800000061", "secret6"), MainActivity.class);
        BillSubmitActivity list = work(main, 1, BillSubmitActivity.class);
        list.findViewById(R.id.rl_submit_bill).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.view.ViewGroup) popup.getContentView()).getChildAt(1).performClick();
        DailyExpensesClaimBillCreateActivity claim = start(TestBackend.nextStarted(), DailyExpensesClaimBillCreateActivity.class);

        claim.findViewById(R.id.btn_add_expense).performClick();
        ChooseExpenseActivity choose = start(TestBackend.nextStarted(), ChooseExpenseActivity.class);
        ListView expenses = (ListView) choose.findViewById(R.id.lv_cash_advance);
        TestBackend.idleUntil(() -> expenses.getAdapter().getCount() >= 2);
        choose.getRightButton().performClick();
        choose.findViewById(R.id.btn_confirm).performClick();
        hand(choose, claim, 0x21);

        fillClaimForm(claim);
        claim.findViewById(R.id.ll_card_no).performClick();
        BankCardListActivity cards = start(TestBackend.nextStarted(), BankCardListActivity.class);
        cards.findViewById(R.id.btn_add_bank_card).performClick();
        BankCardAddActivity add = start(TestBackend.nextStarted(), BankCardAddActivity.class);
        ((EditText) add.findViewById(R.id.et_bank_cardno)).setText("6222020000001234");
        ((EditText) add.findViewById(R.id.et_bank_open)).setText("ICBC");
        add.findViewById(R.id.btn_add_bank_card).performClick();
        TestBackend.idleUntil(add::isFinishing);
        hand(add, cards, 29);
        hand(cards, claim, 29);
        assertEquals("6222020000001234", text(claim, R.id.tv_card_no));

        claim.findViewById(R.id.btn_save).performClick();
        pick(1);
        TestBackend.idleUntil(claim::isFinishing);

        BillSubmitActivity again = work(start(TestBackend.logIn("13800000061", "secret6"), MainActivity.class), 1, BillSubmitActivity.class);
        ListView submitted = (ListView) again.getSupportFragmentManager().getFragments().get(0).getView();
        TestBackend.idleUntil(() -> submitted.getAdapter().getCount() == 1);
        JsonObject bill = server.call("GET", "bills/daily-claims", null, token).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(42.5, bill.get("amount").getAsDouble(), 0.001);
        assertEquals(1, bill.get("billApprovalStatus").getAsInt());
    }

    /** The claim form's rows chosen as a user does: approval method, department, payment method, remark. */
    private void fillClaimForm(BaseClaimBillCreateActivity<?> claim) throws Exception {
        claim.findViewById(R.id.ll_approval_method).performClick();
        pick(0);
        claim.findViewById(R.id.ll_accounting_department).performClick();
        pick(0);
        claim.findViewById(R.id.ll_payment_method).performClick();
        pick(0);
        claim.findViewById(R.id.ll_remark).performClick();
        EditActivity edit = start(TestBackend.nextStarted(), EditActivity.class);
        ((EditText) edit.findViewById(R.id.et_content)).setText("Client visit");
        edit.getRightButton().performClick();
        hand(edit, claim, 27);
        assertEquals("Client visit", text(claim, R.id.tv_remark));
    }

    private void expense(double amount, String remark) throws Exception {
        server.call("POST", "expenses", "{\"amount\":" + amount + ",\"tempType\":1,\"remark\":\"" + remark
                + "\",\"currencyCode\":\"CNY\",\"startDate\":" + System.currentTimeMillis() + "}", token);
    }

    static <T extends Activity> T start(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks an entry of the main screen's Work tab and starts the screen it opens. */
    static <T extends Activity> T work(MainActivity main, int position, Class<T> type) throws Exception {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WorkFragment) {
                ListView entries = (ListView) f.getView();
                entries.performItemClick(null, position, position);
            }
        }
        return start(TestBackend.nextStarted(), type);
    }

    /** Picks a row of the pick list on screen, once it shows. */
    static void pick(int row) throws Exception {
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectListMenu
                && ShadowDialog.getLatestDialog().isShowing());
        ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_content);
        rows.getAdapter().getView(row, null, rows).performClick();
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    static void hand(Activity from, Activity to, int requestCode) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
