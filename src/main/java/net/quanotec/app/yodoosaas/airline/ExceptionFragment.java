/*
 * Reuses the web login page with an error prompt and the reconfirm button id, so a tap sends the
 * same confirm request again.
 */
package net.quanotec.app.yodoosaas.airline;

import com.yodoo.crec.android.R;

/** Shown when the web console login went wrong; lets the user confirm it again. */
public class ExceptionFragment extends WebLoginFragment {

    @Override
    protected int getPromptRes() {
        return R.string.toast_web_token_error;
    }

    @Override
    protected int getConfirmButtonId() {
        return R.id.btn_reconfirm;
    }
}
