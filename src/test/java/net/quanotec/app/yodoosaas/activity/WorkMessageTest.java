package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.entity.WorkMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J27: a work message is listed from the Message tab, marked read when opened, and cleared by swiping. */
@RunWith(RobolectricTestRunner.class)
public class WorkMessageTest {

    private TestBackend server;

    @Before
    public void startBackend() throws Exception {
        server = new TestBackend();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    @Test
    public void workMessageListedMarkedReadAndCleared() throws Exception {
        String[] c = NoticeTest.colleagues(server);
        // Bob hands a daily claim in; its approver Ann gets a work message
        server.call("POST", "bills/daily-claims", "{\"reason\":\"taxi\",\"amount\":12,\"billApprovalStatus\":1}", c[1]);
        MainActivity main = NoticeTest.main("13800000101", "secret1");
        NoticeTest.messageTab(main).performItemClick(null, 0, 0);

        WorkMessageActivity all = Robolectric.buildActivity(WorkMessageActivity.class, TestBackend.nextStarted()).setup().get();
        final ListView list = (ListView) all.findViewById(R.id.lv_message);
        final int head = list.getHeaderViewsCount();
        TestBackend.idleUntil(() -> list.getCount() > head && ((WorkMessage) list.getItemAtPosition(head)).getId() != null);
        list.performItemClick(null, head, head);

        Intent byType = TestBackend.nextStarted();
        assertEquals(2, byType.getExtras().getInt("workMessageType"));
        WorkMessageActivity typed = Robolectric.buildActivity(WorkMessageActivity.class, byType).setup().get();
        final ListView one = (ListView) typed.findViewById(R.id.lv_message);
        TestBackend.idleUntil(() -> one.getCount() > one.getHeaderViewsCount() + one.getFooterViewsCount());
        one.performItemClick(null, head, head);
        assertEquals(DailyExpensesClaimDetailActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
        TestBackend.idleUntil(() -> {
            try {
                return server.call("GET", "workMessages/new?since=0", null, c[0]).getAsJsonArray("data").size() == 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(1, server.call("GET", "workMessages?page=1&pageSize=10", null, c[0]).getAsJsonArray("data").size());

        typed.onMenuItemClick(0, null, 0);
        TestBackend.idleUntil(() -> one.getCount() == one.getHeaderViewsCount() + one.getFooterViewsCount());
        assertEquals(0, server.call("GET", "workMessages?page=1&pageSize=10", null, c[0]).getAsJsonArray("data").size());
    }
}
