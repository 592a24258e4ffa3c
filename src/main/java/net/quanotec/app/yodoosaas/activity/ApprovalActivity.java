/*
 * Shows bills awaiting approval and already approved bills in two tabs, one list fragment per
 * approval status. It also keeps a filter bundle that can be read through getFilterBundle.
 * Selecting a tab sets the title and swaps fragments through showFragment, which hides the
 * previous fragment and remembers the new one in waitApprovalFragment. The filter screen is opened
 * for a result with request code 4099. When it returns data, the new filter bundle is stored and
 * the currently shown fragment is refreshed.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.dateformat.DateFormats.BillStatus;
import net.quanotec.app.yodoosaas.b.ApprovalListFragment;
import net.quanotec.app.yodoosaas.airline.BaseListFragment;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class ApprovalActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    @ViewInject(id = R.id.tablayout)
    private TabLayout        tabLayout;
    @ViewInject(id = R.id.view_none_cost)
    private View             noCostView;
    @ViewInject(id = R.id.tv_prompt)
    private TextView         promptText;
    @ViewInject(id = R.id.btn_record)
    private Button           recordButton;
    /**
     * Tracks whichever fragment showFragment last displayed; it is hidden on the next switch and
     * refreshed after filtering.
     */
    private BaseListFragment waitApprovalFragment;
    private BaseListFragment approvalFragment;
    private BaseListFragment approvedFragment;
    private BaseListFragment informFragment;

    /** 筛选数据 */
    private Bundle           filterBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Only the two status lists are created here; each receives its status as a BillStatus
        // value in initData.
        approvalFragment = new ApprovalListFragment();//待审核
        approvedFragment = new ApprovalListFragment();//已审核
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setBackTitleRes(R.string.back);
        showRightImageButton(R.drawable.z_approval_search, R.string.filter_btn_title);

        // The record button of the empty-state view is hidden, and its prompt is set to the
        // no-approval text.
        recordButton.setVisibility(View.GONE);
        promptText.setText(R.string.lable_none_approval);
        Bundle bundle = new Bundle();
        // The status is stored as a Serializable BillStatus value rather than an int code.
        bundle.putSerializable("status", BillStatus.STATUS_WAIT_APPROVAL);
        approvalFragment.setArguments(bundle); // 待审核

        bundle = new Bundle();
        bundle.putSerializable("status", BillStatus.STATUS_APPROVED);
        approvedFragment.setArguments(bundle); // 已审核
        // The listener is set before the tabs are added, so adding the first tab as selected sets
        // the title and shows the waiting-approval list.
        tabLayout.setOnTabSelectedListener(this); // Tab页监听器
        tabLayout.addTab(newTab(tabLayout, R.string.btn_wait_approval, R.drawable.selector_wait_approval), true);
        tabLayout.addTab(newTab(tabLayout, R.string.btn_approved, R.drawable.selector_submited), false);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRightIbClick(View v) {
        super.onRightIbClick(v);
        // filterBundle, which is null before the first filter, is passed as starting data; 4099
        // must match the case handled in onActivityResult.
        openActivityForResult(BillFilterActivity.class, filterBundle, 4099);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Each case sets the title before showing the list for that position.
        switch (tab.getPosition()) {
            case 0: // 待审批
                setTitle(R.string.lable_bill_approval);
                showFragment(approvalFragment);
                break;
            case 1: // 已审批
                setTitle(R.string.btn_approved);
                showFragment(approvedFragment);
                break;
            case 2: // 抄送
                setTitle(R.string.btn_inform);
                showFragment(informFragment);
                break;
        }
    }

    /** 设置"暂无记录"界面显示 */
    public void setNoCostVisible(int listSize) {
        // Zero shows the empty-state view with the no-approval prompt; any other size hides it.
        if (listSize == 0)
            noCostView.setVisibility(View.VISIBLE);
        else
            noCostView.setVisibility(View.GONE);
    }

    /** 显示指定Fragment */
    private void showFragment(BaseListFragment fragment) {
        // Null, already visible or already current fragments are ignored.
        if (fragment == null || fragment.isVisible() || waitApprovalFragment == fragment)
            return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment is added to the container only once, then only hidden and shown.
        if (!fragment.isAdded()) {
            transaction.add(R.id.fl_container, fragment);
        }
        if (waitApprovalFragment != null)
            transaction.hide(waitApprovalFragment);
        transaction.show(fragment).commit();
        waitApprovalFragment = fragment;

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored and the previous filter stays in place.
        if (data == null)
            return;
        switch (requestCode) {
            case 4099:
                if (data != null) {
                    // The new filter replaces the old one entirely, and getFilterBundle returns it
                    // from now on.
                    filterBundle = data.getBundleExtra("intent_bundle");
                    waitApprovalFragment.refresh();
                }
                break;
        }
    }

    /** 费用筛选参数 */
    public Bundle getFilterBundle() {
        return filterBundle;
    }

}
