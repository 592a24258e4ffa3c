/*
 * Drives the help center end to end under Robolectric. Each test starts a local TestBackend and a
 * HelpDesk server, writes the desk's port into shared preferences and logs a member into the main
 * screen. From there it walks from the Find tab through My help center to the help-center screens.
 * The helpers build on each other: myHelpCenter opens My help center, openHelpCenter goes on
 * through the FAQ button, and openTickets goes one step further to the member's tickets. Every
 * screen reached is read from the next started intent, checked for its class, then built and set
 * up by Robolectric. So each assertion runs against what the previous screen actually launched.
 */
package com.valvavia.cyvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.api.CallBack;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.model.Comment;
import com.cyvelix.model.MessageStatu;
import com.cyvelix.model.Requester;
import com.yodoo.crec.android.R;
import com.zaldarix.model.IMMessage;
import com.zaldarix.service.MessageService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.activity.MainActivity;
import net.quanotec.app.yodoosaas.activity.MyHelpCenterActivity;
import net.quanotec.app.yodoosaas.activity.WebActivity;
import net.quanotec.app.yodoosaas.fragment.FindFragment;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.helpdesk.HelpDesk;

/** K1-K3: the help center opened from the Find tab's My help center, its tickets and service chat, against the help-desk stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HelpCenterModuleTest {

    /**
     * The Robolectric application shared by the whole class: its shared preferences carry the
     * help-desk address, and its shadow records the activities and services started from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both servers and the main screen are created fresh in start and released in stop, so no test
     * sees another test's members, posts or tickets.
     */
    private TestBackend server;
    private HelpDesk desk;
    private MainActivity main;

    /**
     * Runs before each test, in a fixed order: the help-desk address and the member must exist
     * before the main screen is built with that member's login intent.
     */
    @Before
    public void start() throws Exception {
        server = new TestBackend();
        desk = new HelpDesk();
        app.getSharedPreferences("yodoo_preferences", 0).edit().putString("help_address", "127.0.0.1:" + desk.start(0)).commit();
        server.member("13800000021", "secret1", "Ann", "C001");
        main = Robolectric.buildActivity(MainActivity.class, TestBackend.logIn("13800000021", "secret1")).setup().get();
        // Clearing the queue means later checks of the next started activity see only what the
        // test's own taps start.
        shadowOf(app).clearNextStartedActivities(); // the profile check the main screen opens
    }

    /**
     * Runs after each test and shuts down the help desk before the backend.
     */
    @After
    public void stop() {
        desk.stop();
        server.stop();
    }

    @Test
    public void k1BrowseAndSearchArticles() throws Exception {
        // One category holding one forum with two posts. The lists below are expected to reach 2,
        // 3 and 4 rows for these, and position 1 is tapped at each level to reach the first post.
        String forum = desk.addForum(desk.addCategory("报销"), "报销单");
        // The first post's id is kept so that the search result at the end can be matched against
        // it.
        String post = desk.addPost(forum, "如何提交报销单", "<p>填写发票后提交。</p>");
        desk.addPost(forum, "如何撤回", "<p>在单据详情点击撤回。</p>");
        MyHelpCenterActivity my = myHelpCenter();
        // The role-experience button leaves the help desk entirely: it starts a WebActivity whose
        // "content" extra is the lable_org_yodoo_web string.
        my.findViewById(R.id.btn_role_experience).performClick();
        Intent web = TestBackend.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(my.getString(R.string.lable_org_yodoo_web), web.getExtras().getString("content"));
        // openHelpCenter opens its own My help center again from the main screen; the one above
        // only serves the web-button check.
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
        // The details screen is checked only once its time text is non-empty, after which the
        // title and body must belong to the first post.
        TestBackend.idleUntil(() -> time.getText().length() > 0);
        assertEquals("如何提交报销单", ((TextView) view(details, "kf5_help_center_details_title")).getText().toString());
        // getLastLoadDataWithBaseURL is the shadow's record of the HTML handed to the web view, so
        // this matches the post's source text, not rendered output.
        assertTrue(shadowOf((WebView) view(details, "kf5_help_center_details_webview")).getLastLoadDataWithBaseURL().data.contains("发票"));

        // The search reminder reveals the search field on the same help-center screen. An Enter
        // key-up event then submits the query.
        view(center, "kf5_serch_reminder_layout").performClick();
        EditText search = view(center, "kf5_search_content_edittext");
        search.setText("发票");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The search results take the place of the category rows in the same list: still two rows,
        // with the matching post's title in row 1. Tapping that row must open the details for the
        // id saved from addPost.
        TestBackend.idleUntil(() -> categories.getAdapter().getCount() == 2
                && "如何提交报销单".equals(((com.cyvelix.model.HelpCenterItem) categories.getAdapter().getItem(1)).getValue()));
        categories.performItemClick(null, 1, 1);
        Intent found = TestBackend.nextStarted();
        assertEquals(HelpCenterTypeDetailsActivity.class.getName(), found.getComponent().getClassName());
        assertEquals(post, found.getStringExtra("id"));
    }

    @Test
    public void k2TicketWrittenListedAndReplied() throws Exception {
        // The ticket screen also carries the form for writing a ticket; submitting it is expected
        // to list exactly one ticket.
        LookFeedBackActivity mine = openTickets();
        ListView tickets = view(mine, "kf5_look_feed_back_listview");
        ((EditText) view(mine, "kf5_activity_feed_back_content")).setText("上传发票时报错");
        view(mine, "kf5_activity_feed_back_submit").performClick();
        TestBackend.idleUntil(() -> tickets.getAdapter().getCount() == 1);
        // The help desk replies to that ticket before its detail screen opens, so the detail is
        // expected to show two comments: the member's text and the agent's reply. The Requester's
        // numeric id is passed to the desk as a string.
        desk.replyTicket(String.valueOf(((Requester) tickets.getAdapter().getItem(0)).getId()), "Lily", "请换一个浏览器试试");

        FeedBackDetailsActivity detail = open(tickets, 0, FeedBackDetailsActivity.class);
        ListView comments = view(detail, "kf5_activity_feed_back_details_listview");
        TestBackend.idleUntil(() -> comments.getAdapter().getCount() == 2);
        assertEquals("请换一个浏览器试试", ((Comment) comments.getAdapter().getItem(1)).getContent());
        // A submit with the content field still empty is rejected with a toast.
        view(detail, "kf5_activity_feed_back_submit").performClick();
        assertEquals("请输入内容...", ShadowToast.getTextOfLatestToast());
        ((EditText) view(detail, "kf5_activity_feed_back_content")).setText("换了浏览器也不行");
        view(detail, "kf5_activity_feed_back_submit").performClick();
        // The third comment must reach MessageStatu.SUCCESS. The desk's ticket data must then
        // contain the text, which shows it reached the server and not only the list.
        TestBackend.idleUntil(() -> comments.getAdapter().getCount() == 3
                && ((Comment) comments.getAdapter().getItem(2)).getMessageStatu() == MessageStatu.SUCCESS);
        assertTrue(desk.tickets().contains("换了浏览器也不行"));
    }

    @Test
    public void k2EachAttachmentIsDeletedByItsOwnConfirmation() throws Exception {
        LookFeedBackActivity mine = openTickets();
        ListView tickets = view(mine, "kf5_look_feed_back_listview");
        ((EditText) view(mine, "kf5_activity_feed_back_content")).setText("发票图片传不上去");
        view(mine, "kf5_activity_feed_back_submit").performClick();
        TestBackend.idleUntil(() -> tickets.getAdapter().getCount() == 1);
        FeedBackDetailsActivity detail = open(tickets, 0, FeedBackDetailsActivity.class);
        ArrayList<String> picked = new ArrayList<>();
        // Two 64-byte files in the cache directory play the picked images. Their absolute paths
        // come back under "select_result", the way the album screen answers.
        for (String name : new String[]{"first.png", "second.png"}) {
            File image = new File(app.getCacheDir(), name);
            Files.write(image.toPath(), new byte[64]);
            picked.add(image.getAbsolutePath());
        }
        // choice_img and then select_img bring up the source dialog. The album entry's started
        // intent is then answered with RESULT_OK through receiveResult.
        view(detail, "kf5_activity_feed_back_choice_img").performClick();
        view(detail, "kf5_activity_feed_back_select_img").performClick();
        tap("相册");
        shadowOf(detail).receiveResult(TestBackend.nextStarted(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", picked));
        LinearLayout attached = view(detail, "kf5_image_container_layout");
        assertEquals(2, attached.getChildCount());
        // After each delete the remaining thumbnail is found again at child 0, so the same tap
        // removes the next one.
        attached.getChildAt(0).findViewById(R.id.kf5_imageview).performClick();
        tap("删除");
        assertEquals(1, attached.getChildCount());
        attached.getChildAt(0).findViewById(R.id.kf5_imageview).performClick();
        tap("删除");
        assertEquals(0, attached.getChildCount());

        // a photo: the camera writes it through the app's own content uri
        // (each test is a new process on a phone, but the provider keeps the first test's storage folders in a static field)
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        view(detail, "kf5_activity_feed_back_select_img").performClick();
        tap("相机");
        Intent capture = TestBackend.nextStarted();
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        // A camera writes to the EXTRA_OUTPUT uri and returns no data. The file named by the uri's
        // last segment is therefore written under external storage, and the result carries a null
        // intent. Exactly one thumbnail is expected afterwards.
        Files.write(new File(Environment.getExternalStorageDirectory(), photo.getLastPathSegment()).toPath(), new byte[64]);
        shadowOf(detail).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(1, attached.getChildCount());
    }

    @Test
    public void k3ChatWithAgentAndUnreadCount() throws Exception {
        LookFeedBackActivity tickets = openTickets();
        desk.addAgent("Lily");
        desk.queueReply("您好，请问有什么可以帮您？");
        // The host binds the service as Android would: the activity's bind reaches this service's onBind.
        ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create();
        // Robolectric performs no real bind, so the shadow application is told which
        // MessageService binder to hand out for that component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class),
                service.get().new MyBinder());
        view(tickets, "kf5_look_feed_back_chat").performClick();
        Intent open = TestBackend.nextStarted();
        assertEquals(ZaldaRixActivity.class.getName(), open.getComponent().getClassName());
        // The controller is kept so the chat can later be paused, stopped and destroyed in order
        // before the unread count is read.
        ActivityController<ZaldaRixActivity> controller = Robolectric.buildActivity(ZaldaRixActivity.class, open).setup();
        ZaldaRixActivity chat = controller.get();
        Intent[] bound = new Intent[1];
        // The one-element array carries the started service intent out of the lambda. onBind is
        // then called with that intent by hand, as a real bind would do.
        TestBackend.idleUntil(() -> (bound[0] = shadowOf(app).getNextStartedService()) != null);
        service.get().onBind(bound[0]);
        TextView title = view(chat, "kf5_title");
        // The title showing "Lily" marks the chat as taken by the agent added to the desk above.
        TestBackend.idleUntil(() -> "Lily".equals(title.getText().toString()));

        ListView messages = view(chat, "kf5_chat_listview");
        ((EditText) view(chat, "kf5_chat_edittext")).setText("发票上传失败");
        view(chat, "kf5_chat_send").performClick();
        // The sent text and the queued reply make two rows. Row 1 must come from the other side
        // (isCom) and carry the queued greeting.
        TestBackend.idleUntil(() -> messages.getAdapter().getCount() == 2);
        IMMessage answer = (IMMessage) messages.getAdapter().getItem(1);
        assertTrue(answer.isCom());
        assertEquals("您好，请问有什么可以帮您？", answer.getMessage());

        ((EditText) view(chat, "kf5_chat_edittext")).setText("还在吗");
        view(chat, "kf5_chat_send").performClick();
        // The test waits for the second message's status to read 0 before it closes the chat and
        // its service.
        TestBackend.idleUntil(() -> ((IMMessage) messages.getAdapter().getItem(2)).getStatus() == 0);
        controller.pause().stop().destroy();
        service.destroy();
        // This reply is queued after the chat and its service are gone, so the unread count
        // requested next must report exactly 1.
        desk.queueReply("在的，已为您处理");
        String[] count = new String[1];
        // The callback runs asynchronously, so count is a one-element array the anonymous class
        // can write to. onFailure stores nothing.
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

    /** The Find tab's help-center entry of the main screen: My help center. */
    private MyHelpCenterActivity myHelpCenter() throws Exception {
        // The Find tab must be shown and the main looper idled so that its fragment and list exist
        // before the row is tapped.
        main.findViewById(R.id.btn_find).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only the FindFragment's list receives the tap at position 5. The assertion below
            // confirms it started MyHelpCenterActivity.
            if (f instanceof FindFragment) ((ListView) f.getView()).performItemClick(null, 5, 5);
        }
        Intent next = TestBackend.nextStarted();
        assertEquals(MyHelpCenterActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MyHelpCenterActivity.class, next).setup().get();
    }

    /** My help center's FAQ button, as the logged-in member: the help center it opens. */
    private HelpCenterActivity openHelpCenter() throws Exception {
        MyHelpCenterActivity my = myHelpCenter();
        my.findViewById(R.id.btn_faq).performClick();
        Intent next = TestBackend.nextStarted();
        assertEquals(HelpCenterActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HelpCenterActivity.class, next).setup().get();
    }

    /** The help center's "contact us": the member's tickets. */
    private LookFeedBackActivity openTickets() throws Exception {
        HelpCenterActivity center = openHelpCenter();
        view(center, "kf5_help_center_connect_us").performClick();
        Intent look = TestBackend.nextStarted();
        assertEquals(LookFeedBackActivity.class.getName(), look.getComponent().getClassName());
        return Robolectric.buildActivity(LookFeedBackActivity.class, look).setup().get();
    }

    /** Taps a row; returns the screen it opens, started. */
    private static <T extends Activity> T open(ListView list, int position, Class<T> screen) throws Exception {
        // The row view is null and the position doubles as the row id; the list's click listener
        // starts the next screen. setup takes the built activity through creation to resume, so
        // its views and loads are live.
        list.performItemClick(null, position, position);
        Intent next = TestBackend.nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Taps the button or row of the shown dialog that reads text. */
    private static void tap(String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText finds views whose text contains the string, ignoring case. The
        // exact-equality check below narrows that to whole matches, and each whole match is
        // clicked.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (text.equals(((TextView) v).getText().toString())) v.performClick();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity activity, String name) {
        // The id is resolved by name at runtime, for views the tests do not reach through R.id.
        // getIdentifier returns 0 when the name is unknown.
        return (T) activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }
}
