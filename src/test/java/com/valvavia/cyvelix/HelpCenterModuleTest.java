package com.valvavia.cyvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.api.CallBack;
import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.internet.HttpRequestManager;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.model.Comment;
import com.cyvelix.model.MessageStatu;
import com.cyvelix.model.UserField;
import com.yodoo.crec.android.R;
import com.zaldarix.model.IMMessage;
import com.zaldarix.service.MessageService;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.activity.MyHelpCenterActivity;
import net.quanotec.app.yodoosaas.activity.WebActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import standin.helpdesk.HelpDesk;

/** K1-K3: the help center opened from My help center's FAQ button, against the help-desk stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HelpCenterModuleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestBackend server;
    private HelpDesk desk;

    @Before
    public void start() throws Exception {
        server = new TestBackend();
        desk = new HelpDesk();
        app.getSharedPreferences("yodoo_preferences", 0).edit().putString("help_address", "127.0.0.1:" + desk.start(0)).commit();
        server.member("13800000021", "secret1", "Ann", "C001");
        TestBackend.logIn("13800000021", "secret1");
    }

    @After
    public void stop() {
        desk.stop();
        server.stop();
    }

    @Test
    public void k1BrowseAndSearchArticles() throws Exception {
        String forum = desk.addForum(desk.addCategory("报销"), "报销单");
        String post = desk.addPost(forum, "如何提交报销单", "<p>填写发票后提交。</p>");
        desk.addPost(forum, "如何撤回", "<p>在单据详情点击撤回。</p>");
        MyHelpCenterActivity my = Robolectric.buildActivity(MyHelpCenterActivity.class).setup().get();
        my.findViewById(R.id.btn_role_experience).performClick();
        Intent web = TestBackend.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(my.getString(R.string.lable_org_yodoo_web), web.getExtras().getString("content"));
        HelpCenterActivity center = openHelpCenter();
        ListView categories = view(center, "kf5_help_center_listview");
        TestBackend.idleUntil(() -> categories.getAdapter().getCount() == 2);
        HelpCenterTypeActivity forums = open(categories, 1, HelpCenterTypeActivity.class);
        ListView forumList = view(forums, "kf5_help_center_listview");
        TestBackend.idleUntil(() -> forumList.getAdapter().getCount() == 3);
        HelpCenterTypeChildActivity posts = open(forumList, 1, HelpCenterTypeChildActivity.class);
        ListView postList = view(posts, "kf5_help_center_listview");
        TestBackend.idleUntil(() -> postList.getAdapter().getCount() == 4);
        HelpCenterTypeDetailsActivity details = open(postList, 1, HelpCenterTypeDetailsActivity.class);
        TextView time = view(details, "kf5_help_center_details_time");
        TestBackend.idleUntil(() -> time.getText().length() > 0);
        assertEquals("如何提交报销单", ((TextView) view(details, "kf5_help_center_details_title")).getText().toString());
        assertTrue(shadowOf((WebView) view(details, "kf5_help_center_details_webview")).getLastLoadDataWithBaseURL().data.contains("发票"));

        view(center, "kf5_serch_reminder_layout").performClick();
        EditText search = view(center, "kf5_search_content_edittext");
        search.setText("发票");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        TestBackend.idleUntil(() -> categories.getAdapter().getCount() == 2
                && "如何提交报销单".equals(((com.cyvelix.model.HelpCenterItem) categories.getAdapter().getItem(1)).getValue()));
        categories.performItemClick(null, 1, 1);
        Intent found = TestBackend.nextStarted();
        assertEquals(HelpCenterTypeDetailsActivity.class.getName(), found.getComponent().getClassName());
        assertEquals(post, found.getStringExtra("id"));
    }

    @Test
    public void k2TicketWithFieldAndAttachmentIsListedAndReplied() throws Exception {
        desk.addTicketField("field_1", "设备型号", "text");
        HelpCenterActivity center = openHelpCenter();
        view(center, "kf5_help_center_connect_us").performClick();
        Intent look = TestBackend.nextStarted();
        assertEquals(LookFeedBackActivity.class.getName(), look.getComponent().getClassName());

        // No screen of the module writes a ticket: it is sent through the module's own API, as a host app would.
        String[] reply = new String[1];
        NetCloud.getCustomField(app, new com.cyvelix.api.FieldCallBack() {
            @Override
            public void success(java.util.List<com.cyvelix.model.TicketField> fields) {
                reply[0] = fields.get(0).getName();
            }

            @Override
            public void failure(String result) {
            }
        });
        TestBackend.idleUntil(() -> reply[0] != null);
        File photo = new File(app.getCacheDir(), "screen.png");
        Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        String token = new JSONObject(send(m -> HttpRequestManager.getInstance(app).uploadAttachment(app, photo, m)))
                .getJSONArray("datas").getJSONObject(0).getString("token");
        Map<String, String> ticket = new HashMap<>();
        ticket.put("title", "无法上传发票");
        ticket.put("content", "上传发票时报错");
        ticket.put("custom_fields", "[{\"name\":\"" + reply[0] + "\",\"value\":\"Pixel 7\"}]");
        ticket.put("uploads", "[\"" + token + "\"]");
        assertEquals(0, new JSONObject(send(m -> HttpRequestManager.getInstance(app).sendCreateTicketRequest(app, ticket, m))).getInt("error"));

        LookFeedBackActivity mine = Robolectric.buildActivity(LookFeedBackActivity.class, look).setup().get();
        ListView tickets = view(mine, "kf5_look_feed_back_listview");
        TestBackend.idleUntil(() -> tickets.getAdapter().getCount() == 1);
        FeedBackDetailsActivity detail = open(tickets, 0, FeedBackDetailsActivity.class);
        ListView comments = view(detail, "kf5_activity_feed_back_details_listview");
        TestBackend.idleUntil(() -> comments.getAdapter().getCount() == 1);
        assertEquals("screen.png", ((Comment) comments.getAdapter().getItem(0)).getList().get(0).getName());

        view(detail, "kf5_message_detail").performClick();
        OrderAttributeActivity attributes = Robolectric.buildActivity(OrderAttributeActivity.class, TestBackend.nextStarted()).setup().get();
        ListView fields = view(attributes, "kf5_activity_order_attr_list_view");
        TestBackend.idleUntil(() -> fields.getAdapter().getCount() == 1);
        UserField field = (UserField) fields.getAdapter().getItem(0);
        assertEquals("设备型号 Pixel 7", field.getTitle() + " " + field.getValue());

        view(detail, "kf5_activity_feed_back_submit").performClick();
        assertEquals("请输入内容...", ShadowToast.getTextOfLatestToast());
        ((EditText) view(detail, "kf5_activity_feed_back_content")).setText("换了浏览器也不行");
        view(detail, "kf5_activity_feed_back_submit").performClick();
        TestBackend.idleUntil(() -> comments.getAdapter().getCount() == 2
                && ((Comment) comments.getAdapter().getItem(1)).getMessageStatu() == MessageStatu.SUCCESS);
        assertTrue(desk.tickets().contains("换了浏览器也不行"));
    }

    @Test
    public void k3ChatWithAgentAndUnreadCount() throws Exception {
        openHelpCenter();
        desk.addAgent("Lily");
        desk.queueReply("您好，请问有什么可以帮您？");
        // The host binds the service as Android would: the activity's bind reaches this service's onBind.
        ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class),
                service.get().new MyBinder());
        ActivityController<ZaldaRixActivity> controller = Robolectric.buildActivity(ZaldaRixActivity.class).setup();
        ZaldaRixActivity chat = controller.get();
        Intent[] bound = new Intent[1];
        TestBackend.idleUntil(() -> (bound[0] = shadowOf(app).getNextStartedService()) != null);
        service.get().onBind(bound[0]);
        TextView title = view(chat, "kf5_title");
        TestBackend.idleUntil(() -> "Lily".equals(title.getText().toString()));

        ListView messages = view(chat, "kf5_chat_listview");
        ((EditText) view(chat, "kf5_chat_edittext")).setText("发票上传失败");
        view(chat, "kf5_chat_send").performClick();
        TestBackend.idleUntil(() -> messages.getAdapter().getCount() == 2);
        IMMessage answer = (IMMessage) messages.getAdapter().getItem(1);
        assertTrue(answer.isCom());
        assertEquals("您好，请问有什么可以帮您？", answer.getMessage());

        ((EditText) view(chat, "kf5_chat_edittext")).setText("还在吗");
        view(chat, "kf5_chat_send").performClick();
        TestBackend.idleUntil(() -> ((IMMessage) messages.getAdapter().getItem(2)).getStatus() == 0);
        controller.pause().stop().destroy();
        service.destroy();
        desk.queueReply("在的，已为您处理");
        String[] count = new String[1];
        NetCloud.getIMUnReadMessageCount(app, new CallBack() {
            @Override
            public void onSuccess(String result) {
                count[0] = result;
            }

            @Override
            public void onFailure(String result) {
            }
        });
        TestBackend.idleUntil(() -> count[0] != null);
        assertEquals(1, new JSONObject(count[0]).getInt("count"));
    }

    /** My help center's FAQ button, as the logged-in member: the help center it opens. */
    private HelpCenterActivity openHelpCenter() throws Exception {
        MyHelpCenterActivity my = Robolectric.buildActivity(MyHelpCenterActivity.class).setup().get();
        my.findViewById(R.id.btn_faq).performClick();
        Intent next = TestBackend.nextStarted();
        assertEquals(HelpCenterActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HelpCenterActivity.class, next).setup().get();
    }

    /** Taps a row; returns the screen it opens, started. */
    private static <T extends Activity> T open(ListView list, int position, Class<T> screen) throws Exception {
        list.performItemClick(null, position, position);
        Intent next = TestBackend.nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity activity, String name) {
        return (T) activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private interface Request {
        void send(HttpRequestCallBack callBack);
    }

    /** One module request; the raw answer. */
    private static String send(Request request) throws Exception {
        String[] answer = new String[1];
        request.send(new HttpRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                answer[0] = response;
            }

            @Override
            public void onFailure(String response) {
                answer[0] = response;
            }

            @Override
            public void onStart() {
            }
        });
        TestBackend.idleUntil(() -> answer[0] != null);
        return answer[0];
    }
}
