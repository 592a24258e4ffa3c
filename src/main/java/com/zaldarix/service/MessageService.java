/*
 * Keeps one socket.io connection to the chat server inside a bound Android service and turns
 * socket events and server replies into SocketConnectMessage objects, each with a numeric status,
 * posted on the default EventBus. Incoming and outgoing chat messages are also saved through
 * IMSQLManager. Clients bind, get the instance from MyBinder and call the send methods; each
 * outgoing message is keyed by its tag, and a 60-second timer marks it failed unless the server's
 * ack in sendMessage cancels it first. onBind builds and connects the socket and starts watching
 * connectivity; onDestroy reverses this in order. Server acks here treat args[0] as the error and
 * args[1] as the result.
 */
package com.zaldarix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.zaldarix.internet.SocketRequestParams;
import com.zaldarix.model.Agent;
import com.zaldarix.model.IMMessage;
import com.zaldarix.model.MessageType;
import com.zaldarix.model.SocketConnectMessage;
import com.zaldarix.model.Upload;
import com.cyvelix.init.CYVELIXConfig;
import com.cyvelix.db.IMSQLManager;
import com.cyvelix.model.service.EntityBuilder;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.model.service.ModelManager;
import com.cyvelix.utils.SDKPreference;
import com.cyvelix.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.support.event.EventBus;
import org.support.socket.client.Ack;
import org.support.socket.client.IO;
import org.support.socket.client.Socket;
import org.support.socket.emitter.Emitter;

/**
 * Status numbers 1 to 11 report socket connection events; the larger numbers (300 to 3600) report
 * chat, queue, agent, rating and history results, so subscribers switch on getStatus.
 */
public class MessageService extends BaseService {

    private static final String TAG = "KF5";
    /**
     * Returned from every onBind call, so all clients in the process share this one service
     * instance and its socket.
     */
    private IBinder mBinder = new MyBinder();

    /**
     * Query string passed to the socket on connect, read from the binding intent's "url" extra.
     */
    private String url;
    private Socket socket;
    private EventBus eventBus;

    /**
     * Pending send timers keyed by message tag; one entry per tag that is waiting for a server
     * ack.
     */
    private TreeMap<String, Timer> timerMap = new TreeMap<>();
    /**
     * Tags whose 60-second timer fired before an ack; a later ack in sendMessage removes the tag
     * again.
     */
    private List<String> listFailureTag = new ArrayList<>();
    /**
     * Set by the reconnect event and cleared by the next connect event or by any incoming message;
     * connectListener uses it to choose between reporting a reconnect (status 11) and requesting
     * settings.
     */
    private boolean isReconnect = false;

    public void updateServiceNotification(String message) {

    }

    /**
     * Lets an in-process client that binds the service call its public methods directly.
     */
    public class MyBinder extends Binder {
        public MessageService getService() {
            return MessageService.this;
        }
    }

    /**
     * Every listener is registered before socket.connect() so that no early connect or error event
     * is missed. forceNew gives this service its own connection rather than a shared one, and
     * reconnectionDelay sets the wait between automatic reconnect tries to 5000 ms. If any step
     * throws, the trace is printed and the binder is still returned, and any later steps, such as
     * registering the network receiver, do not run.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG,"service onbind");
        try {
            url = intent.getStringExtra("url");
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.query = url;
            options.reconnectionDelay = 5000;
            // The chat is served on the help-desk host set by NetCloud.initUserInfo.
            socket = IO.socket("http://" + CYVELIXConfig.INSTANCE.getHelpAddress(), options);
            socket.on("connect", connectListener);
            socket.on("connect_error", connectErrorListener);
            socket.on("connect_timeout", timeoutListener);
            socket.on("disconnect", disconnectListener);
            socket.on("error", errorListener);
            socket.on("message", messageListener);
            socket.on("reconnect", reconnectListener);
            socket.on("reconnect_attempt", reconnectAttemptListener);
            socket.on("reconnect_error", reconnectErrorListener);
            socket.on("reconnect_failed", reconnectFailedListener);
            socket.on("reconnecting", reconnectingListener);
            socket.connect();
            eventBus = EventBus.getDefault();


            // Runs once per bind, before any send method can be called through the binder.
            IMSQLManager.getLastMessageId(getApplicationContext());
            // From here on, connectivity changes drive socket connect and disconnect as well as
            // the socket's own reconnection.
            registerNetWorkReceiver();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mBinder;
    }

    /**
     * The offline notice is emitted before offConnect, because offConnect disconnects the socket.
     * Timers are cancelled next so none can fire and write to the database after
     * IMSQLManager.reset.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"service destroy");
        sendMessage(SocketRequestParams.getOffLineMessageParams());
        offConnect();
        removeAllTask();
        IMSQLManager.reset(getApplicationContext());
        unregisterNetWorkReceiver();
    }

    /**
     * Handles every server push on the "message" event. The payload is parsed as JSON and its
     * "value" object is inspected: "queue_update" is checked on its own, then "agents",
     * "messages", "agent" and "rating" are tried in that order and only the first match runs. A
     * payload without "value" is ignored, and any parse or model error is printed and dropped.
     */
    private Emitter.Listener messageListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            // Any push means the link is working again, so the pending reconnect flag is cleared;
            // a connect event that comes after this will request settings again instead of posting
            // status 11.
            if (isReconnect) {
                isReconnect = false;
            }

