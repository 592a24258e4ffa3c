package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertFalse;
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

/** J28: the Find tab's search finds a colleague and a bill by a typed word. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public final TestBackend server = new TestBackend();

    @Test
    public void findsColleagueAndBill() throws Exception {
        String[] c = NoticeTest.colleagues(server);
        server.call("POST", "bills/daily-claims", "{\"reason\":\"Taxi to airport\",\"amount\":30}", c[0]);
        MainActivity main = NoticeTest.main("13800000101", "secret1");
        main.findViewById(R.id.btn_contact).performClick(); // the colleagues come onto this phone
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.idleUntil(() -> YodooApplication.getInstance().getContactUsers() != null);
        main.findViewById(R.id.btn_find).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FindFragment) listIn(f.getView()).performItemClick(null, 1, 1);
        }
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, TestBackend.nextStarted()).setup().get();
        EditText input = (EditText) search.getSupportActionBar().getCustomView().findViewById(R.id.et_search);
        final ListView results = (ListView) search.findViewById(R.id.lv_search_data);

        input.setText("bob");
        TestBackend.idleUntil(() -> has(results.getAdapter(), SearchData.DataType.Contact, "Bob"));
        input.setText("taxi");
        TestBackend.idleUntil(() -> has(results.getAdapter(), SearchData.DataType.Bill, null));
    }

    @Test
    public void detailSearchListsOnlyItsKind() throws Exception {
        String[] c = NoticeTest.colleagues(server);
        server.call("POST", "bills/daily-claims", "{\"reason\":\"Lunch with a colleague\",\"amount\":30}", c[0]);
        NoticeTest.main("13800000101", "secret1");
        Intent bills = new Intent().putExtra("content_type", SearchActivity.ContentType.Bill).putExtra("is_detail", true)
                .putExtra("search_text", "colleague");
        SearchDetailActivity search = Robolectric.buildActivity(SearchDetailActivity.class, bills).setup().get();
        final ListView results = (ListView) search.findViewById(R.id.lv_search_data);
        TestBackend.idleUntil(() -> has(results.getAdapter(), SearchData.DataType.Bill, null));
        assertFalse(has(results.getAdapter(), SearchData.DataType.Notice, null));
    }

    private static boolean has(ListAdapter adapter, SearchData.DataType type, String nickname) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object o = adapter.getItem(i);
            if (o instanceof SearchData && ((SearchData) o).getDataType() == type
                    && (nickname == null || nickname.equals(((SearchData) o).getNickname()))) return true;
        }
        return false;
    }

    private static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = listIn(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }
}
