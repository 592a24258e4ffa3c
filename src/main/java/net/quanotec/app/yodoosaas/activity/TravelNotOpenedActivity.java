/*
 * Shows a fixed travel-booking screen with the not-opened layout and a back label; its init hooks
 * do nothing.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;

import com.yodoo.crec.android.R;

public class TravelNotOpenedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle outState) {
        super.onCreate(outState);
        setContentView(R.layout.activity_travel_not_opened);
        setTitle(R.string.title_travel_booking);
        setBackTitleRes(R.string.back);
    }

    @Override
    public void initView(Bundle state) {
    }

    @Override
    public void initData(Bundle state) {
    }

    @Override
    public void initListener(Bundle state) {
    }

}
