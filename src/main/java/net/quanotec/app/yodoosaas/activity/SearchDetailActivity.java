/*
 * Search screen variant that closes at once when the "content_type" serializable extra is missing;
 * otherwise it shows the search-content prompt, and both back and cancel just finish.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.util.ViewInject;

public class SearchDetailActivity extends SearchActivity {

    @ViewInject(R.id.tv_prompt)
    private TextView promptView;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        initListener(savedInstanceState);
        ContentType contentType = (ContentType) getIntentBundle().getSerializable(
                "content_type");

        // Without a content type the screen finishes before touching the prompt view.
        if (contentType == null) {
            finish();
            return;
        }
        promptView.setText(R.string.lable_search_content);
    }

    @Override
    public void onBackClick(View v) {
        finish();
    }

    @Override
    public void cancel(View v) {
        finish();
    }
}
