/*
 * Shows a help page around an ImageZoom view from gesture_zoom_activity, with the help title and
 * back label set in initData and no listeners registered.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.view.ImageZoom;

/**
 * 帮助说明页
 */
public class GestureZoomActivity extends BaseActivity {
	ImageZoom imageZoom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gesture_zoom_activity);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		// The view is looked up directly here, because this class declares no @ViewInject fields.
		imageZoom = (ImageZoom) this.findViewById(R.id.img_matrix);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		this.setTitle(R.string.lable_invoice_help);// 设置标题
		setBackTitleRes(R.string.back);// 返回
	}

	@Override
	public void initListener(Bundle savedInstanceState) {

	}

}
