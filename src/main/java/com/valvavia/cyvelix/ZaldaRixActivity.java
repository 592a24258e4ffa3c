/*
 * Runs the online support chat screen, from creating the chat user to sending and showing
 * messages. setUpData registers for EventBus events and starts initIMUser. A successful HTTP reply
 * yields an IMUser, and connect then binds MessageService with a url built from that user. The
 * service's events come back through onSocketEvent, which updates the status line, the title,
 * queueIndex and the shared messages list. sendText gives each outgoing message a random tag, and
 * later echo or failure events find the message by that tag and change its status. onDestroy
 * undoes the EventBus registration and the binding.
 */
package com.valvavia.cyvelix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.api.EmojiFragmentClickCallBack;
import com.cyvelix.fragment.EmojiFragment;
import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.internet.HttpRequestManager;
import com.cyvelix.internet.HttpRequestParams;
import com.cyvelix.model.IMUser;
import com.cyvelix.utils.SDKPreference;
import com.cyvelix.utils.Utils;
import com.google.gson.Gson;
import com.zaldarix.emojicon.emoji.Emojicon;
import com.zaldarix.model.Agent;
import com.zaldarix.model.IMMessage;
import com.zaldarix.model.MessageType;
import com.zaldarix.model.SocketConnectMessage;
import com.zaldarix.service.MessageService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 在线客服：创建聊天用户后绑定 MessageService（socket.io），请求分配客服，收发文字和表情；
 * 连接、排队、客服和消息的变化经事件总线上的 SocketConnectMessage 送到本页。
 */
public class ZaldaRixActivity extends BaseActivity implements View.OnClickListener, EmojiFragmentClickCallBack {

    private ImageView imgBack;
    private TextView tvTitle;
    private TextView tvStatus;
    private ListView listView;
    private EditText etContent;
    private TextView tvSend;
    private ImageView imgEmoji;
    private FrameLayout emojiLayout;
    /**
     * Backing list of ChatAdapter, so every change to it is followed by notifyDataSetChanged. It
     * is only changed from sendText (a click) and from onSocketEvent, which EventBus delivers on
     * the main thread.
     */
    private final List<IMMessage> messages = new ArrayList<>();
    private ChatAdapter adapter;
    /**
     * Stays null until onServiceConnected runs and becomes null again on disconnect, so every use
     * first checks it.
     */
    private MessageService messageService;
    /**
     * Holds the result of bindService, so that onDestroy only unbinds a binding that was accepted.
     */
    private boolean bound;
    /**
     * The emoji fragment is added on the first open only; later toggles just change emojiLayout's
     * visibility.
     */
    private boolean emojiAdded;
    /** Place in the waiting queue; above 0 while waiting for an agent. */
    private int queueIndex;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because connect only ever binds to MessageService.
            messageService = ((MessageService.MyBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            messageService = null;
        }
    };

    @Override
    protected String getLayoutName() {
        return "kf5_activity_kf5_chat";
    }

    @Override
    protected void initView() {
        imgBack = (ImageView) getWidgetByID("kf5_return_img");
        imgBack.setOnClickListener(this);
        tvTitle = (TextView) getWidgetByID("kf5_title");
        tvTitle.setText("在线客服");
        tvStatus = (TextView) getWidgetByID("kf5_chat_status");
        listView = (ListView) getWidgetByID("kf5_chat_listview");
        etContent = (EditText) getWidgetByID("kf5_chat_edittext");
        // Tapping the input goes to onClick, which hides the emoji panel so it does not sit beside
        // the keyboard.
        etContent.setOnClickListener(this);
        tvSend = (TextView) getWidgetByID("kf5_chat_send");
        tvSend.setOnClickListener(this);
        imgEmoji = (ImageView) getWidgetByID("kf5_chat_emoji_img");
        imgEmoji.setOnClickListener(this);
        emojiLayout = (FrameLayout) getWidgetByID("kf5_chat_emoji_layout");
    }

    @Override
    protected void setUpData() {
        super.setUpData();
        adapter = new ChatAdapter();
        listView.setAdapter(adapter);
        // Registration happens before initIMUser starts the chain that ends in binding, so the
        // subscriber is in place before the service can post anything; onDestroy removes it.
        EventBus.getDefault().register(this);
        tvStatus.setText("正在连接...");
        initIMUser();
    }

