/*
 * Shows the attribute fields of one ticket in a list. The ticket id comes from the launching
 * intent, a presenter fetches the fields, and the result callback appends them to the
 * adapter-backed list on the UI thread. The widgets are bound in initView; setUpData styles the
 * title bar and then sends the request. A back button closes the screen, and failed or unreachable
 * requests show a dialog or a toast.
 */
package com.valvavia.cyvelix;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.adapter.UserFieldAdapter;
import com.cyvelix.config.ActivityUIConfigParamData;
import com.cyvelix.config.CYVELIXActivityUIManager;
import com.cyvelix.config.OrderAttributeActivityUIConfig;
import com.cyvelix.internet.presenter.contact.OrderAttributeContact;
import com.cyvelix.internet.presenter.response.OrderAttributeResponseAPI;
import com.cyvelix.internet.request.OrderAttributePresenter;
import com.cyvelix.model.UserField;

import java.util.ArrayList;
import java.util.List;

public class OrderAttributeActivity extends BaseActivity implements View.OnClickListener, OrderAttributeResponseAPI {

    /** 要查询属性的工单 ID */
    private String ticket_id;

    /**
     * Shared with the adapter, which renders it directly; onLoadResult mutates this same instance,
     * so replacing it would leave the adapter showing the old list.
     */
    private List<UserField> list;

    private ImageView backImg;

    private UserFieldAdapter adapter;

    private ListView listview;

    private OrderAttributePresenter orderAttributeRequestAPI;

    private TextView tvTitle;

    private OrderAttributeActivityUIConfig uiConfig;

    private RelativeLayout topLayout;

    @Override
    protected String getLayoutName() {
        return "kf5_activity_order_attribute";
    }

    @Override
    protected void getDataIntent() {
        super.getDataIntent();
        // Null if the intent lacks the extra; it is passed to the request unchanged.
        ticket_id = getIntent().getStringExtra("ticket_id");
        uiConfig = CYVELIXActivityUIManager.getOrderAttributeActivityUIConfig();
    }

    @Override
    protected void setUpData() {
        super.setUpData();
        // Uses tvTitle, topLayout and backImg, so initView must already have bound them.
        setViewInitialData();
        // The activity serves as both the context and the result callback.
        orderAttributeRequestAPI = new OrderAttributeContact(this, this);
        sendRequest();
    }

    @Override
    protected void initView() {
        initWidget();
    }

    private void setViewInitialData(){
        // Any exception from config values or unbound views is printed and swallowed, so a styling
        // problem never stops the request sent afterwards in setUpData.
        try{
            if (uiConfig!=null){
                if (uiConfig.isTvTitleVisible()) {
                    if (!TextUtils.isEmpty(uiConfig.getTvTitleContent())) {
                        tvTitle.setText(uiConfig.getTvTitleContent());
                    }
                }
                else{
                    tvTitle.setVisibility(View.INVISIBLE);
                }
            }
            if (kf5ActivityUiConfig!=null){
                // Each override applies only when its value differs from a default marker:
                // TITLEBAR_BG for the background, 22 for text size, -1 for text colour and 0 for
                // the back image.
                if(kf5ActivityUiConfig.getTopBarBackground()!= ActivityUIConfigParamData.TITLEBAR_BG){
                    topLayout.setBackgroundColor(kf5ActivityUiConfig.getTopBarBackground());
                }
                int height = kf5ActivityUiConfig.getTopBarHeight();
                // A height of 0 or less keeps the layout's own height.
                if(height>0){
                    // Replaces the whole layout params, e.g. a height of 120 gives full width by
                    // 120.
                    topLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height));
                }

                if(kf5ActivityUiConfig.getTvTitleTextSize()!= 22){
                    tvTitle.setTextSize(kf5ActivityUiConfig.getTvTitleTextSize());
                }
                if(kf5ActivityUiConfig.getTvTitleTextColor()!= -1){
                    tvTitle.setTextColor(kf5ActivityUiConfig.getTvTitleTextColor());
                }
                if (kf5ActivityUiConfig.getBackImgSource() != 0){
                    backImg.setImageResource(kf5ActivityUiConfig.getBackImgSource());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void initWidget() {
        backImg = (ImageView) getWidgetByID("kf5_activity_order_attr_return_img");
        backImg.setOnClickListener(this);
        listview = (ListView) getWidgetByID("kf5_activity_order_attr_list_view");
        // Created before the adapter so both hold the same list instance.
        list = new ArrayList<>();
        adapter = new UserFieldAdapter(list, activity);
        listview.setAdapter(adapter);
        tvTitle = (TextView)getWidgetByID("kf5_activity_order_attr_title");
        topLayout = (RelativeLayout)getWidgetByID("kf5_activity_order_attr_top_layout");

    }

    private void sendRequest() {
        orderAttributeRequestAPI.getTicketAttribute(true, "", ticket_id);
    }

    @Override
    public void onClick(View v) {
        if (v == backImg) {
            finish();
        }
    }

    @Override
    public void onLoadResult(final int resultCode, final String message, final List<UserField> userFieldList) {
        // Results are posted to the UI thread because the list and adapter must only change there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resultCode == HTTP_OK) {
                    // Appends to whatever is already shown rather than replacing it.
                    list.addAll(userFieldList);
                    adapter.notifyDataSetChanged();
                } else {
                    // A non-OK code shows the server's message in a dialog instead of updating the
                    // list.
                    showInternetRequestNotOkDialog(message);
                }
            }
        });

    }

    @Override
    public void onError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reached when the request fails without a result code, for example when there is
                // no connection.
                showInternetErrorToast();
            }
        });
    }


}
