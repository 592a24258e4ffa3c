/*
 * Checks the lookup tables and helpers the screens depend on. Each gets a known input and, where
 * possible, one outside its table. The inputs cover server error codes to messages, expense source
 * numbers to icon resources, approval numbers to states, currency type codes to names, amount
 * formatting, and reading fields from JSON text. The controllers are singletons built from the
 * Robolectric application.
 */
package net.quanotec.app.yodoosaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.yodoo.crec.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import net.quanotec.app.base.common.Constants.ErrorMessages;
import net.quanotec.app.yodoosaas.common.DitchIconMapper;
import net.quanotec.app.yodoosaas.controller.ApprovalController;
import net.quanotec.app.yodoosaas.controller.ApprovalController.ApprovalStatus;
import net.quanotec.app.yodoosaas.controller.CurrencyController2;
import net.quanotec.app.yodoosaas.controller.CurrencyController2.CurrencyType;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.util.JsonUtils;

/** The mappings the screens rest on: error texts, expense-source icons, approval states, currencies, amounts, JSON fields. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseRulesTest {

    @Test
    public void errorMessagesKnowTheServerCodesOnly() {
        assertNotNull(ErrorMessages.getMessage(90001));
        // An unknown code yields null, not a default message.
        assertNull(ErrorMessages.getMessage(12345));
    }

    @Test
    public void eachExpenseSourceHasItsIconAndManualEntryNone() {
        assertEquals(R.drawable.z_crec_order_train, DitchIconMapper.getIconRes(1));
        assertEquals(R.drawable.z_crec_order_flight, DitchIconMapper.getIconRes(2));
        assertEquals(R.drawable.z_crec_order_hotel, DitchIconMapper.getIconRes(3));
        assertEquals(R.drawable.z_invoice_comm, DitchIconMapper.getIconRes(4));
        // 0 means no icon, not a drawable id.
        assertEquals(0, DitchIconMapper.getIconRes(0));
    }

    @Test
    public void serverApprovalNumbersMapToStates() {
        ApprovalController controller = ApprovalController.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(ApprovalStatus.AGREE, controller.toStatus(1));
        assertEquals(ApprovalStatus.REFUSE, controller.toStatus(2));
        // An unmapped number falls back to NOT_ARRIVED instead of failing.
        assertEquals(ApprovalStatus.NOT_ARRIVED, controller.toStatus(99));
    }

    @Test
    public void settlementCurrencyNamesComeByTheirCode() {
        CurrencyController2 currencies = CurrencyController2.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("Bill currency", currencies.getCurrencyName(CurrencyType.BILL_CURRENCY.getValue()));
        assertEquals("Local currency", currencies.getCurrencyName(CurrencyType.LOCAL_CURRENCY.getValue()));
        // 7 is not a currency type code, so the name is the empty string, not null.
        assertEquals("", currencies.getCurrencyName(7));
    }

    @Test
    public void textFormatWritesAmountsWithTwoDecimalsAndKeepsText() {
        // A BigDecimal is padded to two decimals, so 12.5 becomes "12.50"; a plain string passes
        // through unchanged.
        assertEquals("12.50", DateFormats.textFormat.format(new BigDecimal("12.5")));
        assertEquals("lunch", DateFormats.textFormat.format("lunch"));
    }

    @Test
    public void jsonFieldsAreReadWithoutThrowing() {
        assertEquals("ok", JsonUtils.getValue("{\"msg\":\"ok\",\"statusCode\":200}", "msg"));
        assertEquals(200, JsonUtils.getInt("{\"msg\":\"ok\",\"statusCode\":200}", "statusCode"));
        // Malformed JSON must not throw. The check only requires that the result is not "ok",
        // whatever comes back.
        assertNotEquals("ok", JsonUtils.getValue("not json", "msg"));
    }
}
