/*
 * Shows one colleague's details, passed in the intent bundle by the list screen, and lets the user
 * approve or refuse that colleague. initData reads the bundle keys, fills the text views and the
 * avatar, and shows the logged-in user's organizations: the first in a single text view, any
 * others as added rows. Both buttons send the same one-element userIds list to the approve call,
 * with 1 or 2, and a successful response closes the screen.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.entity.OrgInfo;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.util.AvatarLoader;

public class ApprovalColleagueDetailActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.iv_icon)
    private ImageView  avatarView;
    @ViewInject(id = R.id.tv_user_name)
    private TextView   nameText;
    @ViewInject(id = R.id.tv_mobile)
    private TextView   mobileText;
    @ViewInject(id = R.id.tv_email)
    private TextView   emailText;
    @ViewInject(id = R.id.tv_idcard)
    private TextView   idCardText;
    @ViewInject(id = R.id.tv_user_orgs)
    private TextView   orgText;
    @ViewInject(id = R.id.lay_item_user_org)
    private LinearLayout orgLayout;
    @ViewInject(id = R.id.tv_approval_argee)
    private TextView   agreeText;
    @ViewInject(id = R.id.tv_approval_required)
    private TextView   requiredText;
    /**
     * Read once from the bundle; userIds holds only this id and is sent for both approve and
     * refuse.
     */
    private int userId;
    private List<Integer> userIds = new ArrayList<Integer>();

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.label_new_colleague);
        setBackTitleRes(R.string.back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_colleague_detail);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getIntentBundle();
        // Bundle.getInt gives 0 when the "user" key is missing, and 0 would then be the id sent.
        userId = bundle.getInt("user");
        userIds.add(userId);
        String name = bundle.getString("username");
        String mobile = bundle.getString("mobile");
        String email = bundle.getString("email");
        String avatarSmall = bundle.getString("avatarSmall");
        // The id card text is read from the "userIds" key, which is where the list screen stores
        // it.
        String idCard = bundle.getString("userIds");

        // Null or empty values show as empty text; email and id card are inserted into format
        // strings.
        nameText.setText(TextUtils.isEmpty(name) ? "" : name);
        mobileText.setText(TextUtils.isEmpty(mobile) ? "" : mobile);
        emailText.setText(getString(R.string.label_user_emails, (TextUtils.isEmpty(email) ? "" : email)));
        idCardText.setText(getString(R.string.label_user_id_cards, (TextUtils.isEmpty(idCard) ? "" : idCard)));
        AvatarLoader.load((BaseActivity) currentActivity, avatarSmall, avatarView, R.drawable.z_crec_img_new_user);
        // Organizations come from the logged-in user, not from the bundle.
        List<OrgInfo> orgs_org = YodooApplication.getInstance().getLoginUser().getOrgs();
        if (orgs_org != null && orgs_org.size() > 0) {
            orgText.setText(orgs_org.get(0).getOrgName2());
            // Extra rows are added only when there is more than one organization; a single one
            // leaves orgLayout untouched.
            if (orgs_org.size() > 1) {
                addExtraOrgs(this, orgs_org, orgLayout);
            }
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        agreeText.setOnClickListener(this);
        requiredText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_approval_argee:
                showLoadingDialog(this).show();
                // The agree view sends 1 and the refuse view sends 2, each with the one-element id
                // list.
                BillApi.getInstance(this).approve(1, userIds, approvalCallback);
                break;
            case R.id.tv_approval_required://不同意
                showLoadingDialog(this).show();
                BillApi.getInstance(this).approve(2, userIds, approvalCallback);
                break;
        }
    }

    HttpRequest.ResultCallback<String> approvalCallback = new HttpRequest.ResultCallback<String>() {

        @Override
        public void onSuccess2(String data) {
            dismissLoadingDialog();
            showToast(R.string.lable_approval_argee);
            // Success closes this screen, and the list screen reloads on resume.
            finish();
        }

        @Override
        public void onError2(int statusCode, String error) {
            // On error the loading dialog closes and the screen stays open.
            dismissLoadingDialog();
        }
    };

    /**
     * 动态添加第一个之外的其余组织
     */
    private void addExtraOrgs(BaseActivity activity, List<OrgInfo> orgs, LinearLayout layout) {
        // Clears earlier rows so that repeated calls do not duplicate them.
        layout.removeAllViews();
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.padding_search_bar);
        // Starts at index 1 because index 0 is already shown in orgText.
        for (int i = 1; i < orgs.size(); i++) {
            View itemView = View.inflate(activity, R.layout.item_colleague_detail, null);
            TextView textView = (TextView) itemView.findViewById(R.id.tv_item_colleague_detail);
            textView.setText(orgs.get(i).getOrgName2());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The indent grows with each row: i=1 gets none, i=2 gets margin+padding, and i=3 gets
            // twice that, so 16px and 8px give 48px at i=3.
            if (i != 1)
                params.leftMargin = (i - 1) * (margin + padding);
            layout.addView(itemView, params);
        }
    }
}
