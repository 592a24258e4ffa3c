/*
 * Base for the web login confirmation pages. It builds a vertical layout in code with the
 * subclass's prompt, a confirm button carrying the subclass's id and a cancel button. The host
 * passes the scanned web token through setWebToken before confirm is tapped, and confirm sends it
 * to ApiClient.checkWebToken. A successful reply shows a toast and closes the activity, and cancel
 * closes it at once.
 */
package net.quanotec.app.yodoosaas.airline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;

/** A page of LoginWebActivity with a prompt, a button confirming the web login and a cancel button. */
public abstract class WebLoginFragment extends BaseListFragment implements View.OnClickListener {

    /**
     * Null until setWebToken is called; confirm sends it whether it was set or not.
     */
    private String webToken;

    /** The prompt text shown above the buttons. */
    protected abstract int getPromptRes();

    /** The view id of the confirm button. */
    protected abstract int getConfirmButtonId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView promptText = new TextView(getActivity());
        promptText.setText(getPromptRes());
        layout.addView(promptText);
        Button confirmButton = new Button(getActivity());
        // The id lets onClick tell this button apart from cancel, so a subclass must return an id
        // other than btn_cancel.
        confirmButton.setId(getConfirmButtonId());
        confirmButton.setText(R.string.btn_sure);
        confirmButton.setOnClickListener(this);
        layout.addView(confirmButton);
        Button cancelButton = new Button(getActivity());
        cancelButton.setId(R.id.btn_cancel);
        cancelButton.setText(R.string.btn_cancel);
        cancelButton.setOnClickListener(this);
        layout.addView(cancelButton);
        return layout;
    }

    public void setWebToken(String webToken) {
        this.webToken = webToken;
    }

    @Override
    public void onClick(View v) {
        // Kept in a final local so the callback still reaches the activity even if the fragment
        // detaches while the request runs.
        final BaseActivity activity = (BaseActivity) getActivity();
        int id = v.getId();
        if (id == getConfirmButtonId()) {
            // Action 1 confirms the login of the web session the token belongs to.
            ApiClient.getInstance(activity).checkWebToken(webToken, 1,
                    new HttpRequest.ResultCallback<String>() {
                        @Override
                        public void onSuccess2(String data) {
                            activity.showToast(R.string.toast_web_logined);
                            activity.finish();
                        }

                        // A failed confirm leaves the page open, so the user can try again or
                        // cancel.
                        @Override
                        public void onError2(int errorCode, String message) {
                        }
                    });
        } else if (id == R.id.btn_cancel) {
            activity.finish();
        }
    }
}