            if (args[0] == null)
                return;

            try {

                JSONObject object = new JSONObject(args[0].toString());
                JSONObject value = EntityBuilder.safeObject(object, "value");
                if (value == null)
                    return;

                // 排队更新
                if (value.has("queue_update")) {
                    JSONObject queueUpdate = value.getJSONObject("queue_update");
                    SocketConnectMessage message = new SocketConnectMessage();
                    message.setObject(queueUpdate);
                    message.setStatus(3500);
                    eventBus.post(message);
                }

                if (value.has("agents")) { // 客服更新
                    List<Agent> agents = KFSDKEntityBuilder.buildAgents(value);
                    SocketConnectMessage message = new SocketConnectMessage();
                    message.setStatus(200);
                    message.setObject(agents);
                } else if (value.has("messages")) { // 接收的信息

                    // A message push that also names an agent is the answer to queued chat: the
                    // agent is announced first (status 3300, plus a status 300 welcome text if
                    // welcome_msg is set), and then only the queued message is stored.
                    if (value.has("agent")) {
                        JSONObject agentObject = value.getJSONObject("agent");

                        Agent agent = ModelManager.getInstance().buildAgent(agentObject.toString());
                        // A model that can't be built ends handling of the whole push, so its
                        // messages are not stored.
                        if (agent == null)
                            return;

                        if (agent.getId() > 0) {
                            SocketConnectMessage updateAgentMessage = new SocketConnectMessage();
                            updateAgentMessage.setStatus(3300);
                            updateAgentMessage.setObject(agent);
                            eventBus.post(updateAgentMessage);


                            if (agentObject.has("welcome_msg")) { //是否设置了欢迎语
                                String welcomeMessage = agentObject.getString("welcome_msg");
                                IMMessage welIMMessage = new IMMessage();
                                welIMMessage.setCom(true);
                                welIMMessage.setMessageType(com.zaldarix.model.MessageType.TEXT);
                                welIMMessage.setMessage(welcomeMessage);
                                SocketConnectMessage welcomeMessage2 = new SocketConnectMessage();
                                welcomeMessage2.setStatus(300);
                                welcomeMessage2.setObject(welIMMessage);
                                eventBus.post(welcomeMessage2);
                            }
                        }

                        List<IMMessage> messages = KFSDKEntityBuilder.buildMessages(value);

                        int size = messages.size();
                        if (size < 1)
                            return;
                        // Only a message whose tag equals the queue tag saved by
                        // sendMessageWhenInQueue is stored, after which the saved queue message is
                        // cleared. For example, with queue tag "t1" and incoming tags "t1" and
                        // "t2", only "t1" is inserted and nothing is posted for either.
                        for (int i = 0; i < size; i++) {
                            IMMessage im = messages.get(i);
                            // Read again on every pass because a match clears the stored queue
                            // message, so after the first match no later message in the same push
                            // matches unless its tag is empty.
                            String queueTag = SDKPreference.getQueueTag(getApplicationContext());
                            if (TextUtils.equals(queueTag, im.getValue())) {
                                IMSQLManager.insertMessage(getApplicationContext(), im);
                                SDKPreference.insertQueueMessage(getApplicationContext(), "", "");
                            }
                        }
                    } else {
                        List<IMMessage> messages = KFSDKEntityBuilder.buildMessages(value);

                        int size = messages.size();
                        if (size < 1)
                            return;
                        // Each message is stored and posted by type: chat.msg and non-image
                        // uploads post status 300, image uploads post status 400 so the list can
                        // show a picture, and chat.system posts status 1700. Messages of any other
                        // type are neither stored nor posted.
                        for (int i = 0; i < size; i++) {
                            IMMessage message = messages.get(i);
                            if (TextUtils.equals("chat.msg", message.getType())) {
                                IMSQLManager.insertMessage(getApplicationContext(), message);

                                SocketConnectMessage updateChatListMessage = new SocketConnectMessage();
                                updateChatListMessage.setStatus(300);
                                updateChatListMessage.setObject(message);
                                eventBus.post(updateChatListMessage);

                            } else if (TextUtils.equals("chat.upload", message.getType())) {
                                // The type of the upload's file decides the status; getUpload is
                                // assumed non-null for chat.upload messages, and a null one throws
                                // into the outer catch and ends the loop.
                                String fileType = message.getUpload().getType();
                                if (Utils.isImage(fileType)) {
                                    SocketConnectMessage updateChatListMessage = new SocketConnectMessage();
                                    IMSQLManager.insertMessage(getApplicationContext(), message);
                                    updateChatListMessage.setStatus(400);
                                    updateChatListMessage.setObject(message);
                                    eventBus.post(updateChatListMessage);
                                } else if (Utils.isAMR(fileType)) {
                                    IMSQLManager.insertMessage(getApplicationContext(), message);
                                    SocketConnectMessage updateChatListMessage = new SocketConnectMessage();
                                    updateChatListMessage.setStatus(300);
                                    updateChatListMessage.setObject(message);
                                    eventBus.post(updateChatListMessage);
                                } else {
                                    IMSQLManager.insertMessage(getApplicationContext(), message);
                                    SocketConnectMessage updateChatListMessage = new SocketConnectMessage();
                                    updateChatListMessage.setStatus(300);
                                    updateChatListMessage.setObject(message);
                                    eventBus.post(updateChatListMessage);
                                }
                            } else if (TextUtils.equals("chat.system", message.getType())) {
                                SocketConnectMessage joinGroupMessage = new SocketConnectMessage();
                                joinGroupMessage.setStatus(1700);
                                // Subscribers get the raw top-level JSON of the push here, not the
                                // built message.
                                joinGroupMessage.setObject(object);
                                EventBus.getDefault().post(joinGroupMessage);
                                IMSQLManager.insertMessage(getApplicationContext(), message);
                            }
                        }
                    }
                } else if (value.has("agent")) { // 接收的信息
                        JSONObject agentObject = value.getJSONObject("agent");

                        Agent agent = ModelManager.getInstance().buildAgent(agentObject.toString());
                        if (agent == null)
                            return;

                        if (agent.getId() > 0) {
                            SocketConnectMessage updateAgentMessage = new SocketConnectMessage();
                            updateAgentMessage.setStatus(3300);
                            updateAgentMessage.setObject(agent);
                            eventBus.post(updateAgentMessage);


                            if (agentObject.has("welcome_msg")) { //是否设置了欢迎语
                                String welcomeMessage = agentObject.getString("welcome_msg");
                                IMMessage welIMMessage = new IMMessage();
                                welIMMessage.setCom(true);
                                welIMMessage.setMessageType(com.zaldarix.model.MessageType.TEXT);
                                welIMMessage.setMessage(welcomeMessage);
                                SocketConnectMessage welcomeMessage2 = new SocketConnectMessage();
                                welcomeMessage2.setStatus(300);
                                welcomeMessage2.setObject(welIMMessage);
                                eventBus.post(welcomeMessage2);
                            }
                        } else {
                            SocketConnectMessage noAgentMessage = new SocketConnectMessage();
                            noAgentMessage.setStatus(2200);
                            eventBus.post(noAgentMessage);
                        }
                } else if (value.has("rating")) {
                        // The rating prompt is shown only for pushes whose top-level path is
                        // "sdk.push"; a push with no "path" makes getString throw, and the catch
                        // drops it.
                        String path = object.getString("path");
                        if (!TextUtils.isEmpty(path) && TextUtils.equals("sdk.push", path)) {
                            SocketConnectMessage ratingMessage = new SocketConnectMessage();
                            ratingMessage.setStatus(2400);
                            eventBus.post(ratingMessage);
                        }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * The reconnection listeners relay their first event argument under statuses 10
     * (reconnecting), 9 (failed), 8 (error), 7 (attempt) and 6 (reconnected); events without
     * arguments are logged but not posted.
     */
    private Emitter.Listener reconnectingListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i(TAG,"10");
            if (args != null&& args.length>0) {
                eventBus.post(new SocketConnectMessage(10, args[0]));
            }
        }
    };

