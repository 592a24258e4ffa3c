/*
 * Shows the message tab as a list of strings. Four fixed rows come first, and the chats follow in
 * the same order as the chats list. refresh rebuilds both from the chat SDK's conversations on
 * resume, on unhide, on a new-message event, on a push message, and when a group or colleague load
 * finishes. Conversations of the accounts "0" and "1" are stored locally and removed instead of
 * listed. Chats from unknown senders or groups trigger one reload each and stay unlisted until
 * that reload finishes.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.MessageFkbActivity;
import net.quanotec.app.yodoosaas.activity.MessageSysActivity;
import net.quanotec.app.yodoosaas.activity.NoticeActivity;
import net.quanotec.app.yodoosaas.activity.WorkMessageActivity;
import net.quanotec.app.yodoosaas.airline.BaseListFragment;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.ConversationController;
import net.quanotec.app.yodoosaas.db.FkbMessgeDao;
import net.quanotec.app.yodoosaas.db.GroupDao2;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.AliPustMessage;
import net.quanotec.app.yodoosaas.entity.FkbSysMessage;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.Notice;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ChatHelper;
import net.quanotec.app.yodoosaas.util.JsonUtils;

/** Message tab of the main screen: work messages, notices, system and assistant messages, then the chats with their unread counts. */
public class MessageFragment extends BaseListFragment implements AdapterView.OnItemClickListener, EMEventListener {

    private ArrayAdapter<String> adapter;

    /* Push messages received since the work messages were last opened */
    private int newMessageCount;

    /* The chats listed after the four fixed rows */
    private final List<EMConversation> chats = new ArrayList<EMConversation>();

    /* Chats whose sender or group the phone didn't know, for which the colleagues or groups were loaded again */
    private final Set<String> askedSenders = new HashSet<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Groups are loaded at start so that group chats can be named, and the list refreshes when
        // they arrive.
        GroupDao2.getInstance(getActivity()).loadGroups(this.<List<Group>>refreshWhenLoaded());
        // Registered only for new-message events, and unregistered in onDestroyView to match.
        EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage});
        return listView;
    }

    @Override
    public void onDestroyView() {
        EMChatManager.getInstance().unregisterEventListener(this);
        super.onDestroyView();
    }

    /** Shown again, back from another screen: the chats may have changed meanwhile. */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** Shown again, back from another tab. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    /** A chat message arrived (on the chat SDK's thread). */
    @Override
    public void onEvent(EMNotifierEvent event) {
        // getActivity is null once detached, and such events are dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    @Override
    public void refresh() {
        // a load or a chat event may finish after the user has left: nothing to list then
        if (adapter == null || !isAdded()) {
            return;
        }
        // Row positions 0 to 3 are the fixed rows. Position 4 onward maps to chats at position
        // minus 4, which onItemClick relies on.
        adapter.clear();
        String workMessages = getString(R.string.title_work_message);
        // With 3 new pushes the first row reads as the title followed by " (3)".
        if (newMessageCount > 0) {
            workMessages += " (" + newMessageCount + ")";
        }
        adapter.add(workMessages);
        adapter.add(getString(R.string.title_notice));
        adapter.add(getString(R.string.message_system_txt));
        adapter.add(getString(R.string.message_fkb_txt));
        chats.clear();
        for (Group group : GroupDao2.getInstance(getActivity()).getGroups()) {
            EMChatManager.getInstance().getConversationByType(group.getEasemobId(), EMConversation.EMConversationType.GroupChat);
        }
        // Iterates over a copy because removeConversation can change the SDK's map during the
        // loop.
        for (EMConversation conversation : new ArrayList<EMConversation>(EMChatManager.getInstance().getAllConversations().values())) {
            String name = conversation.getUserName();
            if ("0".equals(name) || "1".equals(name)) {
                // the system ("0") and assistant ("1") accounts send their messages as JSON: kept for their own rows, not as a chat
                List<FkbSysMessage> messages = new ArrayList<FkbSysMessage>();
                for (EMMessage message : conversation.getAllMessages()) {
                    // Every message from these accounts is taken to carry a text body holding
                    // FkbSysMessage JSON.
                    messages.add(JsonUtils.<FkbSysMessage>fromJson(((TextMessageBody) message.getBody()).getMessage(), FkbSysMessage.class));
                }
                new FkbMessgeDao(getActivity()).saveMessages(messages, name);
                // Removing the conversation after saving keeps the next refresh from storing the
                // same messages again.
                ConversationController.removeConversation(getActivity(), name);
                continue;
            }
            if (conversation.isGroup() ? GroupDao2.getInstance(getActivity()).getGroup(name) == null
                    : UserDao2.getInstance(getActivity()).getUser(name) == null) {
                // a group made, or a colleague who joined, after sign-in: listed once they are loaded again
                if (!askedSenders.add(name)) {
                    continue;
                }
                if (conversation.isGroup()) {
                    GroupDao2.getInstance(getActivity()).loadGroups(true, this.<List<Group>>refreshWhenLoaded());
                } else {
                    UserDao2.getInstance(getActivity()).loadUsers(true, this.<List<User>>refreshWhenLoaded());
                }
                continue;
            }
            // Conversations without messages aren't listed.
            if (conversation.getMsgCount() > 0) {
                int unread = conversation.getUnreadMsgCount();
                // A chat with 2 unread messages reads as its nickname followed by " (2)". With
                // none unread, only the name is shown.
                adapter.add(new Notice(conversation).getNickname(getActivity()) + (unread > 0 ? " (" + unread + ")" : ""));
                chats.add(conversation);
            }
        }
    }

    /** Lists the chats again once the groups or colleagues have loaded. */
    private <T> HttpRequest.ResultCallback<T> refreshWhenLoaded() {
        // Errors are ignored, and the list stays as it is until the next refresh.
        return new HttpRequest.ResultCallback<T>() {
            @Override
            public void onSuccess2(T loaded) {
                refresh();
            }

            @Override
            public void onError2(int errorCode, String message) {
            }
        };
    }

    @Override
    public void handleMessage(AliPustMessage message) {
        // Counts every push until the work-messages row is opened.
        newMessageCount++;
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BaseActivity activity = (BaseActivity) getActivity();
        switch (position) {
            case 0:
                // Reset before opening, so the badge is already gone on return.
                newMessageCount = 0;
                refresh();
                activity.openActivity(WorkMessageActivity.class);
                break;
            case 1:
                activity.openActivity(NoticeActivity.class);
                break;
            case 2:
                activity.openActivity(MessageSysActivity.class);
                break;
            case 3:
                activity.openActivity(MessageFkbActivity.class);
                break;
            default:
                // Valid only while chats matches the adapter rows after the first four, as refresh
                // adds to both together.
                EMConversation chat = chats.get(position - 4);
                ChatHelper.startChat(activity, chat.getUserName(),
                        chat.isGroup() ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
                break;
        }
    }
}
