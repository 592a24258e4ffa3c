/*
 * Sets a company's invoicing details on the backend with the administrator's token, logs in as
 * that member and opens the details screen from Work entry 9 through ExpensesClaimsTest.work. The
 * backend is created inside the test and stopped in finally. The ViewPager is measured and laid
 * out by hand at 480 by 800 before its page fields are read.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J22: the company's invoicing details, as its administrator set them on the stand-in, are shown from the Work tab. */
@RunWith(RobolectricTestRunner.class)
public class InvoicingDetailsTest {

    @Test
    public void companyInvoicingDetailsShow() throws Exception {
        // Created inside the test rather than as a rule, so only the finally block stops it.
        TestBackend server = new TestBackend();
        try {
            // member returns a token, which is then sent as the administrator's credential with
            // the POST.
            String admin = server.member("13800000092", "secret1", "Ann", "C001");
            server.call("POST", "orgs/mine/ticket-infos", "{\"companyName\":\"Quanotec Demo Co.\",\"taxNo\":\"91110000123456789X\","
                    + "\"addressPhone\":\"1 Main Street 010-1234\",\"bankAccount\":\"Bank of Beijing 6222\"}", admin);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, TestBackend.logIn("13800000092", "secret1")).setup().get();
            OpenTicketInfoViewActivity view = ExpensesClaimsTest.work(main, 9, OpenTicketInfoViewActivity.class);
            ViewPager pager = (ViewPager) view.findViewById(R.id.vp_ticket);
            // The pager gets its adapter only after the details arrive.
            TestBackend.idleUntil(() -> pager.getAdapter() != null);
            // ViewPager creates its page views while it is measured and laid out, and without this
            // findViewById finds no page.
            pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 480, 800);
            assertEquals("91110000123456789X", ((TextView) pager.findViewById(R.id.tv_ticket_tax_no)).getText().toString());
            assertEquals("Quanotec Demo Co.", ((TextView) pager.findViewById(R.id.tv_ticket_company)).getText().toString());
        } finally {
            server.stop();
        }
    }
}