    /** Creates (or finds) the chat user on the help desk, then opens the chat connection. */
    private void initIMUser() {
        // UI work from these callbacks goes only through showStatus and connect, which both post
        // to the UI thread, so it does not matter which thread calls back.
        HttpRequestManager.getInstance(activity).sendInitIMUserRequest(activity, HttpRequestParams.getPostParams(activity),
                new HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONObject user = object.optJSONObject("user");
                            // Both conditions must hold. For example, {"error":1,"message":"x"}
                            // shows "连接失败：x" and nothing is bound.
                            if (object.optInt("error") == 0 && user != null) {
                                IMUser imUser = new Gson().fromJson(user.toString(), IMUser.class);
                                // The user is stored before binding, so it is already saved when
                                // the service starts.
                                SDKPreference.saveIMUserInfo(activity, imUser);
                                connect(imUser);
                            } else {
                                showStatus("连接失败：" + object.optString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showStatus("连接失败");
                        }
                    }

                    @Override
                    public void onFailure(String response) {
                        showStatus("连接失败，请检查网络");
                    }

                    @Override
                    public void onStart() {

                    }
                });
    }

    private void connect(final IMUser imUser) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The HTTP reply can come after the user has left. Binding then would create a
                // binding that nothing later undoes, so the finishing check stops it.
                if (isFinishing()) {
                    return;
                }
                Intent intent = new Intent(activity, MessageService.class);
                // The user's id is appended as a user_id parameter to the communal params string,
                // and the result is passed to the service as its "url" extra.
                intent.putExtra("url", HttpRequestParams.getCommunalParams(activity) + "&user_id=" + imUser.getId());
                // BIND_AUTO_CREATE starts the service if it is not running. The returned flag is
                // what onDestroy checks.
                bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
            }
        });
    }

    private void showStatus(final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvStatus.setText(status);
                // An empty status hides the line entirely; this is how the other methods clear it,
                // for example after an agent is assigned.
                tvStatus.setVisibility(TextUtils.isEmpty(status) ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * MAIN mode lets this method touch views directly. The showStatus calls here still go through
     * runOnUiThread, which runs at once when already on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(SocketConnectMessage event) {
        switch (event.getStatus()) {
            case 1:
            case 11:
                // Connected (settings received) or reconnected: ask for an agent.
                showStatus("");
                // If the service is not connected yet, no agent request is sent and nothing here
                // tries again.
                if (messageService != null) {
                    messageService.sendGetAgentsRequest();
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 9:
                showStatus("未连接");
                break;
            case 6:
            case 7:
            case 10:
                showStatus("正在重新连接...");
                break;
            case 3100:
                // The payload is an Integer position in the queue. For example, 3 shows
                // "排队中，您前面还有3人", and 0 clears the line and returns sendText to the normal path.
                queueIndex = (Integer) event.getObject();
                showStatus(queueIndex > 0 ? "排队中，您前面还有" + queueIndex + "人" : "");
                break;
            case 3500:
                JSONObject queue = (JSONObject) event.getObject();
                // The current position is the default, so a payload without "index" keeps it. With
                // queueIndex 2 and {}, the position stays 2.
                queueIndex = queue.optInt("index", queueIndex);
                showStatus(queueIndex > 0 ? "排队中，您前面还有" + queueIndex + "人" : "");
                break;
            case 3300:
                // Resetting the position makes sendText use sendTextMessage again instead of the
                // queue path.
                queueIndex = 0;
                Agent agent = (Agent) event.getObject();
                showStatus("");
                // An agent with an empty display name leaves the default title in place.
                tvTitle.setText(TextUtils.isEmpty(agent.getDisplay_name()) ? "在线客服" : agent.getDisplay_name());
                break;
            case 2200:
                showStatus("暂无客服在线，您可以留言");
                break;
            case 2900:
            case 3200:
                showToast(String.valueOf(event.getObject()));
                break;
            case 300:
            case 400:
            case 2700:
                // Only IMMessage payloads are shown; any other object with these statuses is
                // ignored.
                if (event.getObject() instanceof IMMessage) {
                    addMessage((IMMessage) event.getObject());
                }
                break;
            case 1400:
                // The echo's value is the tag that sendText set. The matching local message
                // becomes sent (0) and takes the server id; an echo with no match changes nothing.
                IMMessage echo = (IMMessage) event.getObject();
                IMMessage sent = findByTag(echo.getValue());
                if (sent != null) {
                    sent.setStatus(0);
                    sent.setId(echo.getId());
                    adapter.notifyDataSetChanged();
                }
                break;
            case 500:
                // The payload here is the tag string itself, and the matched message is marked
                // failed (-1) so its row shows the failure label.
                IMMessage failed = findByTag((String) event.getObject());
                if (failed != null) {
                    failed.setStatus(-1);
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Linear scan that returns the first match. TextUtils.equals treats two nulls as equal, so a
     * null tag matches the first message without a value.
     */
    private IMMessage findByTag(String tag) {
        for (IMMessage message : messages) {
            if (TextUtils.equals(tag, message.getValue())) {
                return message;
            }
        }
        return null;
    }

    private void addMessage(IMMessage message) {
        // A message already shown (same tag, not from the agent side) is only updated.
        if (!message.isCom() && message.getValue() != null && findByTag(message.getValue()) != null) {
            return;
        }
        messages.add(message);
        adapter.notifyDataSetChanged();
        // Selects the new last row so that the list scrolls to the newest message.
        listView.setSelection(messages.size() - 1);
    }

    private void sendText() {
        String content = etContent.getText().toString();
        // Input that is only whitespace is rejected, but the untrimmed text is what gets sent.
        if (TextUtils.isEmpty(content.trim())) {
            showToast("请输入内容...");
            return;
        }
        // Without a connected service the text stays in the box, so the user can retry.
        if (messageService == null || !messageService.isConnected()) {
            showToast("未连接，请稍后重试");
            return;
        }
        IMMessage message = new IMMessage();
        message.setMessage(content);
        // A fresh UUID tag is what links the later echo (1400) or failure (500) event back to this
        // exact message.
        message.setValue(UUID.randomUUID().toString());
        message.setType("chat.msg");
        message.setMessageType(MessageType.TEXT);
        message.setCom(false);
        // Status 1 makes the row show "发送中..." until an echo sets 0 or a failure sets -1.
        message.setStatus(1);
        // Stored in seconds, matching the unit of IMMessage.created.
        message.setCreated(System.currentTimeMillis() / 1000);
        // While queueIndex is above 0 the message goes through the queue path instead.
        if (queueIndex > 0) {
            messageService.sendMessageWhenInQueue(message);
        } else {
            messageService.sendTextMessage(message);
        }
        etContent.setText("");
        addMessage(message);
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            finish();
        } else if (v == tvSend) {
            sendText();
        } else if (v == imgEmoji) {
            if (emojiLayout.getVisibility() == View.VISIBLE) {
                emojiLayout.setVisibility(View.GONE);
            } else {
                // The keyboard is hidden first so that it and the panel are not both open.
                Utils.hideSoftInput(activity, etContent);
                if (!emojiAdded) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(emojiLayout.getId(), EmojiFragment.newInstance(false)).commit();
                    emojiAdded = true;
                }
                emojiLayout.setVisibility(View.VISIBLE);
            }
        } else if (v == etContent) {
            emojiLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // getSelectionStart and getSelectionEnd return -1 when there is no cursor, so they are
        // clamped to 0. Min and max handle a backward selection: start 5, end 2 replaces the range
        // 2..5 with the emoji.
        int start = Math.max(etContent.getSelectionStart(), 0);
        int end = Math.max(etContent.getSelectionEnd(), 0);
        etContent.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        // Action 0 is ACTION_DOWN, so the EditText handles this DEL key like a keyboard backspace
        // and deletes before the cursor.
        etContent.dispatchKeyEvent(new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard covers an activity destroyed before setUpData registered it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Resetting bound means a later call does not unbind a second time.
        if (bound) {
            unbindService(connection);
            bound = false;
        }
    }

    /**
     * Rows are built in code as a vertical LinearLayout: child 0 is the message text and child 1
     * the status label. getView relies on these indexes when it reuses a row.
     */
    private class ChatAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public IMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                // 8dp converted to pixels. At density 2.0 that is 16 px of padding on the row and
                // on the bubble.
                int padding = (int) (8 * getResources().getDisplayMetrics().density);
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.VERTICAL);
                row.setPadding(padding, padding, padding, padding);
                TextView content = new TextView(activity);
                content.setTextSize(16);
                content.setPadding(padding, padding, padding, padding);
                row.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                TextView state = new TextView(activity);
                state.setTextSize(12);
                state.setTextColor(Color.parseColor("#FD4A2E"));
                row.addView(state);
            }
            IMMessage message = getItem(position);
            TextView content = (TextView) row.getChildAt(0);
            TextView state = (TextView) row.getChildAt(1);
            String text = message.getMessage();
            // A message with no text but with an upload shows "[文件] " plus the file name, or just
            // the prefix when the name is null.
            if (TextUtils.isEmpty(text) && message.getUpload() != null) {
                text = "[文件] " + (message.getUpload().getName() == null ? "" : message.getUpload().getName());
            }
            content.setText(text);
            // Messages from the agent side align to the start with a grey bubble; the user's own
            // align to the end with a blue one.
            row.setGravity(message.isCom() ? Gravity.START : Gravity.END);
            content.setBackgroundColor(message.isCom() ? Color.parseColor("#EEEEEE") : Color.parseColor("#C8E6FF"));
            content.setTextColor(Color.parseColor("#333333"));
            // Only the user's own messages get a label (1 sending, -1 failed). Every other case
            // hides it, so a reused row does not keep an old label.
            if (!message.isCom() && message.getStatus() == 1) {
                state.setText("发送中...");
                state.setVisibility(View.VISIBLE);
            } else if (!message.isCom() && message.getStatus() == -1) {
                state.setText("发送失败");
                state.setVisibility(View.VISIBLE);
            } else {
                state.setVisibility(View.GONE);
            }
            return row;
        }
    }
}
