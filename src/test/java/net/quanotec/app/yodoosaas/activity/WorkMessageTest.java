/*
 * Robolectric tests that follow work messages from the Message tab to the screens they open,
 * against the in-process TestBackend. Each test first seeds bills, approvals or chat messages
 * through server.call with colleague tokens, then logs in through NoticeTest.main and opens each
 * next screen from the intent that TestBackend.nextStarted returns. That intent has to be read
 * right after the click that starts it, so clicks and nextStarted calls alternate strictly.
 * Loading finishes off the test thread, so every list check first waits in TestBackend.idleUntil.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.yodoo.crec.android.R;

import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.dateformat.DateFormats.BillStatus;
import net.quanotec.app.yodoosaas.db.FkbMessgeDao;
import net.quanotec.app.yodoosaas.entity.WorkMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J27: work messages listed from the Message tab by type; a result is marked read when opened and cleared by swiping; system and assistant messages. */
@RunWith(RobolectricTestRunner.class)
public class WorkMessageTest {

    /**
     * JUnit builds a new instance of the class for each test method, so every test gets its own
     * backend through this rule.
     */
    @Rule
    public final TestBackend server = new TestBackend();

    /** The messages of one type, opened from the first row of the type rows the Message tab opens. */
    private static ListView typeList(String mobile, String password, int type) throws Exception {
        MainActivity main = NoticeTest.main(mobile, password);
        // Row 0 of the Message tab opens the list of all types, and its intent is taken on the
        // next line.
        NoticeTest.messageTab(main).performItemClick(null, 0, 0);
        WorkMessageActivity all = Robolectric.buildActivity(WorkMessageActivity.class, TestBackend.nextStarted()).setup().get();
        final ListView list = (ListView) all.findViewById(R.id.lv_message);
        // Header views take the first ListView positions, so the first message sits at index head
        // and not 0.
        final int head = list.getHeaderViewsCount();
        // Waits until the first data row holds a message whose id is set, and only then clicks it.
        TestBackend.idleUntil(() -> list.getCount() > head && ((WorkMessage) list.getItemAtPosition(head)).getId() != null);
        list.performItemClick(null, head, head);

        Intent byType = TestBackend.nextStarted();
        // A type that does not match the caller's request fails here, before the typed list is
        // built.
        assertEquals(type, byType.getExtras().getInt("workMessageType"));
        WorkMessageActivity typed = Robolectric.buildActivity(WorkMessageActivity.class, byType).setup().get();
        final ListView one = (ListView) typed.findViewById(R.id.lv_message);
        // The list must hold at least one row besides its headers and footers before it is handed
        // back.
        TestBackend.idleUntil(() -> one.getCount() > one.getHeaderViewsCount() + one.getFooterViewsCount());
        return one;
    }

