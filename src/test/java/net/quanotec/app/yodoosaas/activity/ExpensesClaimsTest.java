/*
 * Runs the expense, claim, cash advance, repayment, daily application and bill detail screens from
 * start to finish under Robolectric, with a fresh TestBackend for each test. Each test seeds data
 * by calling the backend directly with the member's token. It then logs the app in and moves
 * through the screens by clicking views. Every screen a click launches is built from
 * TestBackend.nextStarted(), and hand() passes a finishing child screen's result back to its
 * parent. Lists fill asynchronously, so each read waits in TestBackend.idleUntil. Checks either
 * read the screens or fetch the stored bill back from the backend.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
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

import net.quanotec.app.base.swipemenulistview.SwipeMenuLayout;
import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.controller.ApprovalController;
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

    /**
     * The status value every newly submitted bill must carry. It is checked on the list entity and
     * in the backend's JSON.
     */
    private static final int APPROVALING = ApprovalController.ApprovalStatus.APPROVALING.getValue();

    /**
     * A travel application body that the tests post and then approve through the approvals
     * endpoint, so the app treats it as an approved trip.
     */
    static final String TRIP = "{\"billApprovalStatus\":1,\"travelBooks\":[{\"tbType\":1}]}";

    /**
     * A new backend is made for each test. The token belongs to the member registered in
     * startBackend and is used only for direct backend calls; the app logs in on its own through
     * TestBackend.logIn.
     */
    private TestBackend server;
    private String token;

    /**
     * The phone number and password registered here are the ones every logIn call in this class
     * uses.
     */
    @Before
    public void startBackend() throws Exception {
        server = new TestBackend();
        token = server.member("13800000061", "secret6", "Eve", "C001");
    }

    @After
    public void stopBackend() {
        // Each test owns its backend, so stopping it here keeps one test's bills and cards out of
        // the next test.
        server.stop();
    }

    /** J06: an expense recorded with a category and amount is listed as unclaimed. */
    @Test
    public void expenseIsRecordedAndListed() throws Exception {
        // start() checks that the intent logIn returns targets MainActivity before it builds the
        // screen.
        MainActivity main = start(TestBackend.logIn("13800000061", "secret6"), MainActivity.class);
        // The type is null because work entry 0 opens an ExpensesDialog, not a new screen, so
        // there is no started activity to build.
        work(main, 0, null);
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ExpensesDialog);
        GridView cates = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_expenses_cate);
        // The first category cell opens CreateCostActivity; the tempType asserted at the end shows
        // that this cell is the taxi category.
        cates.performItemClick(null, 0, 0);
        CreateCostActivity cost = start(TestBackend.nextStarted(), CreateCostActivity.class);
        // Saving with no amount is rejected with the minimum-amount toast and the screen stays
        // open, which is why the save is clicked a second time below.
        cost.findViewById(R.id.btn_save).performClick();
        assertEquals(cost.getString(R.string.toast_amount_min_0), ShadowToast.getTextOfLatestToast());
        ((EditText) ((ViewGroup) cost.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(0)).setText("25.5");
        cost.findViewById(R.id.btn_save).performClick();
        // A valid save opens a pick list, and the screen only finishes after row 0 is chosen.
        pick(0);
        TestBackend.idleUntil(cost::isFinishing);

        // Work entry 4 opens the expenses screen, whose first fragment's root view is the
        // unclaimed list.
        ExpensesActivity expenses = work(main, 4, ExpensesActivity.class);
        ListView unclaimed = (ListView) expenses.getSupportFragmentManager().getFragments().get(0).getView();
        // A count of exactly 1 shows that only the expense just saved is listed.
        TestBackend.idleUntil(() -> unclaimed.getAdapter().getCount() == 1);
        ExpensesList recorded = (ExpensesList) unclaimed.getAdapter().getItem(0);
        assertEquals(25.5, recorded.getAmount(), 0.001);
        assertEquals(CostCateController.CostType.TAXI.getValue(), recorded.getTempType());
    }

    /** J23: with ten cards kept, the list offers no Add bank card. */
    @Test
    public void tenCardsLeaveNoAddButton() throws Exception {
        // The returned intent is ignored; the login only needs to set up the session for the card
        // list built directly below.
        TestBackend.logIn("13800000061", "secret6");
        // The loop values 10 to 19 are appended to the number prefix, giving ten distinct card
        // numbers ending in 10 through 19.
        for (int i = 10; i < 20; i++) {
            server.call("POST", "users/me/bank-cards", "{\"bankName\":\"ICBC\",\"bankNo\":\"62220200000056" + i + "\"}", token);
        }
        // The card list is built directly, not reached through a click, because only its rows and
        // its add button matter here.
        BankCardListActivity cards = Robolectric.buildActivity(BankCardListActivity.class).setup().get();
        ListView list = (ListView) cards.findViewById(R.id.lv_unamortized);
        // rows() counts only data rows and leaves out any header view, so exactly ten rows means
        // all seeded cards are listed.
        TestBackend.idleUntil(() -> rows(list) == 10);
        assertFalse(cards.findViewById(R.id.btn_add_bank_card).isShown());
    }

    /** J07, J23: a daily claim of two expenses, paid to a new card, submitted, listed, its detail totalled. */
    @Test
    public void dailyClaimIsSubmittedAndListed() throws Exception {
        // The two seeded expenses add up to 30.5 + 12 = 42.5, the settlement total asserted on the
        // detail screen.
        expense(30.5);
        expense(12);
        MainActivity main = start(TestBackend.logIn("13800000061", "secret6"), MainActivity.class);
        // Item 1 of the claims list's create menu opens the daily claim form.
        DailyExpensesClaimBillCreateActivity claim = create(main, 1, DailyExpensesClaimBillCreateActivity.class);
        chooseExpenses(claim, 0x21);
        // Both chosen expenses are laid out as rows on the form.
        shows((ListView) claim.findViewById(R.id.lv_expense), 2);

        fillClaimForm(claim);
        // The member has no card yet, so the card list offers its add button.
        claim.findViewById(R.id.ll_card_no).performClick();
        BankCardListActivity cards = start(TestBackend.nextStarted(), BankCardListActivity.class);
        cards.findViewById(R.id.btn_add_bank_card).performClick();
        BankCardAddActivity add = start(TestBackend.nextStarted(), BankCardAddActivity.class);
        ((EditText) add.findViewById(R.id.et_bank_cardno)).setText("6222020000001234");
        ((EditText) add.findViewById(R.id.et_bank_open)).setText("ICBC");
        add.findViewById(R.id.btn_add_bank_card).performClick();
        // The new card goes back to the card list first, and the card list then passes it to the
        // claim form, one result per screen.
        TestBackend.idleUntil(add::isFinishing);
        hand(add, cards, 29);
        hand(cards, claim, 29);
        assertEquals("6222020000001234", text(claim, R.id.tv_card_no));

        // submit() confirms by choosing row 1 of the pick list that follows the save.
        submit(claim);

        // Work entry 1 reopens the claims list; its first fragment's view is the list of submitted
        // bills.
        BillSubmitActivity again = work(main, 1, BillSubmitActivity.class);
        ListView submitted = (ListView) again.getSupportFragmentManager().getFragments().get(0).getView();
        TestBackend.idleUntil(() -> submitted.getAdapter().getCount() == 1);
        BusinessBillList bill = (BusinessBillList) submitted.getAdapter().getItem(0);
        assertEquals(APPROVALING, bill.getBillApprovalStatus());
        submitted.performItemClick(null, 0, 0);
        DailyExpensesClaimDetailActivity detail = start(TestBackend.nextStarted(), DailyExpensesClaimDetailActivity.class);
        ViewGroup settlement = (ViewGroup) detail.findViewById(R.id.ll_claim_settlement_amount);
        // A single settlement row is expected because both expenses are in CNY.
        TestBackend.idleUntil(() -> settlement.getChildCount() == 1);
        // The expected text is the currency code, a space and the 42.5 total in the app's own
        // amount format.
        assertEquals("CNY " + DateFormats.amountFormat.format(42.5),
                ((TextView) settlement.getChildAt(0).findViewById(R.id.tv_curreny_amount)).getText().toString());
        assertEquals("Client visit", text(detail, R.id.tv_subject_remark));
        // The detail screen must show whatever approval method the form displayed after pick(0),
        // whatever its text is.
        assertEquals(text(claim, R.id.tv_approval_method), text(detail, R.id.tv_approval_method)); // the method the form offered
    }

    /** J08: a travel claim linked to an approved travel application, with an expense, is submitted. */
    @Test
    public void travelClaimIsSubmitted() throws Exception {
        // The backend answers a create with the new bill's id in data.
        String trip = server.call("POST", "bills/travel-applications", TRIP, token)
                .get("data").getAsString();
        // Approving the trip here is what makes it listed by ChooseTravelApplicationBillActivity
        // below.
        server.call("POST", "bills/" + trip + "/approvals", "{\"action\":1}", token);
        expense(88);
        MainActivity main = start(TestBackend.logIn("13800000061", "secret6"), MainActivity.class);
        TravelExpensesClaimBillCreateActivity claim = create(main, 0, TravelExpensesClaimBillCreateActivity.class);
        claim.findViewById(R.id.ll_add_associated_travel).performClick();
        ChooseTravelApplicationBillActivity trips = start(TestBackend.nextStarted(), ChooseTravelApplicationBillActivity.class);
        ListView list = (ListView) trips.findViewById(R.id.lv_travel);
        TestBackend.idleUntil(() -> rows(list) == 1);
        row0(list);
        trips.findViewById(R.id.btn_confirm).performClick();
        hand(trips, claim, 34);
        // The only seeded expense is 88, so the stored claim amount below must equal it.
        chooseExpenses(claim, 33);
        fillClaimForm(claim);
        // pickCard both seeds the card and selects it through the card list.
        pickCard(claim);
        submit(claim);
        // The bill is read back from the backend, not from the screen, so the stored amount, the
        // trip link and the status are all checked.
        JsonObject bill = first("travel-claims");
        assertEquals(88, bill.get("amount").getAsDouble(), 0.001);
        assertEquals(trip, bill.get("businessTripBillId").getAsString());
        assertEquals(APPROVALING, bill.get("billApprovalStatus").getAsInt());
    }

    /** J09 and J23: a cash advance with one advance line, paid to a card picked from the list, is submitted. */
    @Test
    public void cashAdvanceIsSubmitted() throws Exception {
        // Passing null makes create() log in and start MainActivity itself.
        CashAdvanceBillCreateActivity advance = create(null, 2, CashAdvanceBillCreateActivity.class);
        advance.findViewById(R.id.btn_add_advance_info).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView currencies = (GridView) picker.findViewById(R.id.gv_currency);
        // The dialog loads its currencies asynchronously, and exactly one is expected before the
        // amount is typed.
        TestBackend.idleUntil(() -> currencies.getAdapter().getCount() == 1);
        ((EditText) picker.findViewById(R.id.et_amount)).setText("500");
        // The dialog's second button confirms the advance line of 500.
        picker.findViewById(R.id.btn_dialog_second).performClick();
        fillClaimForm(advance);
        pickCard(advance);
        submit(advance);
        JsonObject bill = first("cash-advances");
        assertEquals(500, bill.get("amount").getAsDouble(), 0.001);
        // The stored bank number is the one pickCard seeded, which shows the picked card reached
        // the bill.
        assertEquals("6222020000005678", bill.get("bankNo").getAsString());
        assertEquals(APPROVALING, bill.get("billApprovalStatus").getAsInt());
    }

    /** J10: a repayment of a submitted cash advance, chosen from the list of advances, is submitted. */
    @Test
    public void repaymentOfAdvanceIsSubmitted() throws Exception {
        // A 300 CNY advance is seeded so that the repayment can link to it and take its amount.
        String advanceUuid = server.call("POST", "bills/cash-advances", "{\"billApprovalStatus\":1,\"remark\":\"Trip\","
                + "\"cashAdvances\":[{\"amount\":300,\"currency\":\"CNY\"}]}", token).get("data").getAsString();
        AdvanceRepaymentBillCreateActivity repay = create(null, 3, AdvanceRepaymentBillCreateActivity.class);
        // An empty form is rejected first for its missing payment method; in the next test the
        // payment method is set, and the missing advance is reported instead.
        repay.findViewById(R.id.btn_save).performClick();
        assertEquals(repay.getString(R.string.toast_please_choose_payment_method), ShadowToast.getTextOfLatestToast());
        repay.findViewById(R.id.btn_add_advance_bill).performClick();
        ChooseCashAdvanceBillActivity choose = start(TestBackend.nextStarted(), ChooseCashAdvanceBillActivity.class);
        ListView advances = (ListView) choose.findViewById(R.id.lv_travel);
        TestBackend.idleUntil(() -> rows(advances) == 1);
        row0(advances);
        choose.findViewById(R.id.btn_confirm).performClick();
        hand(choose, repay, 35);
        repay.findViewById(R.id.ll_payment_method).performClick();
        // Row 1 of the payment-method pick list is chosen here, not row 0.
        pick(1);
        edit(repay, R.id.ll_remark, "Unused advance", 27);
        submit(repay);
        JsonObject bill = first("advance-repayments");
        assertEquals(advanceUuid, bill.get("cashAdvanceBillId").getAsString());
        // The repayment amount of 300 is the linked advance's amount; no amount is typed into the
        // form.
        assertEquals(300, bill.get("amount").getAsDouble(), 0.001);
        assertEquals(APPROVALING, bill.get("billApprovalStatus").getAsInt());
    }

    /** J10: the advance linked to a repayment is deleted from its row's swipe menu; the form then asks for one again. */
    @Test
    public void linkedAdvanceIsDeletedFromRepayment() throws Exception {
        // The advance id is not needed here, because the link is deleted before any save.
        server.call("POST", "bills/cash-advances", "{\"billApprovalStatus\":1,\"remark\":\"Trip\","
                + "\"cashAdvances\":[{\"amount\":300,\"currency\":\"CNY\"}]}", token);
        AdvanceRepaymentBillCreateActivity repay = create(null, 3, AdvanceRepaymentBillCreateActivity.class);
        repay.findViewById(R.id.btn_add_advance_bill).performClick();
        ChooseCashAdvanceBillActivity choose = start(TestBackend.nextStarted(), ChooseCashAdvanceBillActivity.class);
        ListView advances = (ListView) choose.findViewById(R.id.lv_travel);
        TestBackend.idleUntil(() -> rows(advances) == 1);
        row0(advances);
        choose.findViewById(R.id.btn_confirm).performClick();
        hand(choose, repay, 35);
        ListView linked = (ListView) repay.findViewById(R.id.lv_advance_bill);
        shows(linked, 1);
        // swiped left, the row shows its Delete button
        View row = linked.getChildAt(0);
        // The swipe starts one pixel inside the right edge, at the row's vertical middle. With a
        // width of 480 it starts at x 479.
        float x = linked.getWidth() - 1, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Each step's second value is how far left of the start the finger is: 0, then 20, then
        // 200. With width 480 the finger goes 479, 459, 279 and lifts at 279.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 20},
                {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
            // Every event carries the same down and event time t, so the gesture is judged only by
            // distance, not speed.
            linked.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], x - step[1], y, 0));
        }
        // Each row of this list is a SwipeMenuLayout, and its menu view holds the buttons the
        // swipe reveals.
        ViewGroup menu = ((SwipeMenuLayout) row).getMenuView();
        assertEquals(1, menu.getChildCount());
        assertEquals(repay.getString(R.string.btn_delete), ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();
        // Deleting the only linked advance hides the whole list.
        assertEquals(View.GONE, linked.getVisibility());
        repay.findViewById(R.id.ll_payment_method).performClick();
        pick(1);
        edit(repay, R.id.ll_remark, "Unused advance", 27);
        repay.findViewById(R.id.btn_save).performClick();
        // With the payment method and remark filled in, the save is rejected only for the missing
        // advance, which shows the deletion took effect.
        assertEquals(repay.getString(R.string.toast_please_add_advance_bill), ShadowToast.getTextOfLatestToast());
    }

    /** J13: a travel application under approval is withdrawn from its detail; an approved one is deleted from its detail. */
    @Test
    public void billIsWithdrawnAndDeleted() throws Exception {
        // This application is posted without being approved and carries one 1500 CNY advance line,
        // which the detail screen lists.
        String waiting = server.call("POST", "bills/travel-applications", "{\"billApprovalStatus\":1,\"travelBooks\":[{\"tbType\":1}],"
                + "\"cashAdvances\":[{\"amount\":1500,\"currency\":\"CNY\"}]}", token).get("data").getAsString();
        MainActivity main = start(TestBackend.logIn("13800000061", "secret6"), MainActivity.class);
        // The unapproved application is listed under tab 1 of the trip list.
        TravelApplicationDetailActivity detail = tripDetail(main, 1);
        ListView advances = (ListView) detail.findViewById(R.id.lv_advance_amount);
        TestBackend.idleUntil(() -> rows(advances) == 1);
        // The row text shows the advance with two decimals, so 1500 reads as 1500.00.
        assertEquals("Cash advance amount: 1500.00", ((TextView) advances.getAdapter().getView(0, null, advances)
                .findViewById(R.id.tv_item_advance_amount)).getText().toString()); // the advance's figure
        // The next button on this detail screen withdraws the bill, and the screen then finishes.
        detail.findViewById(R.id.btn_goto_next).performClick();
        TestBackend.idleUntil(detail::isFinishing);
        assertEquals(0, server.call("GET", "bills/travel-applications/" + waiting, null, token).getAsJsonObject("data")
                .get("billApprovalStatus").getAsInt());

        // A second trip is posted and then approved, so it is listed under tab 2 and its detail
        // screen offers deletion.
        String approved = server.call("POST", "bills/travel-applications", TRIP, token)
                .get("data").getAsString();
        server.call("POST", "bills/" + approved + "/approvals", "{\"action\":1}", token);
        detail = tripDetail(main, 2);
        // This is an effectively final copy, because detail is reassigned and the lambdas below
        // need a fixed reference.
        TravelApplicationDetailActivity shown = detail;
        // The delete button only becomes visible after the detail has loaded, so the test waits
        // for it before clicking.
        TestBackend.idleUntil(() -> shown.findViewById(R.id.btn_delete_bill).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.btn_delete_bill).performClick();
        TestBackend.idleUntil(shown::isFinishing);
        assertEquals(0, server.call("GET", "bills/travel-applications", null, token).getAsJsonArray("data").size());
    }

    /**
     * Returns element 0 of the backend's list for the bill kind; the call fails if the list is
     * empty.
     */
    private JsonObject first(String kind) throws Exception {
        return server.call("GET", "bills/" + kind, null, token).getAsJsonArray("data").get(0).getAsJsonObject();
    }

    /**
     * Opens work entry 5, switches to the given tab, and opens the only bill listed there.
     */
    private TravelApplicationDetailActivity tripDetail(MainActivity main, int tab) throws Exception {
        BusinessTripListActivity trips = work(main, 5, BusinessTripListActivity.class);
        ((TabLayout) trips.findViewById(R.id.tablayout)).getTabAt(tab).select();
        // Draining the main looper lets the tab change switch fragments before shownList looks for
        // the visible one.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = shownList(trips);
        TestBackend.idleUntil(() -> rows(list) == 1);
        list.performItemClick(null, 0, 0);
        return start(TestBackend.nextStarted(), TravelApplicationDetailActivity.class);
    }

    /** J12: a daily expense application, created from the claims list's create menu, is submitted. */
    @Test
    public void dailyApplicationIsSubmitted() throws Exception {
        // Item 4 of the create menu opens the daily expense application form.
        DailyExpensesApplicationBillCreateActivity app = create(null, 4, DailyExpensesApplicationBillCreateActivity.class);
        app.findViewById(R.id.ll_approval_method).performClick();
        pick(0);
        app.findViewById(R.id.ll_accounting_department).performClick();
        assertEquals(pick(0), text(app, R.id.tv_accounting_department));
        edit(app, R.id.ll_remark, "Team dinner", 27);
        edit(app, R.id.ll_expense_participants, "Eve, Bob", 32);
        app.findViewById(R.id.ll_planned_date).performClick();
        // Confirming the date dialog as it opens keeps whatever date it shows by default.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_second).performClick();
        // Two budget lines of 800 and 200 give the 1000 asserted on the stored bill.
        for (String amount : new String[]{"800", "200"}) {
            app.findViewById(R.id.btn_application_budget).performClick();
            Dialog budget = ShadowDialog.getLatestDialog();
            ((EditText) budget.findViewById(R.id.et_budget_project)).setText("Meals");
            ((EditText) budget.findViewById(R.id.et_budget_amount)).setText(amount);
            ((EditText) budget.findViewById(R.id.et_budget_currency)).setText("CNY");
            budget.findViewById(R.id.btn_dialog_second).performClick();
        }
        // the budget lines show with the cash-advance toggle off
        shows((ListView) app.findViewById(R.id.lv_advance_info), 2);
        submit(app);
        // The application is read back through the backend's works search, not through a bills
        // listing.
        JsonObject bill = server.call("GET", "search/works?contentType=7", null, token).getAsJsonObject("data")
                .getAsJsonArray("billinfo").get(0).getAsJsonObject();
        assertEquals(1000, bill.get("amount").getAsDouble(), 0.001);
        assertEquals("Eve, Bob", bill.get("joinPersonnel").getAsString());
        assertEquals(APPROVALING, bill.get("billApprovalStatus").getAsInt());
    }

    /**
     * Adds every listed expense to a claim: the title bar's right button, then confirm, then the
     * result is passed back to the claim.
     */
    private static void chooseExpenses(Activity claim, int requestCode) throws Exception {
        claim.findViewById(R.id.btn_add_expense).performClick();
        ChooseExpenseActivity choose = start(TestBackend.nextStarted(), ChooseExpenseActivity.class);
        ListView expenses = (ListView) choose.findViewById(R.id.lv_cash_advance);
        // The wait needs at least one row, because the right button acts on whatever rows have
        // loaded.
        TestBackend.idleUntil(() -> rows(expenses) > 0);
        choose.getRightButton().performClick();
        choose.findViewById(R.id.btn_confirm).performClick();
        hand(choose, claim, requestCode);
    }

    /**
     * Seeds one card marked as the default account, then selects it on the card list and passes it
     * back to the form.
     */
    private void pickCard(Activity form) throws Exception {
        server.call("POST", "users/me/bank-cards", "{\"bankName\":\"ICBC\",\"bankNo\":\"6222020000005678\",\"ifDefaultAccountNo\":1}", token);
        form.findViewById(R.id.ll_card_no).performClick();
        BankCardListActivity cards = start(TestBackend.nextStarted(), BankCardListActivity.class);
        ListView list = (ListView) cards.findViewById(R.id.lv_unamortized);
        TestBackend.idleUntil(() -> rows(list) == 1);
        // The click position is offset by the header count, so the first data row is chosen, not a
        // header.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        hand(cards, form, 29);
    }

    /**
     * Fills a form row through EditActivity: the row opens the editor, the text is typed, the
     * title bar's right button saves, and the result goes back to the form.
     */
    private static void edit(Activity form, int row, String value, int requestCode) throws Exception {
        form.findViewById(row).performClick();
        EditActivity edit = start(TestBackend.nextStarted(), EditActivity.class);
        ((EditText) edit.findViewById(R.id.et_content)).setText(value);
        edit.getRightButton().performClick();
        hand(edit, form, requestCode);
    }

    /** Work tab > claims list > its create menu's item. */
    private <T extends Activity> T create(MainActivity main, int item, Class<T> type) throws Exception {
        BillSubmitActivity list = work(main != null ? main : start(TestBackend.logIn("13800000061", "secret6"), MainActivity.class),
                1, BillSubmitActivity.class);
        list.findViewById(R.id.rl_submit_bill).performClick();
        // The create button shows a PopupWindow whose content view's children are the menu items
        // in order, so item is a child index.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(item).performClick();
        return start(TestBackend.nextStarted(), type);
    }

    /** Each pick list reads the names the form then shows. */
    private void fillClaimForm(BaseClaimBillCreateActivity<?> claim) throws Exception {
        claim.findViewById(R.id.ll_approval_method).performClick();
        assertEquals(pick(0), text(claim, R.id.tv_approval_method));
        claim.findViewById(R.id.ll_accounting_department).performClick();
        assertEquals(pick(0), text(claim, R.id.tv_accounting_department));
        claim.findViewById(R.id.ll_payment_method).performClick();
        assertEquals(pick(0), text(claim, R.id.tv_payment_method));
        edit(claim, R.id.ll_remark, "Client visit", 27);
        assertEquals("Client visit", text(claim, R.id.tv_remark));
    }

    private void expense(double amount) throws Exception {
        // The amount is joined into the JSON as a Java double, so 12 is sent as 12.0.
        server.call("POST", "expenses", "{\"amount\":" + amount + ",\"tempType\":1,\"currencyCode\":\"CNY\"}", token);
    }

    /**
     * Fails at once if the intent targets a different screen than expected, then builds the screen
     * through setup() so it is created, started and resumed.
     */
    static <T extends Activity> T start(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Clicks a work entry in MainActivity's WorkFragment list and builds the screen it starts, if
     * a type is given.
     */
    static <T extends Activity> T work(MainActivity main, int position, Class<T> type) throws Exception {
        // Draining the started-activity queue first makes nextStarted return the screen this click
        // starts, not one left over from earlier steps.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WorkFragment) {
                ListView entries = (ListView) f.getView();
                // The same value is passed as both position and id.
                entries.performItemClick(null, position, position);
            }
        }
        return type == null ? null : start(TestBackend.nextStarted(), type);
    }

    /** Picks a row of the shown pick list; returns its text. */
    static String pick(int row) throws Exception {
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectListMenu
                && ShadowDialog.getLatestDialog().isShowing());
        ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_content);
        // The row view is built through the adapter and clicked directly, which does not depend on
        // the list having been laid out.
        rows.getAdapter().getView(row, null, rows).performClick();
        // The returned text is String.valueOf of the adapter item, which is what the form is
        // expected to display.
        return String.valueOf(rows.getAdapter().getItem(row));
    }

    /**
     * Delivers a finishing child screen's result code and result intent to its parent.
     */
    static void hand(Activity from, Activity to, int requestCode) {
        assertTrue(from.isFinishing());
        // receiveResult finds the parent's pending request by the child's own intent, so the child
        // must be one the parent started.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /**
     * Returns the list of the last fragment that is not hidden and whose root view is a ListView,
     * or null if there is none.
     */
    static ListView shownList(FragmentActivity a) {
        ListView shown = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() instanceof ListView) {
                shown = (ListView) f.getView();
            }
        }
        return shown;
    }

    static void row0(ListView list) {
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list).performClick();
    }

    /**
     * Saves, confirms with row 1 of the pick list that follows, and waits until the form finishes.
     */
    static void submit(Activity form) throws Exception {
        form.findViewById(R.id.btn_save).performClick();
        pick(1);
        TestBackend.idleUntil(form::isFinishing);
    }

    /** The list, laid out in its screen, is shown with all its rows. */
    static void shows(ListView list, int rows) {
        // Draining the main looper lets the pending layout pass run before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isShown());
        assertEquals(rows, list.getChildCount());
    }

    /**
     * Returns 0 while no adapter is set, and counts the wrapped adapter when the list has headers,
     * so header views are never counted.
     */
    static int rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a == null ? 0 : a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