    private Emitter.Listener reconnectFailedListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i(TAG,"9");
            if (args != null&& args.length>0) {
                eventBus.post(new SocketConnectMessage(9, args[0]));
            }
        }
    };

    private Emitter.Listener reconnectErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i(TAG,"8");
            if (args != null&& args.length>0) {
                eventBus.post(new SocketConnectMessage(8, args[0]));
            }
        }
    };

    private Emitter.Listener reconnectAttemptListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i(TAG,"7");
            if (args != null&& args.length>0) {
                eventBus.post(new SocketConnectMessage(7, args[0]));
            }
        }
    };

    private Emitter.Listener reconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i(TAG,"6+"+socket.connected());
            if (args != null&& args.length>0) {
                eventBus.post(new SocketConnectMessage(6, args[0]));
            }
            // Set after posting status 6 so that the following connect event reports the
            // reconnection instead of asking for settings again.
            isReconnect = true;
        }
    };

    /**
     * Posts status 5 with a fixed text rather than the error argument, which only goes to the log.
     */
    private Emitter.Listener errorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i(TAG,"5"+args[0].toString());
            eventBus.post(new SocketConnectMessage(5, "未连接"));
        }
    };

    private Emitter.Listener disconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i(TAG,"4");
            if (args != null&& args.length>0) {
                eventBus.post(new SocketConnectMessage(4, args[0]));
            }
        }
    };

    private Emitter.Listener timeoutListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i(TAG,"3");
            if (args != null&& args.length>0) {
                eventBus.post(new SocketConnectMessage(3, args[0]));
            }
        }
    };

    /**
     * On a first connect, or on any connect not marked as a reconnection, the server settings are
     * requested; after a reconnect event, status 11 is posted with a fixed text and the flag is
     * cleared, so the next plain connect requests settings again.
     */
    private Emitter.Listener connectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i(TAG,"1");

            if (isReconnect) {
                SocketConnectMessage reconnectMessage = new SocketConnectMessage();
                reconnectMessage.setStatus(11);
                reconnectMessage.setObject("重连成功");
                eventBus.post(reconnectMessage);
                isReconnect = false;
            } else {
                getSDKSetting();
            }

        }
    };

    /**
     * Posts status 2 with the first argument; unlike the other listeners it does not check args
     * for null.
     */
    private Emitter.Listener connectErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i(TAG,"2");
            if (args.length > 0)
                eventBus.post(new SocketConnectMessage(2, args[0]));
        }
    };

    // 获取setting
    public void getSDKSetting() {
        // On error, posts status 5 with the error text; on success, posts status 1 with the result
        // parsed as JSON. If both arguments are null, nothing is posted.
        socket.emit("message", SocketRequestParams.getSettingParams(), new Ack() {
            @Override
            public void call(Object... args) {
                if (args[0] != null) {
                    eventBus.post(new SocketConnectMessage(5, args[0].toString()));
                } else if (args[1] != null) {
                    try {
                        JSONObject successObject = new JSONObject(args[1].toString());
                        SocketConnectMessage message = new SocketConnectMessage();
                        message.setStatus(1);
                        message.setObject(successObject);
                        eventBus.post(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Not covered by the send timer. Either outcome sets the caller's message status to 0 and
     * posts status 2700: an empty string on error, or on success a new incoming AI message whose
     * created time is in seconds (currentTimeMillis / 1000).
     */
    public void sendAIMessage(String json, final IMMessage imMessage) {
        socket.emit("message", SocketRequestParams.getAIMessageParams(json), new Ack() {
            @Override
            public void call(Object... args) {
                if (args[0] != null) {
                    imMessage.setStatus(0);
                    SocketConnectMessage message = new SocketConnectMessage();
                    message.setStatus(2700);
                    message.setObject("");
                    eventBus.post(message);
                } else {
                    try {
                        imMessage.setStatus(0);
                        IMMessage aiMessage = new IMMessage();
                        aiMessage.setMessageType(MessageType.AI_MESSAGE);
                        aiMessage.setCreated(System.currentTimeMillis() / 1000);
                        aiMessage.setCom(true);
                        aiMessage.setMessage(Utils.dealAIMessage(args[1].toString()));
                        SocketConnectMessage message = new SocketConnectMessage();
                        message.setStatus(2700);
                        message.setObject(aiMessage);
                        eventBus.post(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 发送文本信息
    public void sendTextMessage(IMMessage message) {
        // Order matters: the emit and the timer start before the insert, and the ack in
        // sendMessage later updates this same row by tag.
        if (message == null) {
            Log.e(TAG, "IMMessage can not be null");
            return;
        }
        sendMessage(SocketRequestParams.getSendMessagesParams(message.getMessage(), message.getValue()));
        addTimerTask(message.getValue());
        IMSQLManager.insertMessage(getApplicationContext(), message);
    }

    // 再发信息
    public void resendTextMessage(IMMessage message) {
        // Sends again under the same tag without inserting a new row. If that tag's timer is still
        // running, it keeps its original deadline.
        if (message == null) {
            Log.e(TAG, "IMMessage can not be null");
            return;
        }
        sendMessage(SocketRequestParams.getSendMessagesParams(message.getMessage(), message.getValue()));
        addTimerTask(message.getValue());
    }

    // 发送图片信息
    public void sendImageMessage(String uploadToken, String tag) {
        // Both the token and the tag are needed because the stored row is found by tag and updated
        // with the upload token before the timer starts.
        if (TextUtils.isEmpty(uploadToken)||TextUtils.isEmpty(tag)) {
            Log.e(TAG, "token or tag can not be null");
            return;
        }
        sendMessage(SocketRequestParams.getSendImageUploadParams(uploadToken, tag));
        updateUploadTokenByTag(uploadToken, tag);
        addTimerTask(tag);
    }

    // 排队时发送信息
    public void sendMessageWhenInQueue(final IMMessage imMessage) {
        // The message and its tag are saved as the single queue message in preferences, which is
        // how messageListener later picks this message out of an agent-assigned push. Both ack
        // outcomes post status 3400 with the object 1; only the caller's message status differs,
        // -1 on error and 0 on success. No timer is started.
        String content = SocketRequestParams.getSendMsgParamsWhenInQueue(imMessage.getMessage(), imMessage.getValue());
        SDKPreference.insertQueueMessage(getApplicationContext(), imMessage.getMessage(), imMessage.getValue());
        sendRequest(content, new Ack() {
            @Override
            public void call(Object... args) {
                if (args[0] != null) {// 失败
                    imMessage.setStatus(-1);
                    SocketConnectMessage message = new SocketConnectMessage();
                    message.setStatus(3400);
                    message.setObject(1);
                    eventBus.post(message);
                } else if (args[1] != null) {
                    imMessage.setStatus(0);
                    SocketConnectMessage message = new SocketConnectMessage();
                    message.setStatus(3400);
                    message.setObject(1);
                    eventBus.post(message);
                }

            }
        });
    }

    // 发送音频信息
    public void sendVoiceMessage(String uploadToken, String voiceMessageTag) {
        // Same flow as sendImageMessage, but with voice upload params.
        if (TextUtils.isEmpty(uploadToken) || TextUtils.isEmpty(voiceMessageTag)) {
            Log.e(TAG, "token or tag can not be null");
            return;
        }
        sendMessage(SocketRequestParams.getSendVoiceUploadParams(uploadToken, voiceMessageTag));
        updateUploadTokenByTag(uploadToken, voiceMessageTag);
        addTimerTask(voiceMessageTag);
    }

    // 保存图片信息
    public void saveImageMessageToDB(IMMessage imMessage) {
        IMSQLManager.insertMessage(getApplicationContext(), imMessage);
    }

    // 保存音频信息
    public void saveVoiceMessageToDB(IMMessage imMessage) {
        IMSQLManager.insertMessage(getApplicationContext(), imMessage);
    }

    // 再次发送音频
    public void resendVoiceMessage(IMMessage newMessage, String uploadToken, String oldTag) {
        // Checks the new tag rather than oldTag. The old row is deleted before the new one is
        // inserted, and the timer is keyed by the new tag, so the ack updates the new row.
        if (TextUtils.isEmpty(uploadToken) || TextUtils.isEmpty(newMessage.getValue())) {
            Log.e(TAG, "token or tag can not be null");
            return;
        }
        IMSQLManager.deleteMessageByTag(getApplicationContext(), oldTag);
        sendMessage(SocketRequestParams.getSendVoiceUploadParams(uploadToken, newMessage.getValue()));
        IMSQLManager.insertMessage(getApplicationContext(), newMessage);
        addTimerTask(newMessage.getValue());
    }

    // 再次发送图片
    public void resendImageMessage(String uploadToken, String oldTag, String newTag) {
        // Checks oldTag rather than newTag. Unlike resendVoiceMessage, this inserts no row for
        // newTag; it sends, starts the timer and deletes the old row.
        if (TextUtils.isEmpty(uploadToken)||TextUtils.isEmpty(oldTag)) {
            Log.e(TAG, "token or tag can not be null");
            return;
        }
        sendMessage(SocketRequestParams.getSendImageUploadParams(uploadToken, newTag));
        addTimerTask(newTag);
        IMSQLManager.deleteMessageByTag(getApplicationContext(), oldTag);
    }

    // 发送评价
    public void sendRatingRequest(int ratingKind) {
        // Status 2500 is posted only when the server reports no error; an error ack is ignored.
        String content = SocketRequestParams.getRatingParams(ratingKind);
        socket.emit("message", content, new Ack() {

            @Override
            public void call(Object... args) {
                if (args[0] == null) {
                    SocketConnectMessage message = new SocketConnectMessage();
                    message.setStatus(2500);
                    EventBus.getDefault().post(message);
                }
            }
        });
    }

    // 通过tag删除说有关于这个信息的记录
    public void deleteMessageByTag(String tag) {
        IMSQLManager.deleteMessageByTag(getApplicationContext(), tag);
    }

    // 再发信息
    public void resendTextMessage(IMMessage newMessage, String lastTag) {
        // The old row is found by its content and lastTag and deleted, then the message goes out
        // under its new tag, and the new row is inserted after the timer starts.
        if (newMessage == null) {
            Log.e(TAG, "IMMessage can not be null");
            return;
        }
        IMSQLManager.deleteMessageByMarkAndContent(getApplicationContext(), newMessage.getMessage(), lastTag);
        sendMessage(SocketRequestParams.getSendMessagesParams(newMessage.getMessage(), newMessage.getValue()));
        addTimerTask(newMessage.getValue());
        IMSQLManager.insertMessage(getApplicationContext(), newMessage);
    }

    // 得到最后一条信息的时间
    public long getLastMessageTime() {
        return IMSQLManager.getLastMessageTime(getApplicationContext());
    }

    // 插入新的信息
    public void insertMessageToDataBase(IMMessage imMessage) {
        IMSQLManager.insertMessage(getApplicationContext(), imMessage);
    }

    // 根据tag和时间删除数据
    public void deleteRecentDateByTagAndCreated(String tag, long time) {
        IMSQLManager.deleteDateByTypeAndCreated(getApplicationContext(), tag, time);
    }

    // 根据时间得到上一页的数据
    public List<IMMessage> getLastPagesMessage(long current) {
        return IMSQLManager.getPageMessages(getApplicationContext(), current);
    }

    // 更新发送状态
    public void updateSendStatusByTag(String tag, int statu) {
        IMSQLManager.updateMessageSendStatu(getApplicationContext(), tag, statu);
    }

    // 更新token状态
    public void updateUploadTokenByTag(String token, String tag) {
        IMSQLManager.updateUploadTokenByTag(getApplicationContext(), tag, token);
    }

    // 添加信息输入定时器
    private void addTimerTask(final String tag) {
        if (!timerMap.containsKey(tag)) {
            // Each tag gets its own Timer and so its own background thread, which cancel() ends.
            Timer timer = new Timer();
            timerMap.put(tag, timer);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // 发通知 说某某信息失败
                    removeTimerTask(tag);
                    SocketConnectMessage temp = new SocketConnectMessage();
                    temp.setStatus(500);
                    temp.setObject(tag);
                    eventBus.post(temp);
                    listFailureTag.add(tag);
                    IMSQLManager.updateMessageSendStatu(getApplicationContext(), tag, -1);
                }
            }, 60 * 1000);
        }
    }

    // 移除信息输入定时器
    private void removeTimerTask(String tag) {
        // Does nothing if the tag has no timer, which is the case for an ack that arrives after
        // the timer has fired or for a message that started no timer.
        Log.i(TAG,"移除计时器");
        if (timerMap != null) {
            if (timerMap.containsKey(tag)) {
                timerMap.get(tag).cancel();
                timerMap.remove(tag);
            }
        }
    }

    /**
     * Cancels every pending timer so that none can fire after teardown, then empties the map; the
     * failure list is left as it is.
     */
    private void removeAllTask() {
        Set<String> keys = timerMap.keySet();
        for (String key : keys) {
            Timer timer = timerMap.get(key);
            timer.cancel();
            Log.i(TAG,"移除所有计时器"+key);
        }
        timerMap.clear();
    }

    /**
     * These two flags make the receiver act once per network change: isConnectNetWork allows a
     * single connect() per return of the network, and isUnConnectNetWork allows a single
     * disconnect() per loss.
     */
    private boolean isConnectNetWork = false;
    private boolean isUnConnectNetWork = true;

    // 退出
    public void offConnect() {
        // Every listener is removed before disconnect(), so subscribers get no status 4 for this
        // disconnect; reConnect afterwards reuses the same socket and the listeners it has at that
        // time.
        socket.off("connect", connectListener);
        socket.off("connect_error", connectErrorListener);
        socket.off("connect_timeout", timeoutListener);
        socket.off("disconnect", disconnectListener);
        socket.off("error", errorListener);
        socket.off("message", messageListener);
        socket.off("reconnect", reconnectListener);
        socket.off("reconnect_attempt", reconnectAttemptListener);
        socket.off("reconnect_error", reconnectErrorListener);
        socket.off("reconnect_failed", reconnectFailedListener);
        socket.off("reconnecting", reconnectingListener);
        socket.disconnect();
    }

    // 判断是否connected
    public boolean isConnected() {
        return socket.connected();
    }

    // 重新连接
    public void reConnect() {
        // Uses the socket and options built in onBind.
        socket.connect();

    }

    // 取消排队
    public void cancelQueueWaiting() {
        // An error ack is parsed as JSON, and its "message", or a fixed fallback text, is posted
        // under status 3200; an error that is not JSON throws, is caught, and nothing is posted. A
        // success posts status 3600 with an empty string.
        sendRequest(SocketRequestParams.getCancelQueueParams(), new Ack() {
            @Override
            public void call(Object... args) {
                if (args[0] != null) {
                    try {
                        JSONObject object = new JSONObject(args[0].toString());
                        SocketConnectMessage message = new SocketConnectMessage();
                        if (object != null && object.has("message")) {
                            message.setObject(object.getString("message"));
                        } else {
                            message.setObject("取消排队失败");
                        }
                        message.setStatus(3200);
                        EventBus.getDefault().post(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (args[1] != null) {
                    SocketConnectMessage message = new SocketConnectMessage();
                    message.setStatus(3600);
                    message.setObject("");
                    eventBus.post(message);
                }
            }
        });
    }

    // 请求客服
    public void sendGetAgentsRequest() {
        // An error ack posts status 2900 only when it carries a "message". A success posts status
        // 3100 with the queue "index", or -1 if there is none. For example, {"index":3} posts 3,
        // and {} posts -1.
        sendRequest(SocketRequestParams.getAgentsAssignParams(null, false), new Ack() {
            @Override
            public void call(Object... args) {
                if (args != null && args.length > 0) {
                    try {
                        if (args[0] != null) {
                            JSONObject object = new JSONObject(args[0].toString());
                            if (object != null && object.has("message")) {
                                String message = object.getString("message");
                                SocketConnectMessage connectMessage = new SocketConnectMessage();
                                connectMessage.setStatus(2900);
                                connectMessage.setObject(message);
                                EventBus.getDefault().post(connectMessage);
                            }
                        } else {
                            JSONObject object = new JSONObject(args[1].toString());
                            int index = -1;
                            if (object != null && object.has("index")) {
                                index = object.getInt("index");
                            }
                            SocketConnectMessage connectMessage = new SocketConnectMessage();
                            connectMessage.setStatus(3100);
                            connectMessage.setObject(index);
                            EventBus.getDefault().post(connectMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    // 历史信息同步
    public void sendSynchronizationMessagesRequest(int offset, String token, int limit) {
        // On success the history is posted under status 2600, but only if it is non-empty, before
        // anything is stored; each message is then inserted unless a row with its id already
        // exists. Uploads of type "amr" are not stored, and an upload message without an upload
        // ends the loop, leaving the rest unstored. Error acks and every exception are dropped
        // with no event.
        sendRequest(SocketRequestParams.getHistoryMessagesParams(offset, token, limit).toString(), new Ack() {
            @Override
            public void call(Object... args) {
                if (args!=null&&args.length>0) {
                    try {
                        if (args[0] == null) {
                            JSONObject historyMessageObject = new JSONObject(args[1].toString());
                            List<IMMessage> messages = KFSDKEntityBuilder.buildHistoryMessages(historyMessageObject);
                            if (messages == null)
                                return;
                            int size = messages.size();
                            if (size > 0) {
                                SocketConnectMessage connectMessage = new SocketConnectMessage();
                                connectMessage.setStatus(2600);
                                connectMessage.setObject(messages);
                                EventBus.getDefault().post(connectMessage);
                            }
                            for (int i = 0; i < size; i++) {
                                IMMessage message = messages.get(i);
                                if (message != null) {
                                    if (TextUtils.equals("chat.upload", message.getType())) {
                                        Upload upload = message.getUpload();
                                        if (upload == null)
                                            return;

                                        if (!TextUtils.equals("amr", upload.getType())) {
                                            if (!IMSQLManager.isContainThisMessage(getApplicationContext(), message.getId())) {
                                                IMSQLManager.insertMessage(getApplicationContext(), message);
                                            }
                                        }
                                    } else {
                                        if (!IMSQLManager.isContainThisMessage(getApplicationContext(), message.getId())) {
                                            IMSQLManager.insertMessage(getApplicationContext(), message);
                                        }
                                    }

                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Sends the content as is with the caller's ack and starts no timer.
     */
    public void sendRequest(Object content, Ack ack) {
        socket.emit("message", content, ack);
    }

    /**
     * 需要回调是否发送成功时调用
     */
    public void sendMessage(final Object... messages) {
        // On a successful ack, the server's "message" object is built into an IMMessage whose
        // value is the tag; that tag's failure mark and timer are cleared, the stored row is
        // replaced with the server's version, and status 1400 is posted. Example: for tag "abc",
        // an ack at 20 s cancels the timer, while an ack at 70 s comes after status 500 and still
        // clears the failure mark and posts 1400. Error acks are ignored, and the timer is left to
        // mark the message failed.
        socket.emit("message", messages, new Ack() {

            @Override
            public void call(Object... args) {
                if (args[0] == null) {
                    try {
                        Log.i(TAG,args[1].toString());
                        JSONObject sendObject = new JSONObject(args[1].toString());
                        JSONObject object = EntityBuilder.safeObject(sendObject, "message");
                        IMMessage imMessage = KFSDKEntityBuilder.buildMessage(object);
                        if (listFailureTag.contains(imMessage.getValue())) {
                            listFailureTag.remove(imMessage.getValue());
                        }
                        removeTimerTask(imMessage.getValue());
                        IMSQLManager.updateMessageByTag(getApplicationContext(), imMessage.getValue(), imMessage);
                        SocketConnectMessage message = new SocketConnectMessage();
                        message.setStatus(1400);
                        message.setObject(imMessage);
                        eventBus.post(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Passes the class name on to the base service's clearNotification.
     */
    public void clearNotifications(String currentClassName) {
        clearNotification(currentClassName);
    }

    /**
     * With a network present, the first such broadcast after a loss calls socket.connect(); with
     * none, the first one after having a network calls socket.disconnect(). Repeated broadcasts in
     * the same state do nothing, for example two "available" broadcasts in a row connect once. The
     * socket is checked for null because onBind may have failed before creating it.
     */
    private BroadcastReceiver netWorkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    if (!isUnConnectNetWork) {
                        isUnConnectNetWork = true;
                    }
                    if (!isConnectNetWork) {
                        isConnectNetWork = true;
                        if (socket != null)
                            socket.connect();
                    }
                } else {
                    // 设置状态未连接
                    if (isUnConnectNetWork) {
                        isUnConnectNetWork = false;
                        if (socket != null)
                            socket.disconnect();
                    }

                    if (isConnectNetWork) {
                        isConnectNetWork = false;
                    }
                }

            }
        }
    };

    /**
     * Registered once per onBind and removed in onDestroy.
     */
    private void registerNetWorkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkReceiver, filter);
    }

    private void unregisterNetWorkReceiver() {
        unregisterReceiver(netWorkReceiver);
    }
}
