/*
 * Shows a rate gauge plus a ten-row placeholder list. initView fills the list with empty rows and
 * adds three tabs, with the first one selected. It marks the current-period button as selected and
 * sets the gauge to 30. selectView keeps one period button selected at a time; the tab callbacks
 * do nothing.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.adapter.ExpenseRateAdapter;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class PerformanceRateActivity extends BaseActivity implements
        TabLayout.OnTabSelectedListener, View.OnClickListener {

    @ViewInject(id = R.id.iv_point)
    private ImageView pointerImage;

    @ViewInject(id = R.id.tv_rate)
    private TextView rateText;

    @ViewInject(id = R.id.btn_current)
    private Button currentButton;

    @ViewInject(id = R.id.tablayout)
    private TabLayout tabLayout;

    @ViewInject(id = R.id.lv_expense)
    private ListView expenseList;

    private ExpenseRateAdapter expenseAdapter;
    private View selectedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_rate);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.setTitle(R.string.title_performance_rate);
        super.setBackTitleRes(R.string.back);
        expenseAdapter = new ExpenseRateAdapter(this);
        expenseList.setAdapter(expenseAdapter);
        expenseList.setFocusable(false);

        // Ten empty strings give the list ten rows before there is any data.
        for (int i = 0; i < 10; i++) {
            expenseAdapter.add("");
        }

        tabLayout.setOnTabSelectedListener(this);
        // The true flag selects the first tab when it is added; the listener is set just before,
        // so it gets that selection.
        tabLayout.addTab(newTabWithBadge(tabLayout, R.string.btn_project, null, R.color.selector_bill_tab), true);
        tabLayout.addTab(newTabWithBadge(tabLayout, R.string.btn_personal, null, R.color.selector_bill_tab), false);
        tabLayout.addTab(newTabWithBadge(tabLayout, R.string.btn_department, null, R.color.selector_bill_tab), false);
        // Calling onClick directly marks the current-period button as selected at start.
        onClick(currentButton);

        setRate(30);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_current:
                selectView(v);
                break;

            case R.id.btn_monthly:
                selectView(v);
                break;

            case R.id.btn_yearly:
                selectView(v);
                break;

            default:
                break;
        }
    }

    private void selectView(View v) {
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        v.setSelected(true);
        selectedView = v;
    }

    /**
     * @param rate 0-120
     */
    private void setRate(int rate) {
        // Out-of-range values are clamped, so -5 shows 0% and 150 shows 120%.
        if (rate < 0) {
            rate = 0;
        } else if (rate > 120) {
            rate = 120;
        }
        // Integer arithmetic maps 0–120 onto 0–270 degrees, multiplying before dividing: 30 gives
        // 270 / 4 = 67 degrees, and 120 gives 270.
        pointerImage.setRotation(rate * 9 / 4);
        rateText.setText(String.valueOf(rate));
        rateText.append("%");
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

}
