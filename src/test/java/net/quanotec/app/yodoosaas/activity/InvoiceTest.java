/*
 * Drives the invoice screens end to end under Robolectric against a TestBackend created before
 * each test and stopped after it. logIn prepares a signed-in main screen, the invoice page
 * setting, camera and storage permissions and mounted storage. The tests chain screens by hand:
 * each step takes the intent the previous click started, builds that activity, and feeds answers
 * back with receiveResult. The page helper plays the web form's part by calling the
 * WebInvoiceBridge directly and reading the javascript: URL the view loads, and save attaches a
 * PDF and stores the invoice shown. One test follows invoices from entry to choice, one checks
 * paging, and one checks the answer script's form and that a page from another site gets no
 * answer.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.yodoo.crec.android.R;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.entity.InvoiceMsg;
import net.quanotec.app.yodoosaas.js.WebInvoiceBridge;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J21: invoices added from a QR code image and by hand through the stand-in's invoice page (one without an amount
 * refused), listed, opened (its PDF previewed) and chosen for a claim. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvoiceTest {

    /**
     * Created anew in logIn and stopped in stopBackend; every request the tests make goes to its
     * base address.
     */
    private TestBackend server;
    private MainActivity main;
    /**
     * Session token of the signed-in member, used by aSecondPageOfInvoicesIsAddedOnce to post
     * invoices to the server without going through the screens.
     */
    private String token;

    @Before
    public void logIn() throws Exception {
        server = new TestBackend();
        token = server.member("13800000094", "secret1", "Ann", "C001");
        // The member must exist on the server before logIn builds the intent, so MainActivity
        // starts already signed in.
        main = Robolectric.buildActivity(MainActivity.class, TestBackend.logIn("13800000094", "secret1")).setup().get();
        // Points the app's invoice page setting at the server's page; the %s is a format slot for
        // the app to fill, and page later reads back what the app appended after it.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).put("invoice_url", server.base + "files/invoice2.aspx?lan=%s");
        // Granted up front for the scan screen and for the PDF download the first test drives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    @Test
    public void invoicesAddedListedOpenedAndChosen() throws Exception {
        // by hand on My invoices, without an amount: the check refuses it
        Field work = MainActivity.class.getDeclaredField("workFragment");
        // workFragment is private, so it is read by reflection; its root view is the Work tab's
        // list.
        work.setAccessible(true);
        ListView entries = (ListView) ((Fragment) work.get(main)).getView();
        entries.performItemClick(null, 6, 6); // Work tab ▸ My invoices
        // The click on entry 6 started MyInvoiceActivity, and building it from that intent keeps
        // whatever extras the main screen passed.
        MyInvoiceActivity mine = Robolectric.buildActivity(MyInvoiceActivity.class, WebConsoleLoginTest.started(MyInvoiceActivity.class)).setup().get();
        mine.findViewById(R.id.rl_add_invoice_data).performClick();
        Intent scan = WebConsoleLoginTest.started(ScanActivity.class);
        // Answers the scan screen as manual entry does, with input_invoice_msg set, which leads
        // the app to start the WebActivity picked up on the next line.
        shadowOf(mine).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("input_invoice_msg", true));
        Intent web = WebConsoleLoginTest.started(WebActivity.class);
        // With an empty amount the check shows a toast and loads no javascript: answer, so page
        // returns null.
        assertEquals(null, page(web, "invoiceCode=044031900333&invoiceNo=11112222&amount=&invoiceDate=20240301"));
        Robolectric.buildActivity(GestureZoomActivity.class, WebConsoleLoginTest.started(GestureZoomActivity.class)).setup(); // its help page
        assertTrue(ShadowToast.showedToast("Enter the invoice amount"));

        // Opened directly with invoiceID 0; this screen receives both new invoices and finally
        // returns the chosen one.
        ChooseInvoiceActivity choose = Robolectric.buildActivity(ChooseInvoiceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseInvoiceActivity.class).putExtra("invoiceID", 0)).setup().get();
        // from a QR code image
        choose.findViewById(R.id.lay_add_invice).performClick();
        scan = WebConsoleLoginTest.started(ScanActivity.class);
        // The scanned text carries 12345678, the invoice number the later checks on the list and
        // the opened invoice look for.
        shadowOf(choose).receiveResult(scan, Activity.RESULT_OK,
                WebConsoleLoginTest.scanImage(scan, "01,04,044031900111,12345678,100.00,20240105,12345678901234567890,ABCD"));
        // A null query makes page reuse the parameters the app put into the page address from the
        // scan.
        save(page(WebConsoleLoginTest.started(WebActivity.class), null));
        // by hand
        choose.findViewById(R.id.lay_add_invice).performClick();
        scan = WebConsoleLoginTest.started(ScanActivity.class);
        // Here the real ScanActivity is built and its manual-entry button clicked, so its own
        // result intent goes back to the chooser.
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        scanner.findViewById(R.id.btn_input_invoice_msg).performClick();
        shadowOf(choose).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        // The amount 58.50 is present this time, so the check passes and the invoice is saved; its
        // number 87654321 is the one chosen at the end.
        save(page(WebConsoleLoginTest.started(WebActivity.class), "invoiceCode=044031900222&invoiceNo=87654321&amount=58.50&invoiceDate=20240210"));

        mine = Robolectric.buildActivity(MyInvoiceActivity.class).setup().get();
        // The invoice list is the first child of fl_container, filled asynchronously, hence the
        // wait for both saved rows.
        ListView unused = (ListView) ((ViewGroup) mine.findViewById(R.id.fl_container)).getChildAt(0);
        TestBackend.idleUntil(() -> unused.getAdapter().getCount() == 2);
        // Position 1 is the invoice from the QR code, as the next line shows through the 12345678
        // in the started intent's invoiceItem.
        unused.performItemClick(null, 1, 0); // a listed invoice opens from My invoices
        assertTrue(WebConsoleLoginTest.started(InvoiceMsgActivity.class).getStringExtra("invoiceItem").contains("12345678"));

        // The chooser was opened before either invoice existed, so it is reloaded.
        choose.onRefresh();
        ListView list = (ListView) choose.findViewById(R.id.lv_choose_invoice);
        // Header views make the ListView wrap its adapter; rows are read from the wrapped adapter,
        // where index 0 is the first data row.
        ListAdapter items = ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter();
        TestBackend.idleUntil(() -> items.getCount() == 2);
        int first = list.getHeaderViewsCount();
        // Click positions count the header rows, so first + 1 is the second data row: with no
        // header that is position 1, with one header position 2.
        list.performItemClick(null, first + 1, 0);
        InvoiceMsgActivity opened = Robolectric.buildActivity(InvoiceMsgActivity.class, WebConsoleLoginTest.started(InvoiceMsgActivity.class)).setup().get();
        assertEquals("12345678", ((android.widget.TextView) opened.findViewById(R.id.tv_invoice_msg_no)).getText().toString());
        // its PDF previewed: downloaded from the stand-in, then handed to a viewer app
        opened.findViewById(R.id.img_invoice_pdf).performClick();
        EnclosurePreviewActivity preview = Robolectric.buildActivity(EnclosurePreviewActivity.class, WebConsoleLoginTest.started(EnclosurePreviewActivity.class)).setup().get();
        android.widget.TextView open = (android.widget.TextView) preview.findViewById(R.id.btn_open);
        // The preview first shows the file name with its size and a download button; 16B is the
        // attachment size, since save wrote the 16 bytes of "%PDF-1.4 invoice".
        TestBackend.idleUntil(() -> ((android.widget.TextView) preview.findViewById(R.id.tv_file_name)).getText().toString().contains("16B")
                && open.getText().toString().equals(preview.getString(R.string.btn_download_file)));
        open.performClick();
        // The first click downloads; the label turns to the open-with-another-app text once the
        // file is stored.
        TestBackend.idleUntil(() -> open.getText().toString().equals(preview.getString(R.string.btn_other_app_open)));
        open.performClick();
        // The second click hands the file to ACTION_VIEW; a length of 16 matches the bytes
        // uploaded in save, so the whole file came down.
        assertEquals(16, new File(WebConsoleLoginTest.started(Intent.ACTION_VIEW).getData().getPath()).length());
        // Row 0 of the wrapped adapter is the invoice entered by hand, as the check on 87654321
        // below bears out; its checkbox is clicked in a freshly made row view.
        items.getView(0, null, list).findViewById(R.id.cbox_item_choose).performClick();
        choose.findViewById(R.id.btn_right).performClick();
        // The confirm button put the choice into the chooser's result as JSON under invoiceItem.
        InvoiceMsg chosen = JsonUtils.fromJson(shadowOf(choose).getResultIntent().getStringExtra("invoiceItem"), InvoiceMsg.class);
        assertEquals("87654321", chosen.getInvoiceNo());
    }

    @Test
    public void aSecondPageOfInvoicesIsAddedOnce() throws Exception {
        // 21 invoices, one more than the 20 rows of the first page, so the second page holds
        // exactly one; numbers 10000000 to 10000020 keep them distinct.
        for (int i = 0; i < 21; i++) {
            server.call("POST", "invoices", "{\"invoiceCode\":\"044031900333\",\"invoiceNo\":\"" + (10000000 + i) + "\"}", token);
        }
        ChooseInvoiceActivity choose = Robolectric.buildActivity(ChooseInvoiceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseInvoiceActivity.class).putExtra("invoiceID", 0)).setup().get();
        ListAdapter items = ((WrapperListAdapter) ((ListView) choose.findViewById(R.id.lv_choose_invoice)).getAdapter()).getWrappedAdapter();
        TestBackend.idleUntil(() -> items.getCount() == 20);
        choose.onLoadMore();
        // Waits for any change, then requires 21: a second page appended twice would give 22, one
        // lost would leave 20.
        TestBackend.idleUntil(() -> items.getCount() != 20);
        assertEquals(21, items.getCount());
    }

    @Test
    public void checkedInvoiceReachesThePageAsOneQuotedString() throws Exception {
        Field work = MainActivity.class.getDeclaredField("workFragment");
        work.setAccessible(true);
        ((ListView) ((Fragment) work.get(main)).getView()).performItemClick(null, 6, 6); // Work tab ▸ My invoices
        MyInvoiceActivity mine = Robolectric.buildActivity(MyInvoiceActivity.class, WebConsoleLoginTest.started(MyInvoiceActivity.class)).setup().get();
        mine.findViewById(R.id.rl_add_invoice_data).performClick();
        shadowOf(mine).receiveResult(WebConsoleLoginTest.started(ScanActivity.class), Activity.RESULT_OK, new Intent().putExtra("input_invoice_msg", true));
        // The bridge and view are used directly instead of through page, because this test
        // inspects the raw answer script.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, WebConsoleLoginTest.started(WebActivity.class)).setup().get();
        WebView view = (WebView) activity.findViewById(R.id.vb_content);
        Field f = WebActivity.class.getDeclaredField("invoiceBridge");
        f.setAccessible(true);
        ((WebInvoiceBridge) f.get(activity)).requestFromWeb(server.base
                + "invoices/checks?invoiceCode=044031900222&invoiceNo=87654321&amount=58.50&invoiceDate=20240210", 1);
        // Request code 1 asks for the check; the answer arrives asynchronously as a javascript:
        // URL carrying the same 1.
        TestBackend.idleUntil(() -> shadowOf(view).getLastLoadedUrl().startsWith("javascript:"));
        // a quoted script string cannot span lines: the call must be one line for the page's script to run
        String script = shadowOf(view).getLastLoadedUrl();
        // Matches the whole URL, so the base64 argument may hold no line break; the failure
        // message shows the script.
        assertTrue(script, script.matches("javascript:responseFromMobile\\('[A-Za-z0-9+/=]+',1\\)"));
        String b64 = script.substring(script.indexOf("('") + 2, script.indexOf("',"));
        // The basic decoder rejects line-break characters, unlike the MIME decoder in page, so a
        // wrapped string would fail here too.
        assertTrue(new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8).contains("\"invoiceNo\":\"87654321\""));

        // a page of another site, reached in the same view, gets no request sent with the user's session
        view.loadUrl("http://other.example/page");
        ((WebInvoiceBridge) f.get(activity)).requestFromWeb(server.base
                + "invoices/checks?invoiceCode=044031900222&invoiceNo=87654321&amount=58.50&invoiceDate=20240210", 1);
        // Nothing should happen, so there is no condition to wait on: the main looper is idled 40
        // times 50 ms, about 2 seconds, giving any answer time to be loaded.
        for (int n = 0; n < 40; n++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // The last URL is still the other page, so no javascript: answer was loaded into it.
        assertEquals("http://other.example/page", shadowOf(view).getLastLoadedUrl());
    }

    /**
     * Opens the invoice page as WebActivity does and does what its script does in a browser: the form asks the app
     * (invoiceJSHook) to check the invoice, the answer comes back through responseFromMobile and is handed on as the
     * invoice to show. Returns the InvoiceMsgActivity intent, or null when the check is refused.
     */
    private Intent page(Intent web, String typed) throws Exception {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        activity.getRightImageButton().performClick(); // help
        WebView view = (WebView) activity.findViewById(R.id.vb_content);
        String url = shadowOf(view).getLastLoadedUrl();
        // Fetches the page from the server and checks its script calls invoiceJSHook, the bridge
        // the code below calls in its place.
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes the Scanner return the whole stream as one token.
            assertTrue(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("invoiceJSHook"));
        }
        Field f = WebActivity.class.getDeclaredField("invoiceBridge");
        f.setAccessible(true);
        WebInvoiceBridge bridge = (WebInvoiceBridge) f.get(activity);
        // Without typed text the query is everything after the first '&' of the page address:
        // "invoice2.aspx?lan=x&a=1&b=2" gives "a=1&b=2", dropping lan.
        String query = typed != null ? typed : url.substring(url.indexOf('&') + 1);
        // Toasts are counted first so that only a new one counts as the refusal.
        int toasts = ShadowToast.shownToastCount();
        bridge.requestFromWeb(server.base + "invoices/checks?" + query, 1);
        TestBackend.idleUntil(() -> shadowOf(view).getLastLoadedUrl().startsWith("javascript:") || ShadowToast.shownToastCount() > toasts);
        String script = shadowOf(view).getLastLoadedUrl();
        // A refused check shows a toast instead of loading a javascript: answer.
        if (!script.startsWith("javascript:")) {
            return null;
        }
        // Takes the text between "('" and "'," of the responseFromMobile call, which is the base64
        // answer.
        String b64 = script.substring(script.indexOf("('") + 2, script.indexOf("',"));
        // The MIME decoder ignores line breaks; type 4 hands the checked invoice on, which starts
        // InvoiceMsgActivity, whose intent is returned.
        bridge.requestFromWeb(new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8), 4);
        return WebConsoleLoginTest.started(InvoiceMsgActivity.class);
    }

    /** Attaches a PDF on the invoice screen and saves the invoice. */
    private void save(Intent invoice) throws Exception {
        InvoiceMsgActivity msg = Robolectric.buildActivity(InvoiceMsgActivity.class, invoice).setup().get();
        msg.findViewById(R.id.lay_invoice_file).performClick();
        // The dialog opened by the file area offers a PDF picker, whose click starts
        // ACTION_GET_CONTENT.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_picker_pdf).performClick();
        File pdf = File.createTempFile("invoice", ".pdf");
        // "%PDF-1.4 invoice" is 16 bytes, the size the first test expects to see and download
        // again.
        Files.write(pdf.toPath(), "%PDF-1.4 invoice".getBytes(StandardCharsets.UTF_8));
        shadowOf(msg).receiveResult(WebConsoleLoginTest.started(Intent.ACTION_GET_CONTENT), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        // The file area is hidden once the attachment has been taken.
        TestBackend.idleUntil(() -> msg.findViewById(R.id.lay_invoice_file).getVisibility() == android.view.View.GONE);
        msg.findViewById(R.id.tv_invoice_save).performClick();
        // The second dialog button confirms the save; the screen finishes when the save completes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_second).performClick();
        TestBackend.idleUntil(msg::isFinishing);
    }
}
