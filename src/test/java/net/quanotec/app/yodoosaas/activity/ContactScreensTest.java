/*
 * Covers the contact and chat screens under Robolectric, against a TestBackend rule that each test
 * fills with members, mostly through NoticeTest.colleagues, whose returned array is indexed for
 * ids. Screens are reached by clicking; each started activity is taken from the next started
 * intent and built with setup. The arrives helper plays incoming chat messages: on a separate
 * thread it logs the chat manager in as the sender, sends, and logs back in as the receiver. The
 * tests then idle the main looper and read the Message and Contact tab lists and the search
 * results.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.db.FkbMessgeDao;
import net.quanotec.app.yodoosaas.entity.SearchData;
import net.quanotec.app.yodoosaas.entity.User;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J27-J30: my own card from Settings, the add-contact prompt for an empty name, a colleague's chat from the Contact tab and a
 * voice call in it, the chat and messages arriving on the Message tab, and the search after them.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {

    /**
     * As a JUnit rule the backend is set up and torn down around each test without explicit before
     * and after methods.
     */
    @Rule
    public final TestBackend server = new TestBackend();

    @Test
    public void ownCardShownWithoutChatOrCall() throws Exception {
        server.member("13800000101", "secret1", "Ann", "C001");
        SettingActivity settings = SettingsTest.openSettings("13800000101", "secret1");
        // tv_post in Settings opens the signed-in member's own card. It must show her name and
        // number but hide the send-message and call buttons.
        settings.findViewById(R.id.tv_post).performClick();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, WebConsoleLoginTest.started(UserInfoActivity.class)).setup().get();
        assertEquals("Ann", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("13800000101", ((TextView) info.findViewById(R.id.tv_mobile)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.btn_send_message).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.btn_call).getVisibility());
    }

    @Test
    public void emptyNameIsNotSearchedForAndTheDialogCloses() throws Exception {
        NoticeTest.colleagues(server);
        MainActivity main = NoticeTest.main("13800000101", "secret1");
        WebConsoleLoginTest.plusMenu(main, 1);
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class, WebConsoleLoginTest.started(AddContactActivity.class)).setup().get();
        // The right button submits an empty name. No user row must appear; instead a
        // DialogActivity prompt asking for a username is started, and its OK button must finish
        // it.
        add.getRightButton().performClick();
        assertEquals(View.GONE, add.findViewById(R.id.ll_user).getVisibility());
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, WebConsoleLoginTest.started(DialogActivity.class)).setup().get();
        assertEquals(add.getString(R.string.Please_enter_a_username), ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void chatFromAColleaguesRowAndItsVoiceCallIsHungUpAndRecordedThenListedWithArrivingMessages() throws Exception {
        String[] c = NoticeTest.colleagues(server);
        MainActivity main = NoticeTest.main("13800000101", "secret1");
        ListView colleagues = NoticeTest.contactTab(main);
        // Two colleague rows sit below the list headers. The loop skips the headers and taps the
        // row whose chat id is c[2].
        TestBackend.idleUntil(() -> colleagues.getCount() == colleagues.getHeaderViewsCount() + 2);
        for (int i = colleagues.getHeaderViewsCount(); i < colleagues.getCount(); i++) {
            if (c[2].equals(((User) colleagues.getItemAtPosition(i)).getEasemobId())) colleagues.performItemClick(null, i, i);
        }
        UserInfoActivity bob = Robolectric.buildActivity(UserInfoActivity.class, TestBackend.nextStarted()).setup().get();
        bob.findViewById(R.id.btn_send_message).performClick();
        Intent single = TestBackend.nextStarted();
        assertEquals(c[2], single.getStringExtra("userId"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, single).setup().get();

        // The chat's right image button starts the voice call. After hang-up and one second of
        // main-looper time, the call must be finishing. The conversation's last message must be
        // the cancelled text flagged with is_voice_call.
        chat.getRightImageButton().performClick();
        VoiceCallActivity call = Robolectric.buildActivity(VoiceCallActivity.class, WebConsoleLoginTest.started(VoiceCallActivity.class)).setup().get();
        call.findViewById(R.id.btn_hangup_call).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(call.isFinishing());
        EMConversation talk = EMChatManager.getInstance().getConversationByType(c[2], EMConversation.EMConversationType.Chat);
        EMMessage record = talk.getLastMessage();
        assertEquals(call.getString(R.string.Has_been_cancelled), ((TextMessageBody) record.getBody()).getMessage());
        assertTrue(record.getBooleanAttribute("is_voice_call", false));

        // back on the Message tab the chat is listed; Bob's message and a system message arrive while Ann is signed in
        ListView tab = NoticeTest.messageTab(main);
        // Position 4 of the Message tab is Bob's chat. Once his text arrives it must read "Bob
        // (1)", and the list must hold 5 rows.
        assertEquals("Bob", tab.getItemAtPosition(4));
        String ann = EMChatManager.getInstance().getCurrentUser();
        arrives(c[2], ann, null, "Hi Ann");
        // The message from sender "0" is JSON, and is checked through FkbMessgeDao, where exactly
        // one message is expected between the member's number and "0".
        arrives("0", ann, null, "{\"msgId\":9,\"title\":\"Tips\",\"status\":0,\"pushTime\":\"1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bob (1)", tab.getItemAtPosition(4));
        assertEquals(5, tab.getCount());
        assertEquals(1, new FkbMessgeDao(main).getMessagesBetween("13800000101", "0").size());
        // the search reads the chats left
        SearchActivity search = SearchTest.openSearch(main);
        ((EditText) search.getSupportActionBar().getCustomView().findViewById(R.id.et_search)).setText("bob");
        ListView results = (ListView) search.findViewById(R.id.lv_search_data);
        TestBackend.idleUntil(() -> SearchTest.find(results, SearchData.DataType.Contact, "Bob") >= 0);
    }

    @Test
    public void colleagueWhoJoinedAfterSignInShowsOnTheTabsWithTheirChatAndGroup() throws Exception {
        String[] c = NoticeTest.colleagues(server);
        MainActivity main = NoticeTest.main("13800000101", "secret1");
        ListView colleagues = NoticeTest.contactTab(main);
        TestBackend.idleUntil(() -> colleagues.getCount() == colleagues.getHeaderViewsCount() + 2);
        ListView tab = NoticeTest.messageTab(main);
        // Carl is added only after Ann's tabs have loaded. carl[1] serves as his chat id for
        // messages and carl[0] as the credential for his backend call.
        String[] carl = NoticeTest.colleague(server, c[0], "13800000103", "secret3", "Carl");
        String ann = EMChatManager.getInstance().getCurrentUser();
        arrives(carl[1], ann, null, "Hello");
        TestBackend.idleUntil(() -> tab.getCount() == 5);
        assertEquals("Carl (1)", tab.getItemAtPosition(4));
        SearchActivity search = SearchTest.openSearch(main);
        ((EditText) search.getSupportActionBar().getCustomView().findViewById(R.id.et_search)).setText("hello");
        ListView results = (ListView) search.findViewById(R.id.lv_search_data);
        TestBackend.idleUntil(() -> SearchTest.find(results, SearchData.DataType.Message, "Carl") >= 0);
        // Carl makes a group with Ann and writes in it: shown again, the tabs list Carl and the group's chat
        String team = server.call("POST", "groups", "{\"groupName\":\"Carl's team\",\"userIms\":[\"" + ann + "\"]}", carl[0])
                .getAsJsonObject("data").get("easemobId").getAsString();
        arrives(carl[1], ann, team, "Welcome");
        // The group adds one Contact row, and the Message tab grows from 5 to 6. The group's row
        // may land at position 4 or 5, so either place is accepted.
        TestBackend.idleUntil(() -> NoticeTest.contactTab(main).getCount() == colleagues.getHeaderViewsCount() + 3);
        TestBackend.idleUntil(() -> NoticeTest.messageTab(main).getCount() == 6);
        assertTrue(tab.getItemAtPosition(4) + ", " + tab.getItemAtPosition(5), "Carl's team (1)".equals(tab.getItemAtPosition(4))
                || "Carl's team (1)".equals(tab.getItemAtPosition(5)));
    }

    /** Carl writes as Ann leaves the app: the chat event, handled after the Message tab is gone, lists nothing and ends nothing. */
    @Test
    public void chatEventAfterTheUserLeftListsNothing() throws Exception {
        String[] c = NoticeTest.colleagues(server);
        // The controller is kept so the main screen can be destroyed right after the message
        // arrives. The final idle then runs the chat event with no screen left, and the test
        // passes only if that raises nothing.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, TestBackend.logIn("13800000101", "secret1")).setup();
        NoticeTest.messageTab(app.get());
        arrives(c[2], EMChatManager.getInstance().getCurrentUser(), null, "Bye");
        app.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A text from another chat user arrives for the one signed in (in a group's chat if given), off the main thread as the chat cloud delivers it. */
    private static void arrives(String from, String to, String group, String text) throws InterruptedException {
        // join waits for this thread, so the message has been sent before the caller idles the
        // main looper.
        Thread other = new Thread(() -> {
            try {
                // The chat manager has one current user. Sending as another user therefore means
                // logging in as the sender and afterwards back in as the receiver, whom
                // getCurrentUser then reports again.
                EMChatManager.getInstance().login(from, null, null);
                EMMessage sent = EMMessage.createSendMessage(EMMessage.Type.TXT);
                sent.addBody(new TextMessageBody(text));
                // A group message goes to the group id with the GroupChat type; otherwise it goes
                // to the receiver as a plain chat.
                sent.setReceipt(group != null ? group : to);
                if (group != null) sent.setChatType(EMMessage.ChatType.GroupChat);
                EMChatManager.getInstance().sendMessage(sent);
                EMChatManager.getInstance().login(to, null, null);
            } catch (EaseMobException e) {
                throw new IllegalStateException(e);
            }
        });
        other.start();
        other.join();
    }
}
