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

/** Shown when the web console login went wrong; lets the user confirm it again. */
public class ExceptionFragment extends BaseListFragment implements View.OnClickListener {

    private String webToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView promptText = new TextView(getActivity());
        promptText.setText(R.string.toast_web_token_error);
        layout.addView(promptText);
        Button confirmButton = new Button(getActivity());
        confirmButton.setId(R.id.btn_reconfirm);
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
        final BaseActivity activity = (BaseActivity) getActivity();
        switch (v.getId()) {
            case R.id.btn_reconfirm:
                // Action 1 confirms the login of the web session the token belongs to.
                ApiClient.getInstance(activity).checkWebToken(webToken, 1,
                        new HttpRequest.ResultCallback<String>() {
                            @Override
                            public void onSuccess2(String data) {
                                activity.showToast(R.string.toast_web_logined);
                                activity.finish();
                            }

                            @Override
                            public void onError2(int errorCode, String message) {
                            }
                        });
                break;
            case R.id.btn_cancel:
                activity.finish();
                break;
            default:
                break;
        }
    }
}
