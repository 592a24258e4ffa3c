/*
 * Seeds two colleagues and four claims sharing a word, opens the Find tab's search from the main
 * screen, and types into its box. A name search must list the colleague and open their user screen
 * with the right easemobId. The shared word must group the claims behind a More row, which opens
 * SearchDetailActivity in detail mode with all of them. find, count and tap address results by
 * SearchData type rather than fixed positions, so header and group rows in the adapter do not
 * shift the test.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.entity.SearchData;
import net.quanotec.app.yodoosaas.fragment.FindFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J28: the Find tab's search finds a colleague and claims by a typed word; a result opens, "Show more" lists the detail search. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public final TestBackend server = new TestBackend();

    @Test
    public void resultsOpenAndShowMoreListsTheDetailSearch() throws Exception {
        String[] c = NoticeTest.colleagues(server);
        for (int i = 0; i < 4; i++) {
            // Four claims are filed with the admin's token, one more than the three the claims
            // group shows, so a More row has to appear.
            server.call("POST", "bills/daily-claims", "{\"reason\":\"Lunch with a colleague\",\"amount\":30}", c[0]);
        }
        MainActivity main = NoticeTest.main("13800000101", "secret1");
        main.findViewById(R.id.btn_contact).performClick(); // the colleagues come onto this phone
        shadowOf(Looper.getMainLooper()).idle();
        // Waiting until getContactUsers is non-null makes sure the colleagues loaded by the
        // Contact tab are there before the name search runs.
        TestBackend.idleUntil(() -> YodooApplication.getInstance().getContactUsers() != null);
        SearchActivity search = openSearch(main);
        // The search box lives in the action bar's custom view, not in the activity's own layout.
        EditText input = (EditText) search.getSupportActionBar().getCustomView().findViewById(R.id.et_search);
        final ListView results = (ListView) search.findViewById(R.id.lv_search_data);

        input.setText("bob");
        // Results arrive some time after the text changes, so the list is polled for a Contact
        // result with the colleague's nickname.
        TestBackend.idleUntil(() -> find(results, SearchData.DataType.Contact, "Bob") >= 0);
        tap(results, find(results, SearchData.DataType.Contact, "Bob"));
        // c[2] is the colleague's easemobId from NoticeTest.colleagues, and the user screen must
        // be started with it.
        assertEquals(c[2], WebConsoleLoginTest.started(UserInfoActivity.class).getStringExtra("easemobId"));

        // four claims match: the claims group shows three and "Show more", which opens the claims' detail search
        input.setText("colleague");
        // Both conditions are needed. A More row shows the claim results arrived, and the absence
        // of Contact rows shows the earlier name results were replaced, so a stale list is never
        // tapped.
        TestBackend.idleUntil(() -> find(results, SearchData.DataType.More, null) >= 0 && find(results, SearchData.DataType.Contact, null) < 0);
        tap(results, find(results, SearchData.DataType.More, null));
        Intent more = TestBackend.nextStarted();
        assertTrue(more.getBooleanExtra("is_detail", false));
        SearchDetailActivity detail = Robolectric.buildActivity(SearchDetailActivity.class, more).setup().get();
        final ListView bills = (ListView) detail.findViewById(R.id.lv_search_data);
        // The detail list must hold more than the three claims of the grouped view, and no Notice
        // result may appear in it.
        TestBackend.idleUntil(() -> count(bills, SearchData.DataType.Bill) > 3);
        assertEquals(-1, find(bills, SearchData.DataType.Notice, null));
        // The first claim in the detail list opens the daily-claim detail screen.
        tap(bills, find(bills, SearchData.DataType.Bill, null));
        assertEquals(DailyExpensesClaimDetailActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
    }

    /** The Find tab's search. */
    static SearchActivity openSearch(MainActivity main) throws Exception {
        // Clicking Find and idling the looper attaches FindFragment. Position 1 of its list is the
        // entry that starts SearchActivity.
        main.findViewById(R.id.btn_find).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FindFragment) listIn(f.getView()).performItemClick(null, 1, 1);
        }
        return Robolectric.buildActivity(SearchActivity.class, WebConsoleLoginTest.started(SearchActivity.class)).setup().get();
    }

    /** The adapter position of the first result of this kind (and nickname), or -1. */
    static int find(ListView list, SearchData.DataType type, String nickname) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object o = adapter.getItem(i);
            if (o instanceof SearchData && ((SearchData) o).getDataType() == type
                    && (nickname == null || nickname.equals(((SearchData) o).getNickname()))) return i;
        }
        return -1;
    }

    private static int count(ListView list, SearchData.DataType type) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof SearchData && ((SearchData) o).getDataType() == type) n++;
        }
        return n;
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(null, position, position);
    }

    /**
     * Depth-first search through nested ViewGroups that returns the first ListView found. Returns
     * null when there is none, including for a null root, since instanceof is false for null.
     */
    private static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = listIn(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }
}
