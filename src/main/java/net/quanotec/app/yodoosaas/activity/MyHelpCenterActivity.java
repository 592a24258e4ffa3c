package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * Help center screen with three entry buttons.
 */
public class MyHelpCenterActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	@ViewInject(id = R.id.btn_faq)
	private Button faqButton;
	@ViewInject(id = R.id.btn_role_experience)
	private Button roleExperienceButton;
	@ViewInject(id = R.id.btn_user_book)
	private Button userBookButton;

	@Override
	public void initView(Bundle savedInstanceState) {
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		super.setTitle(R.string.label_help_center);
		setBackTitleRes(R.string.back);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		roleExperienceButton.setOnClickListener(this);
		userBookButton.setOnClickListener(this);
		faqButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_helpcenter_activity);
	}

	@Override
	public void onClick(View v) {
		// Only the role experience button produces content. The bundle is filled but not passed
		// anywhere in this method, so a click has no visible effect.
		Bundle bundle = new Bundle();
		String content = null;
		switch (v.getId()) {
		case R.id.btn_role_experience:
			content = getString(R.string.lable_org_yodoo_web);
			break;
		default:
			break;
		}
		// Empty content, as with the FAQ and user book buttons, leaves the bundle without a
		// "content" key.
		if (!TextUtils.isEmpty(content)) {
			bundle.putString("content", content);
		}
	}

}
