/*
 * Walks the group screens under Robolectric against a TestBackend that is created before each test
 * and stopped after it, so the two tests share no server data. Setup registers colleagues through
 * NoticeTest helpers and keeps one more colleague's IM id in carlIm. Each step builds the activity
 * the previous click started, found through WebConsoleLoginTest.started or
 * TestBackend.nextStarted, and passes results back with receiveResult. Outcomes are checked on the
 * server through group, which reads the first group that c[0]'s token can see.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.easemob.EMCallBack;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.AppContext;
import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.entity.User;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J29: a group made from chosen colleagues on the Contact tab's groups, its members viewed, its owner switched; joined by scanning its QR code. */
@RunWith(RobolectricTestRunner.class)
public class GroupManageTest {

    /**
     * A fresh backend for each test: created in startBackend and stopped in stopBackend.
     */
    private TestBackend server;
    /**
     * Values from NoticeTest.colleagues, used here as follows: c[0] is a token for server calls,
     * c[1] is a token whose users/me gives the expected new owner's id, and c[2] is an IM id that
     * is matched against easemob ids and put in userIms.
     */
    private String[] c;
    /**
     * The element [1] of what NoticeTest.colleague returns; only the QR test uses it, expecting it
     * in the group's userIms after the join.
     */
    private String carlIm;

    @Before
    public void startBackend() throws Exception {
        server = new TestBackend();
        c = NoticeTest.colleagues(server);
        // This phone number and password are the ones the QR test later logs in with.
        carlIm = NoticeTest.colleague(server, c[0], "13800000103", "secret3", "Carl")[1];
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /**
     * Builds a group from every chooser row, checks the server holds three members, views the
     * members, then picks the candidate whose easemob id is c[2] as owner and waits for the owner
     * id to equal c[1]'s users/me id.
     */
    @Test
    public void groupMadeFromChosenColleaguesAndOwnerSwitched() throws Exception {
        MainActivity main = NoticeTest.main("13800000101", "secret1");
        NoticeTest.contactTab(main).performItemClick(null, 0, 0); // my groups; the colleagues come onto this phone
        // The chooser reads the application's contact users, so they must be loaded before it is
        // built; otherwise it could show no rows.
        TestBackend.idleUntil(() -> YodooApplication.getInstance().getContactUsers() != null);
        GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class, WebConsoleLoginTest.started(GroupsActivity.class)).setup().get();
        groups.getRightButton().performClick();
        Intent pick = WebConsoleLoginTest.started(ChooseColleaguesActivity.class);
        ChooseColleaguesActivity choose = Robolectric.buildActivity(ChooseColleaguesActivity.class, pick).setup().get();
        ListView list = choose.getListView();
        // The chooser's rows load asynchronously, and the loop below clicks every row, so both
        // must be present first.
        TestBackend.idleUntil(() -> choose.getAdapter().getCount() == 2);
        ListAdapter rows = choose.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) rows.getView(i, null, list).performClick();
        choose.findViewById(R.id.btn_save).performClick();
        // Hands the chooser's result to GroupsActivity as the system would; a ChatActivity start
        // is expected right after.
        shadowOf(groups).receiveResult(pick, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, WebConsoleLoginTest.started(ChatActivity.class)).setup().get();
        JsonObject group = group(c[0]);
        // Only two rows were chosen, so the third entry in userIms does not come from the chooser.
        assertEquals(3, group.getAsJsonArray("userIms").size());

