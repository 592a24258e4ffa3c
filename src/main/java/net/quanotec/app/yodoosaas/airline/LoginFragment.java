/*
 * Fills the web login page with the console login prompt and the btn_confirm id, which onClick
 * compares before sending the confirmation.
 */
package net.quanotec.app.yodoosaas.airline;

import com.yodoo.crec.android.R;

/** Asks to confirm the login of the web console whose QR code was scanned. */
public class LoginFragment extends WebLoginFragment {

    @Override
    protected int getPromptRes() {
        return R.string.lable_web_console_login;
    }

    @Override
    protected int getConfirmButtonId() {
        return R.id.btn_confirm;
    }
}
