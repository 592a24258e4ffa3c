package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.controller.ApprovalController;
import net.quanotec.app.yodoosaas.controller.BillCateController;
import net.quanotec.app.yodoosaas.controller.CostCateController;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.fragment.WorkFragment;
import net.quanotec.app.yodoosaas.view.ExpensesDialog;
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

    private static final int APPROVALING = ApprovalController.ApprovalStatus.APPROVALING.getValue();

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

    /** J06: an expense recorded from the Work tab with a category and an amount is listed among the unclaimed ones. */
    @Test
    public void expenseIsRecordedAndListed() throws Exception {
        MainActivity main = start(TestBackend.logIn("13800000061", "secret6"), MainActivity.class);
        work(main, 0, null);
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ExpensesDialog);
        GridView cates = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_expenses_cate);
        cates.performItemClick(null, 0, 0);
        CreateCostActivity cost = start(TestBackend.nextStarted(), CreateCostActivity.class);
        cost.findViewById(R.id.btn_save).performClick();
        assertEquals(cost.getString(R.string.toast_amount_min_0), ShadowToast.getTextOfLatestToast());
        ((EditText) ((ViewGroup) cost.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(0)).setText("25.5");
        cost.findViewById(R.id.btn_save).performClick();
        pick(0);
        TestBackend.idleUntil(cost::isFinishing);

        ExpensesActivity expenses = work(main, 4, ExpensesActivity.class);
        ListView unclaimed = (ListView) expenses.getSupportFragmentManager().getFragments().get(0).getView();
        TestBackend.idleUntil(() -> unclaimed.getAdapter().getCount() == 1);
        ExpensesList recorded = (ExpensesList) unclaimed.getAdapter().getItem(0);
        assertEquals(25.5, recorded.getAmount(), 0.001);
        assertEquals(CostCateController.CostType.TAXI.getValue(), recorded.getTempType());
    }

    /** J07 and J23: a daily claim from two expenses with a new bank card, saved and submitted, listed with its total. */
    @Test
    public void dailyClaimIsSubmittedAndListed() throws Exception {
        expense(30.5, "taxi");
        expense(12, "lunch");
        MainActivity main = start(TestBackend.logIn("13800000061", "secret6"), MainActivity.class);
        DailyExpensesClaimBillCreateActivity claim = create(main, 1, DailyExpensesClaimBillCreateActivity.class);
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

        BillSubmitActivity again = work(main, 1, BillSubmitActivity.class);
        ListView submitted = (ListView) again.getSupportFragmentManager().getFragments().get(0).getView();
        TestBackend.idleUntil(() -> submitted.getAdapter().getCount() == 1);
        BusinessBillList bill = (BusinessBillList) submitted.getAdapter().getItem(0);
        assertEquals(APPROVALING, bill.getBillApprovalStatus());
        BillCateController.getInstance(main).openBillDetail(main, bill.getType(), bill.getUuid(), 0, 0,
                bill.getBillApprovalStatus(), BaseBillDetailActivity.LookType.COMMON, null);
        DailyExpensesClaimDetailActivity detail = start(TestBackend.nextStarted(), DailyExpensesClaimDetailActivity.class);
        ViewGroup settlement = (ViewGroup) detail.findViewById(R.id.ll_claim_settlement_amount);
        TestBackend.idleUntil(() -> settlement.getChildCount() == 1);
        assertEquals("CNY " + DateFormats.amountFormat.format(42.5),
                ((TextView) settlement.getChildAt(0).findViewById(R.id.tv_curreny_amount)).getText().toString());
        assertEquals("Client visit", text(detail, R.id.tv_subject_remark));
    }

    /** J09 and J23: a cash advance with one advance line, paid to a card picked from the list, is submitted. */
    @Test
    public void cashAdvanceIsSubmitted() throws Exception {
        server.call("POST", "users/me/bank-cards", "{\"bankName\":\"ICBC\",\"bankNo\":\"6222020000005678\",\"ifDefaultAccountNo\":1}", token);
        CashAdvanceBillCreateActivity advance = create(null, 2, CashAdvanceBillCreateActivity.class);
        advance.findViewById(R.id.btn_add_advance_info).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView currencies = (GridView) picker.findViewById(R.id.gv_currency);
        TestBackend.idleUntil(() -> currencies.getAdapter().getCount() == 1);
        ((EditText) picker.findViewById(R.id.et_amount)).setText("500");
        picker.findViewById(R.id.btn_dialog_second).performClick();
        fillClaimForm(advance);
        advance.findViewById(R.id.ll_card_no).performClick();
        BankCardListActivity cards = start(TestBackend.nextStarted(), BankCardListActivity.class);
        ListView list = (ListView) cards.findViewById(R.id.lv_unamortized);
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        hand(cards, advance, 29);
        advance.findViewById(R.id.btn_save).performClick();
        pick(1);
        TestBackend.idleUntil(advance::isFinishing);
        JsonObject bill = server.call("GET", "bills/cash-advances", null, token).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(500, bill.get("amount").getAsDouble(), 0.001);
        assertEquals("6222020000005678", bill.get("bankNo").getAsString());
        assertEquals(APPROVALING, bill.get("billApprovalStatus").getAsInt());
    }

    /** J10: a repayment of a submitted cash advance, chosen from the list of advances, is submitted. */
    @Test
    public void repaymentOfAdvanceIsSubmitted() throws Exception {
        String advanceUuid = server.call("POST", "bills/cash-advances", "{\"billApprovalStatus\":1,\"remark\":\"Trip\","
                + "\"cashAdvances\":[{\"amount\":300,\"currency\":\"CNY\"}]}", token).get("data").getAsString();
        AdvanceRepaymentBillCreateActivity repay = create(null, 3, AdvanceRepaymentBillCreateActivity.class);
        repay.findViewById(R.id.btn_save).performClick();
        assertEquals(repay.getString(R.string.toast_please_choose_payment_method), ShadowToast.getTextOfLatestToast());
        repay.findViewById(R.id.btn_add_advance_bill).performClick();
        ChooseCashAdvanceBillActivity choose = start(TestBackend.nextStarted(), ChooseCashAdvanceBillActivity.class);
        ListView advances = (ListView) choose.findViewById(R.id.lv_travel);
        TestBackend.idleUntil(() -> advances.getAdapter() != null && advances.getAdapter().getCount() > advances.getHeaderViewsCount());
        ListAdapter rows = ((HeaderViewListAdapter) advances.getAdapter()).getWrappedAdapter();
        rows.getView(0, null, advances).performClick();
        choose.findViewById(R.id.btn_confirm).performClick();
        hand(choose, repay, 35);
        repay.findViewById(R.id.ll_payment_method).performClick();
        pick(1);
        repay.findViewById(R.id.ll_remark).performClick();
        EditActivity edit = start(TestBackend.nextStarted(), EditActivity.class);
        ((EditText) edit.findViewById(R.id.et_content)).setText("Unused advance");
        edit.getRightButton().performClick();
        hand(edit, repay, 27);
        repay.findViewById(R.id.btn_save).performClick();
        pick(1);
        TestBackend.idleUntil(repay::isFinishing);
        JsonObject bill = server.call("GET", "bills/advance-repayments", null, token).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(advanceUuid, bill.get("cashAdvanceBillId").getAsString());
        assertEquals(APPROVALING, bill.get("billApprovalStatus").getAsInt());
    }

    /** J13: a travel application under approval is withdrawn from its detail; an approved one is deleted from its detail. */
    @Test
    public void billIsWithdrawnAndDeleted() throws Exception {
        String waiting = server.call("POST", "bills/travel-applications", "{\"billApprovalStatus\":1,\"remark\":\"Expo\"}", token)
                .get("data").getAsString();
        MainActivity main = start(TestBackend.logIn("13800000061", "secret6"), MainActivity.class);
        TravelApplicationDetailActivity detail = tripDetail(main, 1);
        detail.findViewById(R.id.btn_goto_next).performClick();
        TestBackend.idleUntil(() -> status(waiting) == 0);

        String approved = server.call("POST", "bills/travel-applications", "{\"billApprovalStatus\":1,\"remark\":\"Fair\"}", token)
                .get("data").getAsString();
        server.call("POST", "bills/" + approved + "/approvals", "{\"action\":1}", token);
        detail = tripDetail(main, 2);
        TravelApplicationDetailActivity shown = detail;
        TestBackend.idleUntil(() -> shown.findViewById(R.id.btn_delete_bill).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.btn_delete_bill).performClick();
        TestBackend.idleUntil(shown::isFinishing);
        assertEquals(1, server.call("GET", "bills/travel-applications", null, token).getAsJsonArray("data").size());
    }

    private int status(String uuid) {
        try {
            return server.call("GET", "bills/travel-applications/" + uuid, null, token).getAsJsonObject("data")
                    .get("billApprovalStatus").getAsInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The first travel application of a tab of the travel list (Work tab), opened in its detail. */
    private TravelApplicationDetailActivity tripDetail(MainActivity main, int tab) throws Exception {
        BusinessTripListActivity trips = work(main, 5, BusinessTripListActivity.class);
        ((TabLayout) trips.findViewById(R.id.tablayout)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = trips.getSupportFragmentManager().getFragments().get(trips.getSupportFragmentManager().getFragments().size() - 1);
        ListView list = (ListView) page.getView();
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        return start(TestBackend.nextStarted(), TravelApplicationDetailActivity.class);
    }

    /** Opens the claims list from the Work tab and one item of its create menu. */
    private <T extends Activity> T create(MainActivity main, int item, Class<T> type) throws Exception {
        BillSubmitActivity list = work(main != null ? main : start(TestBackend.logIn("13800000061", "secret6"), MainActivity.class),
                1, BillSubmitActivity.class);
        list.findViewById(R.id.rl_submit_bill).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(item).performClick();
        return start(TestBackend.nextStarted(), type);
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
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WorkFragment) {
                ListView entries = (ListView) f.getView();
                entries.performItemClick(null, position, position);
            }
        }
        return type == null ? null : start(TestBackend.nextStarted(), type);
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
