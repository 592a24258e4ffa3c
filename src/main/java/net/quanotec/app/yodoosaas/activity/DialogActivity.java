/*
 * Shows a message from the extras bundle with the title bar hidden, and closes when OK is tapped.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yodoo.crec.android.R;

/**
 * Shows a message passed under DialogExtras.MESSAGE with one button that closes it.
 */
public class DialogActivity extends BaseActivity implements View.OnClickListener {

	/** Keys of the extras this screen reads. */
	public static class DialogExtras {
		public static final String MESSAGE = "message";
	}

	private TextView messageText;
	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		messageText = (TextView) findViewById(R.id.tv_message);
		okButton = (Button) findViewById(R.id.btn_ok);
		setTitleBarVisible(false);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Bundle bundle = getIntentBundle();
		// With no bundle or an empty message, the layout's own text stays in place.
		String message = bundle != null ? bundle.getString(DialogExtras.MESSAGE) : null;
		if (!TextUtils.isEmpty(message)) {
			messageText.setText(message);
		}
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			finish();
		}
	}
}
