/*
 * Shows the advance verification layout; its three init hooks have empty bodies, so nothing is
 * loaded or bound.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;

import com.yodoo.crec.android.R;

public class AdvanceVerificationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advance_verification);
	}

	@Override
	public void initView(Bundle savedInstanceState) {

	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	public void initListener(Bundle savedInstanceState) {

	}
}
