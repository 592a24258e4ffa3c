/*
 * Shows the service-not-opened notice and, for a logged-in user whose type is above zero, a button
 * that requests a booking token. initView reads travelBookId, the hotelBooking flag and InitPage
 * from the intent bundle, initData fills the notice texts and sets the button visibility, and
 * onClick calls getCtripToken with tokenCallback. On success the token goes to
 * TravelReservationActivity4 when travelBookId is 0, or to CtripBrowserActivity otherwise, and
 * this screen finishes.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.BookingApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 携程未开通<br>
 *
 */
public class CtripUnOpenActivity extends BaseActivity implements
        View.OnClickListener {
    @ViewInject(R.id.tv_unopen_noto)
    private TextView notoText;
    @ViewInject(R.id.tv_unopen_noto_two)
    private TextView notoTwoText;
    @ViewInject(R.id.btn_open_ctrip_service)
    private Button openServiceButton;
    private int travelBookId;
    private String initPage;
    private int hotelBookingFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ctrip_un_open);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        Bundle bundle = getIntentBundle();
        // Missing keys read as 0, and a travelBookId of 0 sends the token to the reservation
        // screen.
        travelBookId = bundle.getInt("travelBookId");
        hotelBookingFlag = bundle.getInt("hotelBooking");
        initPage = bundle.getString("InitPage");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.lable_ctrip_title);
        setBackTitleRes(R.string.back);
        String notoContent = getResources().getString(
                R.string.lable_un_open_ctrip);
        String notoContentTo = getResources().getString(
                R.string.lable_un_open_ctrip_threed);
        String notoContentMgToThreed = getResources().getString(
                R.string.lable_un_open_ctrip_manager_threed);
        notoText.setText(Html.fromHtml(notoContent));
        User user = YodooApplication.getInstance().getLoginUser();
        // A type above zero selects the manager wording and shows the open button; a null user
        // gets the ordinary text and no button.
        notoTwoText.setText(user != null && user.getType() > 0 ? Html
                .fromHtml(notoContentMgToThreed) : Html
                .fromHtml(notoContentTo));
        openServiceButton.setVisibility((user != null && user.getType() > 0) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open_ctrip_service:
                // The loading dialog shown here is dismissed in both the success and the error
                // callback.
                showLoadingDialog(this).show();
                BookingApi.getInstance(this).getCtripToken(travelBookId, hotelBookingFlag, 0, tokenCallback);
                break;
        }
    }

    private HttpRequest.ResultCallback<CtripToken> tokenCallback = new HttpRequest.ResultCallback<CtripToken>() {
        @Override
        public void onSuccess2(CtripToken token) {
            dismissLoadingDialog();
            if (travelBookId == 0) {
                // The incoming bundle is reused with the token added, so its other extras, such as
                // InitPage, carry over.
                Bundle bundle = getIntentBundle();
                bundle.putSerializable("CtripToken", token);
                openActivity(TravelReservationActivity4.class, bundle);
            } else {
                Intent intent = new Intent(currentActivity,
                        CtripBrowserActivity.class);
                // The key names must match what CtripBrowserActivity reads: "CtripToken" and
                // "InitPage".
                intent.putExtra("CtripToken", token);
                intent.putExtra("InitPage", initPage);
                startActivity(intent);
            }
            finish();
        }

        @Override
        public void onError2(int type, String error) {
            // On error only the dialog closes; the screen stays open so the user can press the
            // button again.
            dismissLoadingDialog();
        }
    };
}
