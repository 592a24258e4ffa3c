/*
 * Tests the expense records, their monthly statistic, the category picker and a claim form's
 * editors. It reuses ExpensesClaimsTest's static helpers to start screens, open work items, read
 * lists and texts and hand results back. Each test gets its own TestBackend member with a token.
 * expense posts records through that token before the app logs in, so the screens load them from
 * the backend. All dates are taken from Calendar relative to now, so expected months and day
 * counts follow the day the tests run.
 */
package net.quanotec.app.yodoosaas.activity;

import static net.quanotec.app.yodoosaas.activity.ExpensesClaimsTest.hand;
import static net.quanotec.app.yodoosaas.activity.ExpensesClaimsTest.rows;
import static net.quanotec.app.yodoosaas.activity.ExpensesClaimsTest.shownList;
import static net.quanotec.app.yodoosaas.activity.ExpensesClaimsTest.start;
import static net.quanotec.app.yodoosaas.activity.ExpensesClaimsTest.text;
import static net.quanotec.app.yodoosaas.activity.ExpensesClaimsTest.work;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.support.design.widget.TabLayout;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.controller.CostCateController;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.view.ExpensesDialog;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J06 expense records: the filter by day and the monthly statistic; J36 the editors a claim form opens. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseRecordsTest {

    /**
     * Recreated for each test; token is the member's credential for the direct backend posts made
     * by expense.
     */
    private TestBackend server;
    private String token;

    @Before
    public void startBackend() throws Exception {
        server = new TestBackend();
        token = server.member("13800000063", "secret6", "Ivy", "C001");
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** The filter lists the expenses of today, then those of the day picked from its title. */
    @Test
    public void expensesAreFilteredByDay() throws Exception {
        // Three days back keeps the 40 expense off today's filter while leaving it a day that can
        // be picked.
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.DAY_OF_MONTH, -3);
        expense(15, System.currentTimeMillis());
        expense(40, earlier.getTimeInMillis());
        MainActivity main = start(TestBackend.logIn("13800000063", "secret6"), MainActivity.class);
        // work is asked for ExpensesActivity at item 4 of the main screen, and the filter opens
        // from its search button.
        ExpensesActivity expenses = work(main, 4, ExpensesActivity.class);
        expenses.findViewById(R.id.ib_unamortized_search).performClick();
        FilterCostRecordActivity filter = start(TestBackend.nextStarted(), FilterCostRecordActivity.class);
        ListView list = shownList(filter);
        // Today's filter must list only the 15 expense; the double amount is compared within
        // 0.001.
        TestBackend.idleUntil(() -> rows(list) == 1);
        assertEquals(15, ((ExpensesList) list.getAdapter().getItem(0)).getAmount(), 0.001);

        pickDay(filter, earlier);
        // Picking the earlier day replaces the rows with the single 40 expense.
        TestBackend.idleUntil(() -> rows(list) == 1 && ((ExpensesList) list.getAdapter().getItem(0)).getAmount() == 40);
    }

    /** An expense older than the newest hundred, tapped in the filter of its day, opens with its own amount. */
    @Test
    public void expenseBeyondTheNewestHundredOpensWithItsAmount() throws Exception {
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.DAY_OF_MONTH, -3);
        // The 40 expense is posted first and the hundred expenses of 1 after it, so it is older
        // than all of them. The 5 ms sleep keeps its timestamp strictly earlier.
        expense(40, earlier.getTimeInMillis());
        Thread.sleep(5);
        for (int i = 0; i < 100; i++) {
            expense(1, System.currentTimeMillis());
        }
        MainActivity main = start(TestBackend.logIn("13800000063", "secret6"), MainActivity.class);
        work(main, 4, ExpensesActivity.class).findViewById(R.id.ib_unamortized_search).performClick();
        FilterCostRecordActivity filter = start(TestBackend.nextStarted(), FilterCostRecordActivity.class);
        ListView list = shownList(filter);
        pickDay(filter, earlier);
        TestBackend.idleUntil(() -> rows(list) == 1 && ((ExpensesList) list.getAdapter().getItem(0)).getAmount() == 40);
        // The position counts past the header rows, while the row id passed is simply 0.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        CreateCostActivity cost = start(TestBackend.nextStarted(), CreateCostActivity.class);
        // The amount field is the first child of the first fragment's view. "40.0" is how a double
        // 40 prints.
        EditText amount = (EditText) ((ViewGroup) cost.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(0);
        TestBackend.idleUntil(() -> "40.0".equals(amount.getText().toString()));
    }

    private static void pickDay(FilterCostRecordActivity filter, Calendar day) {
        // The filter's title opens a date picker dialog, and its second button confirms the date.
        // Calendar months start at 0, as updateDate expects.
        filter.getTitleView().performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.dp_date)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.btn_dialog_second).performClick();
    }

    /** The statistic of the amortized tab is titled so; its month steps back and forth, or is picked. */
    @Test
    public void monthlyStatisticFollowsTabAndMonth() throws Exception {
        MainActivity main = start(TestBackend.logIn("13800000063", "secret6"), MainActivity.class);
        ExpensesActivity expenses = work(main, 4, ExpensesActivity.class);
        ((TabLayout) expenses.findViewById(R.id.tablayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        expenses.findViewById(R.id.ib_expenses_excel).performClick();
        ExpensesExcelActivity excel = start(TestBackend.nextStarted(), ExpensesExcelActivity.class);
        assertEquals(excel.getString(R.string.title_excel_, excel.getString(R.string.title_amortized)),
                excel.getTitleView().getText().toString());

        // The months are checked in steps: left goes to last month, two rights go to next month
        // (now +1), and −13 then gives this month a year ago. That last month is picked on the
        // dialog with day 1.
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        excel.findViewById(R.id.ib_left).performClick();
        assertMonth(excel, month);
        excel.findViewById(R.id.ib_right).performClick();
        excel.findViewById(R.id.ib_right).performClick();
        month.add(Calendar.MONTH, 2);
        assertMonth(excel, month);
        excel.findViewById(R.id.ll_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        month.add(Calendar.MONTH, -13);
        ((DatePicker) picker.findViewById(R.id.dp_date)).updateDate(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1);
        picker.findViewById(R.id.btn_dialog_second).performClick();
        assertMonth(excel, month);
        ((ListView) excel.findViewById(R.id.lv_unamortized)).performItemClick(null, 0, 0);
        start(TestBackend.nextStarted(), BlotterActivity.class);
    }

    /** The monthly statistic lists the shown month's unamortized expenses and their total, again when the month steps. */
    @Test
    public void monthlyStatisticSumsTheMonthsExpenses() throws Exception {
        // The current month holds 15, and last month holds 40 and 2.5. Totals print with two
        // decimals, so the screen shows "15.00", then "42.50" after stepping back.
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        expense(15, System.currentTimeMillis());
        expense(40, last.getTimeInMillis());
        expense(2.5, last.getTimeInMillis());
        MainActivity main = start(TestBackend.logIn("13800000063", "secret6"), MainActivity.class);
        work(main, 4, ExpensesActivity.class).findViewById(R.id.ib_expenses_excel).performClick();
        ExpensesExcelActivity excel = start(TestBackend.nextStarted(), ExpensesExcelActivity.class);
        ListView list = (ListView) excel.findViewById(R.id.lv_unamortized);
        // The current month lists one row; after stepping back a month the list must show that
        // month's two rows.
        TestBackend.idleUntil(() -> list.getCount() == 1);
        assertEquals(excel.getString(R.string.lable_total_, "15.00"), text(excel, R.id.tv_amount));
        excel.findViewById(R.id.ib_left).performClick();
        TestBackend.idleUntil(() -> list.getCount() == 2);
        assertEquals(excel.getString(R.string.lable_total_, "42.50"), text(excel, R.id.tv_amount));
    }

    /** The add button's dialog offers seven categories and "more"; a category picked on the full grid opens its cost entry. */
    @Test
    public void moreCategoriesOpenTheFullGrid() throws Exception {
        MainActivity main = start(TestBackend.logIn("13800000063", "secret6"), MainActivity.class);
        ExpensesActivity expenses = work(main, 4, ExpensesActivity.class);
        expenses.findViewById(R.id.ib_unamortized_add).performClick();
        // The dialog shows up only after loading, so the test waits until the latest dialog is an
        // ExpensesDialog. Its grid has 8 cells: seven categories plus "more" at position 7.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ExpensesDialog);
        GridView cates = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_expenses_cate);
        assertEquals(8, cates.getAdapter().getCount());
        cates.performItemClick(null, 7, 7);
        CostCateActivity all = start(TestBackend.nextStarted(), CostCateActivity.class);
        GridView grid = (GridView) all.findViewById(R.id.gv_cate);
        // Cell 8 of the full grid is expected to be the bus category. Once the grid screen
        // finishes, hand passes its result to the expenses screen under request code 4093. The
        // cost entry it starts must carry costType BUS.
        grid.performItemClick(null, 8, 8);
        TestBackend.idleUntil(all::isFinishing);
        hand(all, expenses, 4093);
        CreateCostActivity cost = start(TestBackend.nextStarted(), CreateCostActivity.class);
        assertEquals(CostCateController.CostType.BUS, cost.getIntent().getSerializableExtra("costType"));
    }

    /** J36: a claim form's beneficiary and bank account open the editor with their value; its answer, cut to the field's length, comes back. */
    @Test
    public void claimFormReadsItsEditors() throws Exception {
        // Only the login is needed; the claim form is built directly in CREATE mode.
        TestBackend.logIn("13800000063", "secret6");
        DailyExpensesClaimBillCreateActivity claim = Robolectric.buildActivity(DailyExpensesClaimBillCreateActivity.class,
                new Intent().putExtra("editStatus", BaseBillCreateActivity.BillMode.CREATE)).setup().get();
        // The beneficiary editor answers under request code 28, and "Bartholomew Jones" comes back
        // cut to "Bartholome". The second call types nothing, so the editor must reopen with the
        // cut value. The 19-character bank account under code 30 stays whole.
        editor(claim, R.id.ll_final_beneficiary, "Bartholomew Jones", 28);
        assertEquals("Bartholome", text(claim, R.id.tv_final_beneficiary));
        editor(claim, R.id.ll_final_beneficiary, null, 28);
        editor(claim, R.id.ll_bank_account, "6222 0200 0000 1234", 30);
        assertEquals("6222 0200 0000 1234", text(claim, R.id.tv_bank_account));
    }

    private static void editor(BaseActivity form, int row, String value, int requestCode) throws Exception {
        // Only the bank-account row and the beneficiary row are handled. The editor must open with
        // whatever the form currently shows for that row.
        String shown = ((android.widget.TextView) form.findViewById(row == R.id.ll_bank_account ? R.id.tv_bank_account
                : R.id.tv_final_beneficiary)).getText().toString();
        form.findViewById(row).performClick();
        EditActivity edit = start(TestBackend.nextStarted(), EditActivity.class);
        EditText content = (EditText) edit.findViewById(R.id.et_content);
        assertEquals(shown, content.getText().toString());
        if (value != null) {
            content.setText(value);
        }
        // The right button confirms. hand then delivers the editor's answer to the form under the
        // request code that row uses.
        edit.getRightButton().performClick();
        hand(edit, form, requestCode);
    }

    private static void assertMonth(ExpensesExcelActivity excel, Calendar month) {
        // Calendar months start at 0, so January becomes 1 and is written "01". The shown range
        // must run from day 01 of the month to its actual last day; a 30-day month ends with "30"
        // and the day label.
        int m = month.get(Calendar.MONTH) + 1;
        String mm = (m < 10 ? "0" : "") + m + excel.getString(R.string.lable_month);
        String shown = text(excel, R.id.tv_date);
        assertTrue(shown, shown.startsWith(month.get(Calendar.YEAR) + excel.getString(R.string.lable_year) + mm + "01"));
        assertTrue(shown, shown.endsWith("-" + mm + month.getActualMaximum(Calendar.DAY_OF_MONTH) + excel.getString(R.string.lable_day)));
    }

    private void expense(double amount, long day) throws Exception {
        // The body is built by string concatenation, so 15 is written as 15.0 and 2.5 as 2.5.
        // startDate is in epoch milliseconds.
        server.call("POST", "expenses", "{\"amount\":" + amount + ",\"tempType\":1,\"currencyCode\":\"CNY\",\"startDate\":" + day + "}", token);
    }
}
