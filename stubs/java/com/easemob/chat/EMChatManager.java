// Stand-in for the chat SDK's EMChatManager (the chat cloud can't be had): keeps conversations and messages
// in memory on this device, for each chat user signed in on it, with the groups' messages held as the cloud
// would hold them; and plays the voice call as a plain device that records and reports its state.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EMServiceNotReadyException;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();

    private Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
    /** The conversations of each chat user signed in on this device, and each group's messages in the cloud. */
    private final Map<String, Hashtable<String, EMConversation>> userConversations =
            new Hashtable<String, Hashtable<String, EMConversation>>();
    private final Map<String, List<EMMessage>> groupMessages = new Hashtable<String, List<EMMessage>>();
    private String currentUser;
    private final Set<String> chatRooms = new HashSet<String>();
    private final Map<EMEventListener, List<EMNotifierEvent.Event>> eventListeners =
            new Hashtable<EMEventListener, List<EMNotifierEvent.Event>>();
    private final List<EMCallStateChangeListener> callListeners = new ArrayList<EMCallStateChangeListener>();
    private EMCallStateChangeListener.CallState callState;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /** Signs a chat user in on this device: that user's conversations become the current ones. */
    public synchronized void login(String username, String password, EMCallBack callback) {
        // The password is never checked and onSuccess runs at once on the caller's thread, where
        // the SDK signs in against the chat server and can report onError.
        currentUser = username;
        if (!userConversations.containsKey(username)) {
            userConversations.put(username, new Hashtable<String, EMConversation>());
        }
        conversations = userConversations.get(username);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /** A group conversation opened for the first time fetches the group's messages others sent, as unread. */
    public EMConversation getConversationByType(String username, EMConversation.EMConversationType type) {
        synchronized (conversations) {
            EMConversation conversation = conversations.get(username);
            if (conversation == null) {
                conversation = new EMConversation(username, type != EMConversation.EMConversationType.Chat);
                conversations.put(username, conversation);
                List<EMMessage> sent = groupMessages.get(username);
                for (EMMessage message : sent == null ? new ArrayList<EMMessage>() : sent) {
                    if (currentUser != null && !currentUser.equals(message.getFrom())) {
                        conversation.addMessage(message.received());
                    }
                }
            }
            if (type == EMConversation.EMConversationType.ChatRoom) {
                chatRooms.add(username);
            }
            return conversation;
        }
    }

    public Hashtable<String, EMConversation> getAllConversations() {
        return conversations;
    }

    public EMMessage getMessage(String msgId) {
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                EMMessage message = conversation.findMessage(msgId);
                if (message != null) {
                    return message;
                }
            }
        }
        return null;
    }

    public void sendMessage(EMMessage message) throws EaseMobException {
        if (message.getTo() == null || message.getTo().isEmpty()) {
            message.status = EMMessage.Status.FAIL;
            throw new EaseMobException("message has no receiver");
        }
        message.direct = EMMessage.Direct.SEND;
        message.from = currentUser;
        message.status = EMMessage.Status.SUCCESS;
        // A sent command message is neither stored nor delivered nor passed to any listener,
        // unlike the SDK, which sends it to the receiver.
        if (message.getType() != EMMessage.Type.CMD) {
            store(message);
            deliver(message);
        }
    }

    /**
     * The cloud keeps a group's messages; a single chat's goes to the receiver's conversations on this device. The
     * stand-in keeps no group rosters (the app's server does): a group's message reaches every other chat user on
     * this device, and the app lists the chats of the groups it is in. The listeners of new messages are told.
     */
    private synchronized void deliver(EMMessage message) {
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            if (!groupMessages.containsKey(message.getTo())) {
                groupMessages.put(message.getTo(), new ArrayList<EMMessage>());
            }
            groupMessages.get(message.getTo()).add(message);
            for (Map.Entry<String, Hashtable<String, EMConversation>> user : userConversations.entrySet()) {
                EMConversation opened = user.getValue().get(message.getTo());
                if (user.getKey().equals(currentUser)) {
                    continue;
                }
                if (opened == null) {
                    opened = new EMConversation(message.getTo(), true);
                    user.getValue().put(message.getTo(), opened);
                }
                opened.addMessage(message.received());
            }
        } else if (message.getChatType() == EMMessage.ChatType.Chat && currentUser != null) {
            if (!userConversations.containsKey(message.getTo())) {
                userConversations.put(message.getTo(), new Hashtable<String, EMConversation>());
            }
            Hashtable<String, EMConversation> theirs = userConversations.get(message.getTo());
            if (!theirs.containsKey(currentUser)) {
                theirs.put(currentUser, new EMConversation(currentUser, false));
            }
            theirs.get(currentUser).addMessage(message.received());
        }
        notifyListeners(EMNotifierEvent.Event.EventNewMessage, message);
    }

    /** Stores a message; a command message is handed to the listeners of new command messages instead. */
    public void saveMessage(EMMessage message) {
        if (message.getType() == EMMessage.Type.CMD) {
            notifyListeners(EMNotifierEvent.Event.EventNewCMDMessage, message);
            return;
        }
        store(message);
    }

    /** Hands a message to the listeners of its kind of event. */
    private void notifyListeners(EMNotifierEvent.Event kind, EMMessage message) {
        EMNotifierEvent event = new EMNotifierEvent(message);
        for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> entry
                : new ArrayList<Map.Entry<EMEventListener, List<EMNotifierEvent.Event>>>(eventListeners.entrySet())) {
            if (entry.getValue().contains(kind)) {
                entry.getKey().onEvent(event);
            }
        }
    }

    private void store(EMMessage message) {
        EMConversation.EMConversationType type = message.getChatType() == EMMessage.ChatType.Chat
                ? EMConversation.EMConversationType.Chat
                : message.getChatType() == EMMessage.ChatType.GroupChat
                ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.ChatRoom;
        getConversationByType(message.getTo(), type).addMessage(message);
    }

    public void deleteConversation(String username, boolean isGroup, boolean deleteMessages) {
        synchronized (conversations) {
            conversations.remove(username);
            chatRooms.remove(username);
        }
    }

    public void deleteAllConversation() {
        synchronized (conversations) {
            conversations.clear();
            chatRooms.clear();
        }
    }

    /** Leaving a chat room drops its conversation. */
    public void leaveChatRoom(String roomId) {
        synchronized (conversations) {
            if (chatRooms.remove(roomId)) {
                conversations.remove(roomId);
            }
        }
    }

    public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        eventListeners.put(listener, Arrays.asList(events));
    }

    public void unregisterEventListener(EMEventListener listener) {
        eventListeners.remove(listener);
    }

    /** Downloads the url to localPath on a worker thread, reporting progress and the outcome. */
    public void downloadFile(final String remoteUrl, final String localPath, final Map<String, String> headers,
            final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(localPath);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(remoteUrl).openConnection();
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("HTTP " + connection.getResponseCode());
                    }
                    long total = connection.getContentLength();
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (callback != null && total > 0) {
                                callback.onProgress((int) (done * 100 / total), null);
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    file.delete();
                    if (callback != null) {
                        callback.onError(-1, String.valueOf(e.getMessage()));
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }).start();
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        synchronized (callListeners) {
            if (!callListeners.contains(listener)) {
                callListeners.add(listener);
            }
        }
    }

    public void makeVoiceCall(String username) throws EMServiceNotReadyException {
        if (username == null || username.isEmpty()) {
            throw new EMServiceNotReadyException("no one to call");
        }
        // The state stays at CONNECTING until answerCall or rejectCall is called, where the SDK
        // reports the call's progress on its own.
        setCallState(EMCallStateChangeListener.CallState.CONNECTING, null);
    }

    public void answerCall() {
        setCallState(EMCallStateChangeListener.CallState.ACCEPTED, null);
    }

    public void rejectCall() {
        setCallState(EMCallStateChangeListener.CallState.DISCONNNECTED,
                EMCallStateChangeListener.CallError.REJECTED);
    }

    /** Hangs up the current call; with no call going on there is nothing to end. */
    public void endCall() {
        if (callState != null && callState != EMCallStateChangeListener.CallState.DISCONNNECTED) {
            setCallState(EMCallStateChangeListener.CallState.DISCONNNECTED, null);
        }
    }

    /** The call runs on this device alone, never through a relay. */
    public boolean isDirectCall() {
        return true;
    }

    private void setCallState(EMCallStateChangeListener.CallState state, EMCallStateChangeListener.CallError error) {
        callState = state;
        List<EMCallStateChangeListener> listeners;
        synchronized (callListeners) {
            listeners = new ArrayList<EMCallStateChangeListener>(callListeners);
        }
        for (EMCallStateChangeListener listener : listeners) {
            listener.onCallStateChanged(state, error);
        }
    }
}
