/*
 * Shows a loading dialog while open-ticket info is requested from ApiClient, and dismisses it when
 * the request either succeeds or fails.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.TicketOpenInfo;

public class OpenTicketInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_ticket_info);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setBackTitleRes(R.string.back);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        showLoadingDialog(this).show();
        // onSuccess2 casts the result to a list of TicketOpenInfo and passes it to onLoaded, which
        // only dismisses the dialog; onError2 dismisses it too.
        ApiClient.getInstance(this).getOpenTicketInfo(new HttpRequest.ResultCallback() {
            public void onLoaded(List<TicketOpenInfo> ticketList) {
                dismissLoadingDialog();
            }

            @Override
            public void onError2(int errCode, String msg) {
                dismissLoadingDialog();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess2(Object result) {
                onLoaded((List<TicketOpenInfo>) result);
            }
        });
    }
}
