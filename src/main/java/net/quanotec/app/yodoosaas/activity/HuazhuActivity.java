/*
 * Reuses the car-rental not-opened layout as a placeholder page whose title comes from the "title"
 * string in the intent bundle, with a back label.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;

import com.yodoo.crec.android.R;

public class HuazhuActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hire_car_not_opened);
    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setBackTitleRes(R.string.back);
        // A missing "title" key gives a null title.
        setTitle(getIntentBundle().getString("title"));
    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }
}
