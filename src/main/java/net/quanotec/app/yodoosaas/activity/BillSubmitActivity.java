/*
 * Lists the bills of one type, given by the bills_type extra, under tabs and opens the screens
 * that create new bills. initData adds a submitted tab, then a middle waiting tab for three types
 * only, then an unsubmitted tab, so tab positions depend on the type. onTabSelected maps each
 * position to one of three fragments, and switchFragment shows one at a time in fl_container by
 * hiding the one shown before. updateEmptyView shows or hides the empty-state view from a result
 * size.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.airline.BaseListFragment;
import net.quanotec.app.yodoosaas.airline.SubmittedBillFragment;
import net.quanotec.app.yodoosaas.airline.UnsubmittedBillFragment;
import net.quanotec.app.yodoosaas.airline.WaitBillFragment;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.common.DitchIconMapper;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.CostCateSelectDialog;
import net.quanotec.app.yodoosaas.view.CreatePopup;

/**
 * 单据列表
 */
public class BillSubmitActivity extends BaseActivity implements
        CostCateSelectDialog.OnCostCateSelectListener,
        TabLayout.OnTabSelectedListener, View.OnClickListener {

    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;
    /* 无单据时提示视图 */
    @ViewInject(R.id.view_none_cost)
    private View noneCostView;

    /* 底部记一笔按钮 */
    @ViewInject(R.id.btn_record)
    private Button recordButton;

    /* 提示文本 */
    @ViewInject(R.id.tv_prompt)
    private TextView promptText;

    /* 当前显示的Fragment */
    private BaseListFragment currentFragment;

    /* 报销单 */
    private BaseListFragment submittedFragment;

    /* 未报销单 */
    private BaseListFragment unsubmittedFragment;

    /* 待还款单 */
    private BaseListFragment waitFragment;


    /**
     * Read once in initData; it decides the tab layout and which screen startCreateBill opens.
     */
    private DitchIconMapper.WaitBillType billType;
    private CreatePopup createPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_sumbmit);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        submittedFragment = new SubmittedBillFragment();
        unsubmittedFragment = new UnsubmittedBillFragment();
        waitFragment = new WaitBillFragment();
        createPopup = new CreatePopup(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.setTitle(getIntentBundle().getInt("bills_type_title"));
        super.setBackTitleRes(R.string.back);
        getRightImageButton().setVisibility(View.GONE);
        getRightImageButton().setImageResource(R.drawable.btn_search_bill);

        final Bundle data = getIntentBundle();
        // The bills_type extra must be a WaitBillType, because the switches below dereference it.
        billType = (DitchIconMapper.WaitBillType) data.getSerializable("bills_type");
        //底部添加记一笔按钮隐藏
        recordButton.setVisibility(View.GONE);
        promptText.setText(R.string.lable_none_bill);
        /**
         * 添加单据切换
         * 根据billType判断tabLayout的伸缩
         */
        tabLayout.setOnTabSelectedListener(this);
        // The listener is set before the first tab is added as selected, so that selection reaches
        // onTabSelected and submittedFragment is shown from the start.
        tabLayout.addTab(newTab(tabLayout, R.string.btn_submited,
                R.drawable.selector_submited), true);

        // Only these three types get a middle tab; for any other type, the unsubmitted tab sits at
        // position 1 instead of 2.
        switch (billType) {
            case DAILY_EXPENSES_APPLICATION:
                tabLayout.addTab(newTab(tabLayout, R.string.label_wait_expense,
                        R.drawable.selector_wait_submited), false);
                break;
            case TRAVEL_APPLICATION:
                tabLayout.addTab(newTab(tabLayout, R.string.label_wait_expense,
                        R.drawable.selector_wait_submited), false);
                break;
            case CASH_REPAYMENT:
                tabLayout.addTab(newTab(tabLayout, R.string.lable_wait_repayment,
                        R.drawable.selector_wait_submited), false);
                break;
        }

        tabLayout.addTab(newTab(tabLayout, R.string.btn_unsubmit,
                R.drawable.selector_unsubmited), false);

        ApiClient.getInstance(this).refresh();
    }

    @Override
    public void onRightIbClick(View view) {
        super.onRightIbClick(view);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Positions follow the tabs built in initData: with two tabs, position 1 is the
        // unsubmitted list, handled by the default branch below; with three tabs, it is the
        // waiting list.
        switch (tab.getPosition()) {
            case 0: // 报销中
                switchFragment(submittedFragment);
                break;

            case 2: // 未报销
                switchFragment(unsubmittedFragment);
                break;

            case 1: // 待还款

                switch (billType) {
                    case DAILY_EXPENSES_APPLICATION:
                        switchFragment(waitFragment);
                        break;
                    case TRAVEL_APPLICATION:
                        switchFragment(waitFragment);
                        break;
                    case CASH_REPAYMENT:
                        switchFragment(waitFragment);
                        break;
                    default:
                        switchFragment(unsubmittedFragment);
                        break;
                }
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Both ids start a bill of this screen's type, even though btn_record is hidden in
            // initData.
            case R.id.btn_record:
            case R.id.rl_submit_bill:
                startCreateBill(billType);
                break;
        }
    }

    /**
     * 根据查询结果集来判断是否弹出提示视图
     */
    public void updateEmptyView(int size) {
        // A size of zero shows the empty-state view, and any other size hides it.
        if (size == 0) {
            noneCostView.setVisibility(View.VISIBLE);
        } else {
            noneCostView.setVisibility(View.GONE);
        }
    }

    /**
     * 切换单据
     */
    private void switchFragment(BaseListFragment fragment) {
        // Skips null, an already visible fragment and the current one, so a repeated selection
        // builds no new transaction.
        if (fragment == null || fragment.isVisible()
                || currentFragment == fragment) {
            return;
        }
        final FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // Each fragment is added to fl_container only once; after that it is only hidden or shown,
        // not replaced.
        if (!fragment.isAdded()) {
            transaction.add(R.id.fl_container, fragment);
        }
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        transaction.show(fragment).commit();
        currentFragment = fragment;
    }

    /**
     * Each known code opens its create screen in CREATE mode: 1 travel expenses claim, 2 daily
     * expenses claim, 4 daily expenses application, 6 cash advance, 7 advance repayment. Any other
     * code does nothing.
     */
    @Override
    public void onCreateMenuSelected(int billType) {
        Bundle bundle = new Bundle();
        switch (billType) {
            case 1:
                bundle.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
                openActivity(TravelExpensesClaimBillCreateActivity.class, bundle);
                break;

            case 2:
                bundle.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
                openActivity(DailyExpensesClaimBillCreateActivity.class, bundle);
                break;

            case 6:
                bundle.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
                openActivity(CashAdvanceBillCreateActivity.class, bundle);
                break;
            case 7:
                bundle.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
                openActivity(AdvanceRepaymentBillCreateActivity.class, bundle);
                break;
            case 4:
                bundle.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
                openActivity(DailyExpensesApplicationBillCreateActivity.class, bundle);
                break;
        }
    }

    /**
     * 创建单据
     */
    private void startCreateBill(DitchIconMapper.WaitBillType billType) {
        // These three types start their bill at once; the others pick one in the create menu.
        switch (billType) {
            // The repayment type opens the cash advance create screen, and both travel types below
            // open the travel expenses claim screen, each in CREATE mode.
            case CASH_REPAYMENT:
                final Bundle data = new Bundle();
                data.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
                openActivity(CashAdvanceBillCreateActivity.class, data);
                break;
            case TRAVEL_EXPENSES_CLAIM:
                final Bundle data1 = new Bundle();
                data1.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
                openActivity(TravelExpensesClaimBillCreateActivity.class, data1);
                break;
            case DAILY_TRAVEL:
                final Bundle data2 = new Bundle();
                data2.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
                openActivity(TravelExpensesClaimBillCreateActivity.class, data2);
                break;
            default:
                // Shown centered in the window that holds tabLayout.
                createPopup.showAtLocation(tabLayout, Gravity.CENTER, 0, 0);
                break;
        }
    }
}
