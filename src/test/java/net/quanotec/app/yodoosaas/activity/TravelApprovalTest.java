/*
 * Checks travel applications from both sides against a TestBackend created per test: a member
 * files through the screens, the admin decides through the approval screens, and the server is
 * queried for the stored state. company() makes the first joiner the admin and has the admin let
 * in the other two, whose tokens and ids the tests reuse. The static helpers each walk one screen,
 * building it from the intent the previous click started and handing its result back with
 * receiveResult, so they must be called in the order the app opens screens. Bills for the approval
 * tests are posted straight to the server through submitted.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.entity.ApprovalNode;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.entity.CitySortModel;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.fragment.WorkFragment;
import net.quanotec.app.yodoosaas.view.SelectListMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J11 and J14: a member applies for a business trip; the company's admin refuses, approves or transfers applications. */
@RunWith(RobolectricTestRunner.class)
public class TravelApprovalTest {

    private TestBackend server;
    /**
     * Session tokens of the admin and two members; the ids are the members' server user ids.
     */
    private String ann, bob, carl;
    private int bobId, carlId;

    @Before
    public void company() throws Exception {
        server = new TestBackend();
        // The first joiner is let in by no one and acts as admin for the other two.
        ann = joined("13800000021", "Ann", null);
        bob = joined("13800000022", "Bob", ann);
        bobId = server.call("GET", "users/me", null, bob).getAsJsonObject("data").get("id").getAsInt();
        // carl is assigned inside the call, so its token and id come in one statement.
        carlId = server.call("GET", "users/me", null, carl = joined("13800000023", "Carl", ann)).getAsJsonObject("data").get("id").getAsInt();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** A member of C001 with the profile saved in full; a later joiner is let in by the admin. */
    private String joined(String mobile, String name, String admin) throws Exception {
        String token = server.member(mobile, "secret", name, "C001");
        server.call("PUT", "users/me", "{}", token);
        if (admin != null) {
            // A later joiner looks up its own id, and the admin approves a type 1 request for it.
            int id = server.call("GET", "users/me", null, token).getAsJsonObject("data").get("id").getAsInt();
            server.call("POST", "colleague-requests/approvals", "{\"type\":1,\"userIds\":[" + id + "]}", admin);
        }
        return token;
    }

    /** Logs in, lets the main screen load the colleagues and opens an entry of the Work tab; returns the intent it starts. */
    private static Intent work(String mobile, int entry) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestBackend.logIn(mobile, "secret")).setup().get();
        // Waits until the application's colleague list has loaded before opening the entry.
        TestBackend.idleUntil(() -> YodooApplication.getInstance().getUserList() != null);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // entry is a position in the Work tab list: 5 opens business trips and 3 approvals in
            // the tests below.
            if (f instanceof WorkFragment) ((ListView) f.getView()).performItemClick(null, entry, 0);
        }
        return TestBackend.nextStarted();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once, naming both classes, if the click started some other screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Picks a day in the date dialog the click opened and confirms it. */
    private static void pickDate(Activity a, int id, int day) {
        a.findViewById(id).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.dp_date)).updateDate(2030, 4, day);
        d.findViewById(R.id.btn_dialog_second).performClick();
    }

    /** Adds a trip on TravelAddActivity (to == null leaves out the destination); returns the screen. */
    private static TravelAddActivity trip(TravelApplicationBillCreateActivity app, String to) throws Exception {
        app.findViewById(R.id.tv_add_travel).performClick();
        Intent started = TestBackend.nextStarted();
        TravelAddActivity t = open(TravelAddActivity.class, started);
        pickDate(t, R.id.tv_end_time, 3);
        city(t, R.id.tv_departure_city, "Beijing");
        if (to != null) city(t, R.id.tv_to_city, to);
        t.findViewById(R.id.radio_other).performClick();
        t.findViewById(R.id.btn_confirm).performClick();
        // Only when confirm passed its checks and finished the screen is the trip handed back;
        // otherwise the screen stays open for the caller to inspect.
        if (t.isFinishing()) shadowOf(app).receiveResult(started, Activity.RESULT_OK, shadowOf(t).getResultIntent());
        return t;
    }

    /** Picks the city by name on the city picker the click opens. */
    private static void city(TravelAddActivity t, int id, String name) throws Exception {
        t.findViewById(id).performClick();
        Intent started = TestBackend.nextStarted();
        ChooseCityActivity c = open(ChooseCityActivity.class, started);
        ListView rows = (ListView) c.findViewById(R.id.lvCountry);
        // Waits for more than one row, since the scan below never looks at row 0.
        TestBackend.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        // Scans from the last row down to 1, clicking every row with that name.
        for (int i = rows.getAdapter().getCount() - 1; i > 0; i--) {
            if (name.equals(((CitySortModel) rows.getAdapter().getItem(i)).getName())) rows.performItemClick(null, i, 0);
        }
        TestBackend.idleUntil(c::isFinishing);
        shadowOf(t).receiveResult(started, Activity.RESULT_OK, shadowOf(c).getResultIntent());
    }

    /** Checks the named colleague on the colleague picker the intent opens and confirms; returns the picker's answer. */
    private static <T extends ChooseColleaguesActivity> Intent colleague(Class<T> type, Intent started, String name) throws Exception {
        T c = open(type, started);
        ListView list = (ListView) c.findViewById(R.id.lv_contact);
        boolean search = c instanceof SearchColleaguesActivity;
        if (search) ((EditText) list.findViewById(R.id.et_search)).setText(name);
        // The search screen filters by the typed name and needs more than 1 row; the plain picker
        // needs more than 2.
        TestBackend.idleUntil(() -> list.getAdapter().getCount() > (search ? 1 : 2));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object user = list.getAdapter().getItem(i);
            // The name is matched against getRemark; clicking the row view from getView toggles
            // its check.
            if (user instanceof User && name.equals(((User) user).getRemark())) list.getAdapter().getView(i, null, list).performClick();
        }
        c.findViewById(R.id.btn_save).performClick();
        return shadowOf(c).getResultIntent();
    }

    @Test
    public void memberSubmitsTravelApplication() throws Exception {
        BusinessTripListActivity list = open(BusinessTripListActivity.class, work("13800000022", 5));
        list.findViewById(R.id.rl_add_invoice_data).performClick();
        TravelApplicationBillCreateActivity app = open(TravelApplicationBillCreateActivity.class, TestBackend.nextStarted());
        pickDate(app, R.id.lay_start_date, 1);
        pickDate(app, R.id.lay_end_date, 5);
        app.findViewById(R.id.ll_accounting_department).performClick();
        // The department menu appears after its data loads; position 0 is chosen.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectListMenu);
        ((SelectListMenu) ShadowDialog.getLatestDialog()).setSelectedPosition(0);
        // the companion from the colleague picker
        app.findViewById(R.id.lay_peers_who).performClick();
        Intent pick = TestBackend.nextStarted();
        shadowOf(app).receiveResult(pick, Activity.RESULT_OK, colleague(ChooseColleaguesActivity.class, pick, "Carl"));
        trip(app, "Shanghai");
        trip(app, "Shenzhen");
        ((EditText) app.findViewById(R.id.et_speech_remark).findViewById(R.id.edittext_speech_edittext)).setText("Customer visits");
        app.findViewById(R.id.btn_submit).performClick();
        TestBackend.idleUntil(app::isFinishing);

        // Queried as the admin, whose search lists the new bill first.
        JsonObject bill = server.call("GET", "search/works?contentType=7&keyword=", null, ann).getAsJsonObject("data")
                .getAsJsonArray("billinfo").get(0).getAsJsonObject();
        // Two trips were added and the companion is the colleague picked, sent as his id in a
        // string.
        assertEquals(-1, bill.get("billApprovalStatus").getAsInt()); // waiting for approval
        assertEquals(2, bill.getAsJsonArray("travelBooks").size());
        assertEquals(String.valueOf(carlId), bill.get("passengerUserIds").getAsString());
    }

    @Test
    public void tripWithoutDestinationIsRefused() throws Exception {
        BusinessTripListActivity list = open(BusinessTripListActivity.class, work("13800000022", 5));
        list.findViewById(R.id.rl_add_invoice_data).performClick();
        TravelApplicationBillCreateActivity app = open(TravelApplicationBillCreateActivity.class, TestBackend.nextStarted());
        pickDate(app, R.id.lay_start_date, 1);
        pickDate(app, R.id.lay_end_date, 5);
        TravelAddActivity t = trip(app, null);
        // The missing destination keeps the trip screen open and shows the end-city error.
        assertFalse(t.isFinishing());
        assertEquals(t.getString(R.string.lable_end_city_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dictatedRemarkTakesTheEnginesFinalPiece() throws Exception {
        BusinessTripListActivity list = open(BusinessTripListActivity.class, work("13800000022", 5));
        list.findViewById(R.id.rl_add_invoice_data).performClick();
        TravelApplicationBillCreateActivity app = open(TravelApplicationBillCreateActivity.class, TestBackend.nextStarted());
        // Audio permission is granted before the mic is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        android.view.View remark = app.findViewById(R.id.et_speech_remark);
        android.view.View mic = remark.findViewById(R.id.imageview_speech_edittext);
        // Pressing down starts dictation and the release below ends it.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // the speech engine hands over the last piece of what it heard, with the last flag set
        Object recognizer = ReflectionHelpers.getField(ReflectionHelpers.getField(remark, "speechManager"), "recognizer");
        RecognizerListener engine = ReflectionHelpers.getField(recognizer, "listener");
        engine.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"Customer visits\"}]}]}"), true);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("Customer visits", ((EditText) remark.findViewById(R.id.edittext_speech_edittext)).getText().toString());
    }

    /** Bob's travel application to Shanghai, submitted to the admin as the app's submit sends it. */
    private String submitted(String remark) throws Exception {
        return submitted(remark, bob, bobId);
    }

    private String submitted(String remark, String token, int id) throws Exception {
        // Returns the data field of the reply, the bill's uuid; billApprovalStatus 1 and
        // executorId -1 are sent as the app's submit sends them.
        return server.call("POST", "bills/travel-applications", "{\"remark\":\"" + remark + "\",\"startDate\":1,\"endDate\":2,"
                + "\"passengerUserIds\":\"" + id + "\",\"travelBooks\":[{\"startCity\":\"Beijing\",\"toCity\":\"Shanghai\","
                + "\"tbType\":4}],\"billApprovalStatus\":1,\"executorId\":-1}", token).get("data").getAsString();
    }

    /** The rows of the approval list's tab now shown, once it holds count bills. */
    private static ListView approvals(ApprovalActivity a, int count) throws Exception {
        // A one-element array holds the result, since the lambda cannot assign a local variable.
        ListView[] rows = new ListView[1];
        TestBackend.idleUntil(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                // The visible fragment is the tab now selected.
                if (f.isVisible()) rows[0] = (ListView) f.getView();
            }
            return rows[0] != null && rows[0].getAdapter().getCount() == count;
        });
        return rows[0];
    }

    /** Opens the bill from the list, sees its content, then its approval status (from its submit time) and gives the decision with a reason. */
    private static BillStatusActivity decide(ApprovalActivity a, int waiting, String remark, int button, String reason) throws Exception {
        ListView rows = approvals(a, waiting);
        for (int i = 0; i < rows.getCount(); i++) {
            // The bill is found by remark, not by position.
            if (((BusinessBillList) rows.getItemAtPosition(i)).getRemark().equals(remark)) rows.performItemClick(null, i, 0);
        }
        TravelApplicationDetailActivity detail = open(TravelApplicationDetailActivity.class, TestBackend.nextStarted());
        TextView shown = (TextView) detail.findViewById(R.id.tv_travel_qurey_remark);
        TestBackend.idleUntil(() -> remark.equals(shown.getText().toString()));
        // submitted puts the applicant's own id in passengerUserIds, so the companion shown is the
        // applicant.
        assertEquals("Bob", ((TextView) detail.findViewById(R.id.tv_query_peers_who)).getText().toString()); // the companion sent
        detail.findViewById(R.id.lay_peers_who).performClick();
        assertEquals(UserPeerswhoActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
        detail.findViewById(R.id.btn_look_detail_status).performClick();
        BillStatusActivity status = open(BillStatusActivity.class, TestBackend.nextStarted());
        ListView nodes = (ListView) status.findViewById(R.id.lv_bill_status);
        TestBackend.idleUntil(() -> nodes.getCount() > 1);
        // Row 0 is the submit step, whose time must be set.
        assertTrue(((ApprovalNode) nodes.getItemAtPosition(0)).getUpdatedOn() > 0);
        status.findViewById(button).performClick();
        // Refusing and agreeing ask for a reason in a dialog; pass-to, called with null, opens a
        // popup the caller handles.
        if (reason != null) {
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.et_dialog_input)).setText(reason);
            d.findViewById(R.id.btn_dialog_second).performClick();
        }
        return status;
    }

    /** The conclusions of the bill's approval steps as its applicant sees them on the status screen. */
    private List<Integer> steps(String uuid) {
        Bundle b = new Bundle();
        b.putString("uuid", uuid);
        // Type 3 is the same number the bill address uses for travel applications below.
        b.putInt("type", 3);
        b.putInt("createBy", bobId);
        BillStatusActivity status = Robolectric.buildActivity(BillStatusActivity.class,
                new Intent().putExtra("intent_bundle", b)).setup().get();
        ListView rows = (ListView) status.findViewById(R.id.lv_bill_status);
        List<Integer> out = new ArrayList<Integer>();
        try {
            // steps declares no checked exceptions, so the interruption is wrapped.
            TestBackend.idleUntil(() -> rows.getCount() > 1);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Row 0, the submit step, is skipped.
        for (int i = 1; i < rows.getCount(); i++) out.add(((ApprovalNode) rows.getItemAtPosition(i)).getConclusion());
        return out;
    }

    @Test
    public void adminRefusesApprovesAndTransfers() throws Exception {
        String refused = submitted("Fair"), approved = submitted("Audit"), passed = submitted("Training");
        ApprovalActivity a = open(ApprovalActivity.class, work("13800000021", 3));
        // The shown tab still holds three bills at each decision.
        BillStatusActivity s = decide(a, 3, "Fair", R.id.btn_refuse, "Too costly");
        TestBackend.idleUntil(s::isFinishing);
        s = decide(a, 3, "Audit", R.id.btn_agree, "Fine");
        TestBackend.idleUntil(s::isFinishing);
        s = decide(a, 3, "Training", R.id.btn_pass_to, null);
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        // the colleague found on the pass-to search
        Intent pick = TestBackend.nextStarted();
        PassToUserActivity p = open(PassToUserActivity.class, pick);
        p.findViewById(R.id.fl_search).performClick();
        Intent search = TestBackend.nextStarted();
        shadowOf(p).receiveResult(search, Activity.RESULT_OK, colleague(SearchPassToUserActivity.class, search, "Carl"));
        // The search result reaches the pass-to screen, whose result then reaches the status
        // screen.
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        TestBackend.idleUntil(s::isFinishing);

        // Signed in as the applicant, who reads the steps below.
        TestBackend.logIn("13800000022", "secret");
        assertEquals(Arrays.asList(2), steps(refused));
        assertEquals(Arrays.asList(1), steps(approved));
        // Conclusions are 2 for refused and 1 for approved; a transfer gives 3 followed by a step
        // waiting at -1 for the new approver.
        assertEquals(Arrays.asList(3, -1), steps(passed));
        JsonObject node = server.call("GET", "bills/" + passed + "/approval-nodes", null, bob).getAsJsonArray("data").get(1).getAsJsonObject();
        // Step 1 of the transferred bill is assigned to the colleague picked.
        assertEquals(carlId, node.get("executorId").getAsInt());
    }

    @Test
    public void decisionNeedsReasonAndMovesBillToApproved() throws Exception {
        String fair = submitted("Fair");
        submitted("Audit");
        ApprovalActivity a = open(ApprovalActivity.class, work("13800000021", 3));
        // An empty reason leaves the bill undecided on the server, still at -1.
        BillStatusActivity s = decide(a, 2, "Fair", R.id.btn_refuse, "");
        assertEquals(s.getString(R.string.toast_please_input_reason), ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        assertEquals(-1, server.call("GET", "bills/3/" + fair, null, bob).getAsJsonObject("data").get("billApprovalStatus").getAsInt());
        s.findViewById(R.id.btn_agree).performClick();
        // Agreeing is confirmed from its dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_second).performClick();
        TestBackend.idleUntil(s::isFinishing);
        // the approved tab lists the decided bill alone
        ((TabLayout) a.findViewById(R.id.tablayout)).getTabAt(1).select();
        assertEquals("Fair", ((BusinessBillList) approvals(a, 1).getItemAtPosition(0)).getRemark());
    }

    @Test
    public void adminFiltersApprovalsBySubmitter() throws Exception {
        submitted("Fair");
        // The second bill comes from the other member, so the filter can tell them apart.
        submitted("Gala", carl, carlId);
        ApprovalActivity a = open(ApprovalActivity.class, work("13800000021", 3));
        approvals(a, 2);
        a.onRightIbClick(null);
        Intent filter = TestBackend.nextStarted();
        BillFilterActivity f = open(BillFilterActivity.class, filter);
        // Limits the filter to travel applications.
        f.findViewById(R.id.ctv_bill_filter_travel_apply).performClick();
        // the submitter found by name on the colleague search
        f.findViewById(R.id.lay_bill_flter_person).performClick();
        Intent choose = TestBackend.nextStarted();
        ChooseUserActivity c = open(ChooseUserActivity.class, choose);
        c.findViewById(R.id.fl_search).performClick();
        Intent search = TestBackend.nextStarted();
        shadowOf(c).receiveResult(search, Activity.RESULT_OK, colleague(SearchColleaguesActivity.class, search, "Carl"));
        // The chosen colleague passes from the search through ChooseUserActivity to the filter
        // screen, then the filter's result reaches the approval list.
        shadowOf(f).receiveResult(choose, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        assertEquals("Carl", ((android.widget.TextView) f.findViewById(R.id.tv_bill_filter_sub_person)).getText().toString());
        f.findViewById(R.id.btn_bill_filter_confirm).performClick();
        shadowOf(a).receiveResult(filter, Activity.RESULT_OK, shadowOf(f).getResultIntent());
        assertEquals("Gala", ((BusinessBillList) approvals(a, 1).getItemAtPosition(0)).getRemark());
    }

    @Test
    public void refusedApplicationIsEditedAgain() throws Exception {
        String fair = submitted("Fair");
        // Refused through the server as the admin: action 2, transferId 0 and nextApproverId -1.
        server.call("POST", "bills/" + fair + "/approvals", "{\"action\":2,\"remark\":\"Too costly\",\"transferId\":0,"
                + "\"nextApproverId\":-1}", ann);
        // the approval result in Bob's work messages opens the application
        MainActivity main = NoticeTest.main("13800000022", "secret");
        // The first row of the message tab opens the work messages.
        NoticeTest.messageTab(main).performItemClick(null, 0, 0);
        ListView all = (ListView) open(WorkMessageActivity.class, TestBackend.nextStarted()).findViewById(R.id.lv_message);
        // Waits until the first data row has loaded with its id.
        TestBackend.idleUntil(() -> all.getCount() > all.getHeaderViewsCount()
                && ((net.quanotec.app.yodoosaas.entity.WorkMessage) all.getItemAtPosition(all.getHeaderViewsCount())).getId() != null);
        all.performItemClick(null, all.getHeaderViewsCount(), 0);
        // A second WorkMessageActivity lists the approval results.
        ListView results = (ListView) open(WorkMessageActivity.class, TestBackend.nextStarted()).findViewById(R.id.lv_message);
        TestBackend.idleUntil(() -> results.getCount() > results.getHeaderViewsCount() + results.getFooterViewsCount());
        results.performItemClick(null, results.getHeaderViewsCount(), 0);
        TravelApplicationDetailActivity detail = open(TravelApplicationDetailActivity.class, TestBackend.nextStarted());
        // The status button appears once the detail has loaded.
        TestBackend.idleUntil(() -> detail.findViewById(R.id.btn_look_detail_status).getVisibility() == android.view.View.VISIBLE);
        detail.findViewById(R.id.btn_look_detail_status).performClick();
        BillStatusActivity status = open(BillStatusActivity.class, TestBackend.nextStarted());
        TestBackend.idleUntil(() -> ((ListView) status.findViewById(R.id.lv_bill_status)).getCount() > 1);
        // A refused bill shows the button to edit it again.
        assertEquals(android.view.View.VISIBLE, status.findViewById(R.id.btn_bill_reset_eidt).getVisibility());
        status.findViewById(R.id.btn_bill_reset_eidt).performClick();
        TravelApplicationBillCreateActivity edit = open(TravelApplicationBillCreateActivity.class, TestBackend.nextStarted());
        EditText remark = (EditText) edit.findViewById(R.id.et_speech_remark).findViewById(R.id.edittext_speech_edittext);
        // The reopened form is filled with the stored remark.
        TestBackend.idleUntil(() -> "Fair".equals(remark.getText().toString()));
    }
}
