/*
 * Loads one document by the "id" extra through HttpRequestManager and fills the title, time and
 * HTML body from the "post" object of the JSON answer. The "title" extra shows at once and is
 * replaced only when the server sends a non-empty title. Both callbacks move to the UI thread
 * before touching views.
 */
package com.valvavia.cyvelix;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelix.internet.HttpRequestManager;
import com.cyvelix.internet.api.HttpResultCallBack;
import com.cyvelix.internet.subscriber.HttpSubscriber;

import org.json.JSONObject;

/** 文档详情：按 "id" 读取一篇文档，显示标题、时间和正文（HTML）。 */
public class HelpCenterTypeDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imgBack;
    private TextView tvTitle;
    private TextView tvDocTitle;
    private TextView tvDocTime;
    private WebView webView;

    @Override
    protected String getLayoutName() {
        return "kf5_activity_help_center_type_details";
    }

    @Override
    protected void initView() {
        imgBack = (ImageView) getWidgetByID("kf5_return_img");
        imgBack.setOnClickListener(this);
        tvTitle = (TextView) getWidgetByID("kf5_title");
        tvTitle.setText("文档详情");
        tvDocTitle = (TextView) getWidgetByID("kf5_help_center_details_title");
        tvDocTime = (TextView) getWidgetByID("kf5_help_center_details_time");
        webView = (WebView) getWidgetByID("kf5_help_center_details_webview");
    }

    @Override
    protected void setUpData() {
        super.setUpData();
        // The title from the list shows while the request is running.
        tvDocTitle.setText(getIntent().getStringExtra("title"));
        HttpRequestManager.getInstance(activity).sendGetPostDetailRequest(activity, getIntent().getStringExtra("id"),
                new HttpSubscriber(activity, true, "", new HttpResultCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        showPost(response);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showInternetErrorToast();
                            }
                        });
                    }
                }));
    }

    private void showPost(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing "error" key counts as success; a non-zero one shows the server
                    // message and leaves the views as they are.
                    if (object.has("error") && object.optInt("error") != 0) {
                        showInternetRequestNotOkDialog(object.optString("message"));
                        return;
                    }
                    // getJSONObject throws when "post" is missing, which lands in the catch and
                    // the generic error dialog; the opt calls below give empty strings for missing
                    // fields.
                    JSONObject post = object.getJSONObject("post");
                    String title = post.optString("title");
                    if (!TextUtils.isEmpty(title)) {
                        tvDocTitle.setText(title);
                    }
                    // created_at is shown as sent, without reformatting.
                    tvDocTime.setText(post.optString("created_at"));
                    // The content field is rendered as HTML in UTF-8 with no base URL.
                    webView.loadDataWithBaseURL(null, post.optString("content"), "text/html", "UTF-8", null);
                } catch (Exception e) {
                    e.printStackTrace();
                    showInternetRequestNotOkDialog(null);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            finish();
        }
    }
}