        chat.getRightImageButton().performClick();
        GroupSetActivity set = Robolectric.buildActivity(GroupSetActivity.class, WebConsoleLoginTest.started(GroupSetActivity.class)).setup().get();
        // the members viewed first, then the owner switched: each screen gets its own answer
        set.findViewById(R.id.tv_member_count).performClick();
        GroupMemberActivity members = Robolectric.buildActivity(GroupMemberActivity.class, TestBackend.nextStarted()).setup().get();
        ListView memberList = (ListView) members.findViewById(R.id.lv_contact);
        // The member list has header rows, so two data rows means the count equals headers plus
        // two.
        TestBackend.idleUntil(() -> memberList.getCount() == memberList.getHeaderViewsCount() + 2);
        members.finish();
        set.findViewById(R.id.rl_owner).performClick();
        Intent owners = WebConsoleLoginTest.started(SwitchOwnerActivity.class);
        SwitchOwnerActivity switching = Robolectric.buildActivity(SwitchOwnerActivity.class, owners).setup().get();
        ListView candidates = (ListView) switching.findViewById(R.id.lv_contact);
        assertEquals(2, candidates.getCount() - candidates.getHeaderViewsCount());
        // Item positions count the header rows, so the loop starts after them and clicks only the
        // row whose easemob id equals c[2].
        for (int i = candidates.getHeaderViewsCount(); i < candidates.getCount(); i++) {
            if (c[2].equals(((User) candidates.getItemAtPosition(i)).getEasemobId())) candidates.performItemClick(null, i, i);
        }
        shadowOf(set).receiveResult(owners, shadowOf(switching).getResultCode(), shadowOf(switching).getResultIntent());
        SettingsTest.confirm();
        String bobId = server.call("GET", "users/me", null, c[1]).getAsJsonObject("data").get("id").getAsString();
        // group is called again on every poll, so each check reads the current ownerId from the
        // server.
        TestBackend.idleUntil(() -> bobId.equals(group(c[0]).get("ownerId").getAsString()));
    }

    /**
     * Creates the group on the server under c[0]'s token with c[2] as a member; its easemobId is
     * what the QR text must contain and what the chat must open with.
     */
    @Test
    public void groupJoinedByScanningItsQrCode() throws Exception {
        String groupIm = server.call("POST", "groups", "{\"groupName\":\"Trip team\",\"userIms\":[\"" + c[2] + "\"]}", c[0])
                .getAsJsonObject("data").get("easemobId").getAsString();
        NoticeTest.main("13800000101", "secret1");
        GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        final ListView list = (ListView) groups.findViewById(R.id.list);
        // Waits until GroupsActivity lists at least one row; GroupSetActivity is then opened
        // directly with that group's id.
        TestBackend.idleUntil(() -> list.getCount() > list.getHeaderViewsCount());
        GroupSetActivity set = Robolectric.buildActivity(GroupSetActivity.class, new Intent().putExtra("groupId", groupIm)).setup().get();
        set.findViewById(R.id.rl_qrcode).performClick();
        GroupQrcodeActivity qr = Robolectric.buildActivity(GroupQrcodeActivity.class, WebConsoleLoginTest.started(GroupQrcodeActivity.class)).setup().get();
        // The QR image is read back from the ImageView and decoded with ZXing, so the check covers
        // what is actually drawn.
        String text = decode(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap());
        assertTrue(text, text.startsWith("groupQrcode:") && text.contains(groupIm));
        qr.finish();
        set.finish();
        // A null callback is passed, and the next login on this device is made with the other
        // colleague's credentials.
        AppContext.getInstance().logout((EMCallBack) null); // Ann leaves this phone to Carl

        MainActivity main = NoticeTest.main("13800000103", "secret3");
        // Menu entry 0 is expected to start ScanActivity; its result is faked as an image carrying
        // the decoded text.
        WebConsoleLoginTest.plusMenu(main, 0);
        Intent scan = WebConsoleLoginTest.started(ScanActivity.class);
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, WebConsoleLoginTest.scanImage(scan, text));
        GroupScanResultActivity result = Robolectric.buildActivity(GroupScanResultActivity.class,
                WebConsoleLoginTest.started(GroupScanResultActivity.class)).setup().get();
        result.findViewById(R.id.btn_join).performClick();
        // Waits for either outcome, the screen finishing or a toast; the assert then shows the
        // toast text if the join failed.
        TestBackend.idleUntil(() -> result.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), result.isFinishing());
        // The id is matched with its quotes so that a longer id containing it cannot pass.
        assertTrue(group(c[0]).getAsJsonArray("userIms").toString().contains("\"" + carlIm + "\""));
        assertEquals(groupIm, WebConsoleLoginTest.started(ChatActivity.class).getStringExtra("userId"));
    }

    /**
     * Copies the pixels row by row (stride equals width) into one array, then lets ZXing binarize
     * and decode it; QRCodeReader throws when it finds no code, which fails the test.
     */
    private static String decode(Bitmap b) throws Exception {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /**
     * Wraps checked exceptions so it can be called inside idleUntil lambdas; get(0) throws when
     * the token's user sees no group.
     */
    private JsonObject group(String token) {
        try {
            return server.call("GET", "groups", null, token).getAsJsonArray("data").get(0).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
