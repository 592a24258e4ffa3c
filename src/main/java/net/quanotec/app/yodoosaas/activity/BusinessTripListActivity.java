/*
 * Shows travel applications under tabs, one list fragment per status, and opens the travel
 * application create screen. initView creates the empty-state views and the four fragments.
 * initData adds the tabs and selects the first. onTabSelected maps the tab position to a fragment,
 * and switchFragment hides the current fragment and shows the chosen one. currentFragment is the
 * shared state that tracks which fragment is on screen.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.airline.ApprovedFragment;
import net.quanotec.app.yodoosaas.airline.BaseListFragment;
import net.quanotec.app.yodoosaas.airline.ClosedFragment;
import net.quanotec.app.yodoosaas.airline.UnsubmitFragment;
import net.quanotec.app.yodoosaas.airline.WaitApprovalFragment;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 申请的 差旅列表
 */
public class BusinessTripListActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {




    @ViewInject(id = R.id.tablayout)
    private TabLayout tabLayout;

    /**
     * Fragment currently shown in fl_container; null until the first tab is selected.
     */
    private BaseListFragment currentFragment;
    private BaseListFragment unsubmitFragment;
    private BaseListFragment waitApprovalFragment;
    private BaseListFragment approvedFragment;
    private BaseListFragment closedFragment;

    private View emptyView;


    private TextView promptView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_triplist);
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        // Empty-state container toggled by setEmptyVisible, plus the prompt text shown inside it.
        emptyView = findViewById(R.id.view_none_data);
        promptView = (TextView) findViewById(R.id.tv_prompt);

        unsubmitFragment = new UnsubmitFragment();
        waitApprovalFragment = new WaitApprovalFragment();
        approvedFragment = new ApprovedFragment();
        closedFragment = new ClosedFragment();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.label_ccsq_port);
        setBackTitleRes(R.string.back);

        promptView.setText(R.string.lable_none_trip_record);

        // The listener is registered before the tabs are added, so selecting the first tab in
        // addTab already calls onTabSelected and shows unsubmitFragment.
        tabLayout.setOnTabSelectedListener(this);

        tabLayout.addTab(newTab(tabLayout,R.string.btn_unsubmit, 0),true);
        tabLayout.addTab(newTab(tabLayout,R.string.btn_wait_approval, 0),false);
        tabLayout.addTab(newTab(tabLayout,R.string.btn_approved, 0),false);

    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the create screen in CREATE mode through the "editStatus" extra.
            case R.id.rl_add_invoice_data: //新增差旅申请
                Bundle bundle = new Bundle();
                bundle.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
                openActivity(TravelApplicationBillCreateActivity.class, bundle);
            break;
            default:
                break;

        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Positions follow the order in which tabs were added in initData; any other position
        // leaves the current fragment in place.
        switch (tab.getPosition()) {
            case 0: // 未提交
                switchFragment(unsubmitFragment);
                break;
            case 1: // 待审核
                switchFragment(waitApprovalFragment);
                break;
            case 2: //已核准
                switchFragment(approvedFragment);
                break;
            case 3: //已关闭
                switchFragment(closedFragment);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * 设置空容器是否可见
     * @param visibility
     */
    public void setEmptyVisible(int visibility) {
        // Only View.VISIBLE shows the container; any other value, including View.INVISIBLE, maps
        // to GONE, so the container takes no layout space.
        if (visibility == View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void switchFragment(BaseListFragment fragment) {
        // Does nothing for a null fragment, or for one that is already visible or current, so
        // reselecting a tab adds no empty transaction.
        if (fragment == null || fragment.isVisible() || currentFragment == fragment) return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Each fragment is added once, on first use, and is hidden and shown after that instead of
        // replaced, so its state and list survive tab switches.
        if (!fragment.isAdded()) {
            transaction.add(R.id.fl_container, fragment);
        }
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        transaction.show(fragment).commit();
        currentFragment = fragment;
    }
}