    @Test
    public void resultListedMarkedReadAndCleared() throws Exception {
        // The calls below show that c[1] is the submitter's token and c[0] the approver's.
        String[] c = NoticeTest.colleagues(server);
        // Bob hands a daily claim in and Ann, its approver, agrees: Bob gets an approval result (type 1)
        String uuid = server.call("POST", "bills/daily-claims", "{\"reason\":\"taxi\",\"amount\":12,\"billApprovalStatus\":1}", c[1])
                .get("data").getAsString();
        server.call("POST", "bills/" + uuid + "/approvals", "{\"action\":1}", c[0]);
        // These credentials belong to the submitter, who receives the type 1 result.
        final ListView one = typeList("13800000102", "secret2", 1);
        int head = one.getHeaderViewsCount();
        one.performItemClick(null, head, head);
        Intent result = TestBackend.nextStarted();
        assertEquals(DailyExpensesClaimDetailActivity.class.getName(), result.getComponent().getClassName());
        // the result names Bob, who submitted the claim, and not Ann, who approved it
        assertEquals(server.call("GET", "users/me", null, c[1]).getAsJsonObject("data").get("id").getAsInt(), result.getIntExtra("createBy", 0));
        // Opening the result marks it read, so the poll waits until no new messages since 0 remain
        // for the submitter. The check after it shows that the message itself is still listed.
        TestBackend.idleUntil(() -> {
            try {
                return server.call("GET", "workMessages/new?since=0", null, c[1]).getAsJsonArray("data").size() == 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(1, server.call("GET", "workMessages?page=1&pageSize=10", null, c[1]).getAsJsonArray("data").size());

        ((SwipeMenuListView.OnMenuItemClickListener) one.getContext()).onMenuItemClick(0, null, 0);
        // The row is gone locally once only headers and footers are left, and the server check
        // that follows shows the delete reached the backend.
        TestBackend.idleUntil(() -> one.getCount() == one.getHeaderViewsCount() + one.getFooterViewsCount());
        assertEquals(0, server.call("GET", "workMessages?page=1&pageSize=10", null, c[1]).getAsJsonArray("data").size());
    }

    @Test
    public void approvalOpensTheBillToApproveAndInformToRead() throws Exception {
        String[] c = NoticeTest.colleagues(server);
        String uuid = server.call("POST", "bills/daily-claims", "{\"reason\":\"taxi\",\"amount\":12,\"billApprovalStatus\":1}", c[1])
                .get("data").getAsString();
        // The approver's user id, sent as the inform target.
        String ann = server.call("GET", "users/me", null, c[0]).getAsJsonObject("data").get("id").getAsString();
        server.call("POST", "bills/" + uuid + "/informs", "{\"userIds\":\"" + ann + "\"}", c[1]);
        // The approver logs in and opens type 0, which holds both the inform and the pending
        // approval.
        ListView one = typeList("13800000101", "secret1", 0);
        int head = one.getHeaderViewsCount();
        // The test relies on order: the inform sits at the first data row and the approval one row
        // below it.
        one.performItemClick(null, head, head);
        Intent inform = TestBackend.nextStarted();
        assertEquals(BillStatus.STATUS_INFORM, inform.getSerializableExtra("status"));
        // Bob's bill shows with Contacts never opened: the colleagues came with the login
        TextView applicant = (TextView) Robolectric.buildActivity(DailyExpensesClaimDetailActivity.class, inform).setup().get()
                .findViewById(R.id.tv_applicant);
        // The applicant name only shows once the bill detail has loaded.
        TestBackend.idleUntil(() -> "Bob".equals(applicant.getText().toString()));
        one.performItemClick(null, head + 1, head + 1);
        Intent approve = TestBackend.nextStarted();
        assertEquals(BillStatus.STATUS_WAIT_APPROVAL, approve.getSerializableExtra("status"));
        assertEquals(BaseBillDetailActivity.LookType.APPROVAL, approve.getSerializableExtra("lookType"));
    }

    @Test
    public void systemAndAssistantMessagesSentInTheChatAreListedAndRead() throws Exception {
        // The approver's chat id is the receipt for both messages.
        String ann = server.call("GET", "users/me", null, NoticeTest.colleagues(server)[0]).getAsJsonObject("data").get("easemobId").getAsString();
        // the system ("0") and assistant ("1") chat accounts send Ann a message each, as other chat users send
        for (String from : new String[]{"0", "1"}) {
            // Logs the chat client in as the sending account before each message is built.
            EMChatManager.getInstance().login(from, null, null);
            EMMessage sent = EMMessage.createSendMessage(EMMessage.Type.TXT);
            // msgId is 7 plus the sender, which gives 7 for "0" and 8 for "1", so the two messages
            // never share an id.
            sent.addBody(new TextMessageBody("{\"msgId\":" + (7 + Integer.parseInt(from)) + ",\"title\":\"Tips\",\"url\":\""
                    + server.base + "tips\",\"status\":0,\"pushTime\":\"1\"}"));
            sent.setReceipt(ann);
            EMChatManager.getInstance().sendMessage(sent);
        }
        // The login happens after sending, so both messages are already waiting when the tab
        // loads.
        MainActivity main = NoticeTest.main("13800000101", "secret1");
        ListView tab = NoticeTest.messageTab(main);
        // Rows 2 and 3 of the Message tab open the system list and the assistant list.
        tab.performItemClick(null, 2, 2);
        MessageSysActivity sys = Robolectric.buildActivity(MessageSysActivity.class, TestBackend.nextStarted()).setup().get();
        ListView sysList = (ListView) sys.findViewById(R.id.lv_message_sys);
        // Exactly one system message is listed, not counting headers and footers.
        assertEquals(1, sysList.getCount() - sysList.getHeaderViewsCount() - sysList.getFooterViewsCount());
        tab.performItemClick(null, 3, 3);
        MessageFkbActivity fkb = Robolectric.buildActivity(MessageFkbActivity.class, TestBackend.nextStarted()).setup().get();
        RecyclerView list = (RecyclerView) fkb.findViewById(R.id.recycler_view_msg_fkb);
        assertEquals(1, list.getAdapter().getItemCount());
        fkb.onItemClick(0);
        // The click stores status 1 for the message kept in the local table between the login's
        // mobile and account "1".
        assertEquals(1, new FkbMessgeDao(RuntimeEnvironment.getApplication()).getMessagesBetween("13800000101", "1").get(0).getStatus());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, TestBackend.nextStarted()).setup().get();
        assertEquals(server.base + "tips", shadowOf((WebView) page.findViewById(R.id.vb_content)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getRightImageButton().getVisibility());

        // the page asks for the location: the user is asked, and a refusal is handed back to the page
        WebView view = (WebView) page.findViewById(R.id.vb_content);
        // A one-slot array lets the callback lambda write the answer. It stays null until the
        // callback runs.
        Boolean[] allowed = new Boolean[1];
        shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt(server.base,
                (origin, allow, retain) -> allowed[0] = allow);
        // A null value here means the prompt was shown and nothing has answered the page yet.
        assertEquals(null, allowed[0]);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog's answer reaches the callback through the main looper, so that looper is
        // drained before checking.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, allowed[0]);

        // the page hands over its logo to share on a thread of its own: the share popup opens
        WebViewActivity.JsBridge logo = (WebViewActivity.JsBridge) shadowOf(view).getJavascriptInterface("logoInfo");
        // An exception on another thread would not fail the test by itself, so it is kept here and
        // asserted after join.
        Throwable[] failed = new Throwable[1];
        // The interface call runs off the main thread, as calls from page script do.
        Thread script = new Thread(() -> {
            try {
                logo.clickOnAndroid("logo.png");
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        script.start();
        script.join();
        // Any UI work the bridge posted to the main looper runs here, before the popup is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, failed[0]);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
