/*
 * Runs one group chat story across two members' sessions against a fresh TestBackend. NoticeTest
 * seeds the colleagues and logs each member in, and the values in c serve as a token (c[0]) and as
 * a member id (c[2]). A group is created, opened from the Contact tab and used to send messages,
 * which are checked in the chat library's conversations and in the chat list. It is then renamed
 * through GroupSetActivity, seen from the second member's Message tab, and finally the first
 * member logs back in to remove that member.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.google.gson.JsonObject;
import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.entity.Group;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J29: Ann makes a group with Bob, opens it from the Contact tab's groups, sends a text and a picture in it (an empty
 * message is not sent) and renames it;
 * Bob sees both with an unread count; Ann removes him.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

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
    public void groupCreatedChattedRenamedAndMemberRemoved() throws Exception {
        String[] c = NoticeTest.colleagues(server);
        MainActivity main = NoticeTest.main("13800000101", "secret1");

        // The newmembers extra hands CreateGroupActivity the members to add, here only c[2].
        Intent create = new Intent().putExtra("newmembers", new String[]{c[2]});
        CreateGroupActivity creating = Robolectric.buildActivity(CreateGroupActivity.class, create).setup().get();
        ((EditText) creating.findViewById(R.id.et_group_name)).setText("Trip team");
        creating.getRightButton().performClick();
        TestBackend.idleUntil(creating::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(creating).getResultCode());

        NoticeTest.contactTab(main).performItemClick(null, 0, 0); // my groups
        GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class, TestBackend.nextStarted()).setup().get();
        final ListView list = (ListView) groups.findViewById(R.id.list);
        // Waits until the list holds a row beyond its headers, meaning at least one group has
        // loaded.
        TestBackend.idleUntil(() -> list.getCount() > list.getHeaderViewsCount());
        Group group = (Group) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("Trip team", group.getGroupName());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, TestBackend.nextStarted()).setup().get();
        EditText text = (EditText) chat.findViewById(R.id.et_sendmessage);
        // A text of only spaces is sent, and the check below expects no message to be added for
        // it.
        text.setText("  ");
        chat.findViewById(R.id.btn_send).performClick();
        // The conversation is looked up by the group's chat id; a count of 0 shows the blank text
        // was dropped.
        assertEquals(0, EMChatManager.getInstance().getAllConversations().get(group.getEasemobId()).getMsgCount());
        text.setText("Hello team");
        chat.findViewById(R.id.btn_send).performClick();
        ListView messages = (ListView) chat.findViewById(R.id.lv_chat);
        assertEquals(1, messages.getCount());
        // a picture, answered as the image grid answers
        chat.findViewById(R.id.btn_picture).performClick();
        Intent pick = TestBackend.nextStarted();
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        File photo = File.createTempFile("photo", ".jpg");
        // The picture is supplied as a result with a path extra pointing to a real temporary file,
        // the same form the image grid's result takes.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        assertEquals(2, messages.getCount());
        assertEquals(EMMessage.Type.IMAGE, ((EMMessage) messages.getItemAtPosition(1)).getType());

        chat.getRightImageButton().performClick();
        Intent setIntent = TestBackend.nextStarted();
        GroupSetActivity set = Robolectric.buildActivity(GroupSetActivity.class, setIntent).setup().get();
        set.findViewById(R.id.rl_group_name).performClick();
        // The rename result is delivered straight to GroupSetActivity with the CONTENT extra,
        // without building the editor screen.
        shadowOf(set).receiveResult(TestBackend.nextStarted(), Activity.RESULT_OK,
                new Intent().putExtra(EditActivity.EditExtraKey.CONTENT.name(), "Trip crew"));
        // The rename counts only once the backend's group shows the new name.
        TestBackend.idleUntil(() -> "Trip crew".equals(serverGroup(c[0]).get("groupName").getAsString()));

        // Bob sees the chat on his Message tab with its unread count, and the messages in it
        MainActivity bobs = NoticeTest.main("13800000102", "secret2");
        final ListView tab = NoticeTest.messageTab(bobs);
        // The second member's Message tab must have five entries, with entry 4 showing the new
        // name and an unread count of 2 for the text and the picture.
        TestBackend.idleUntil(() -> tab.getCount() == 5 && "Trip crew (2)".equals(tab.getItemAtPosition(4)));
        tab.performItemClick(null, 4, 4);
        ChatActivity bobChat = Robolectric.buildActivity(ChatActivity.class, TestBackend.nextStarted()).setup().get();
        ListView received = (ListView) bobChat.findViewById(R.id.lv_chat);
        assertEquals(2, received.getCount());
        assertEquals(EMMessage.Direct.RECEIVE, ((EMMessage) received.getItemAtPosition(0)).direct);
        // Opening the chat clears its unread count.
        assertEquals(0, EMChatManager.getInstance().getConversationByType(group.getEasemobId(),
                EMConversation.EMConversationType.GroupChat).getUnreadMsgCount());

        // Ann removes Bob on the member grid: the "remove" cell, then Bob's cell
        NoticeTest.main("13800000101", "secret1");
        set = Robolectric.buildActivity(GroupSetActivity.class, setIntent).setup().get();
        final GridView grid = (GridView) set.findViewById(R.id.gridview);
        TestBackend.idleUntil(() -> grid.getAdapter() != null);
        ListAdapter cells = grid.getAdapter();
        // The last grid cell is the remove cell, and clicking it puts the grid into removal mode
        // before the member's own cell is clicked.
        cells.getView(cells.getCount() - 1, null, grid).performClick();
        for (int i = 0; i < cells.getCount(); i++) {
            if (c[2].equals(cells.getItem(i))) cells.getView(i, null, grid).performClick();
        }
        // The id is matched with its quotes, so an id that only contains c[2] is not taken for it.
        TestBackend.idleUntil(() -> !serverGroup(c[0]).getAsJsonArray("userIms").toString().contains("\"" + c[2] + "\""));
        assertFalse(set.isFinishing());
        set.finish();
    }

    /**
     * Wraps the checked exception so the call can be used inside the idleUntil lambdas.
     */
    private JsonObject serverGroup(String token) {
        try {
            return server.call("GET", "groups", null, token).getAsJsonArray("data").get(0).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
