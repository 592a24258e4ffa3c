/*
 * Static screen telling the user the car rental service is not open; it sets a fixed title and
 * back label right after the layout loads, and loads no data and wires no listeners.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;

import com.yodoo.crec.android.R;

/**
 * 租车未开通
 */
public class HireCarNotOpenedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hire_car_not_opened);
        setTitle(R.string.title_hire_car_service);
        setBackTitleRes(R.string.back);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }
}
