/*
 * A screen for entering an amount that works like the general edit screen: the same bundle keys,
 * the same EDIT and LOOK display modes and the same trimmed CONTENT result on completion. In
 * addition, it listens to its own EditText and rewrites the text as the user types. Each edit is
 * limited to at most two decimal places, a lone "." becomes "0.", and a leading zero that is not
 * followed by "." cuts the text back to "0". initView must run before initData and initListener,
 * because both use the looked-up views.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yodoo.crec.android.R;

/**
 * 通用EditText页面，用于提供一个通用的编辑文本页面
 */
public class EditAmountActivity extends BaseActivity implements TextWatcher {
	private EditText contentEdit;
	private TextView contentView3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		contentEdit = (EditText) findViewById(R.id.et_content);
		contentView3 = (TextView) findViewById(R.id.tv_content);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setBackTitleRes(R.string.back);
		getRightButton().setText(R.string.btn_complete);

		Bundle bundle = getIntentBundle();
		setTitle(bundle.getString(ExtraKey.TITLE.name()));
		String content = bundle.getString(ExtraKey.CONTENT.name());
		contentEdit.setText(content);
		contentEdit.setHint(bundle.getString(ExtraKey.HINT.name()));

		// A null CONTENT puts the cursor at 0; otherwise it goes after the last character.
		contentEdit.setSelection(content == null ? 0 : content.length());
		if (bundle.getBoolean(ExtraKey.SELECTED.name(), false)) {
			// Posted so that focus and select-all happen after this setup has finished.
			contentEdit.post(new Runnable() {
				@Override
				public void run() {
					contentEdit.requestFocus();
					Selection.selectAll(contentEdit.getText());
				}
			});
		}
		int inputType = bundle.getInt(ExtraKey.INPUT_TYPE.name(),
				InputType.TYPE_CLASS_TEXT);
		contentEdit.setInputType(inputType);

		// Only a positive LENGTH installs a length filter; 0 or a missing key leaves the input
		// unbounded.
		int maxLength = bundle.getInt(ExtraKey.LENGTH.name(), 0);
		if (maxLength > 0) {
			contentEdit
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							maxLength) });
		}
		if (contentView3 != null) {
			contentView3.setText(content);
		}
		ViewMode mode = (ViewMode) bundle.getSerializable(ExtraKey.STATUS
				.name());
		// A null STATUS is treated as EDIT; LOOK shows the read-only view and hides the complete
		// button.
		if (mode == null || mode == ViewMode.EDIT) {
			contentEdit.setVisibility(View.VISIBLE);
			if (contentView3 != null) {
				contentView3.setVisibility(View.GONE);
			}
			getRightButton().setVisibility(View.VISIBLE);
		} else {
			contentEdit.setVisibility(View.GONE);
			if (contentView3 != null) {
				contentView3.setVisibility(View.VISIBLE);
			}
			getRightButton().setVisibility(View.GONE);
		}
	}

	public enum ViewMode {
		EDIT, LOOK
	}

	/**
	 * 编辑页面参数枚举
	 */
	public enum ExtraKey {

		/**
		 * 标题
		 */
		TITLE,

		/**
		 * 默认内容
		 */
		CONTENT,

		/**
		 * 是否选中
		 */
		SELECTED,

		/**
		 * 提示
		 */
		HINT,

		/**
		 * 输入类型
		 */
		INPUT_TYPE,

		/**
		 * 最长字符数
		 */
		LENGTH,

		/**
		 * Carries a ViewMode and is read as a Serializable.
		 */
		STATUS,
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		// Registers this activity as the watcher, so onTextChanged below sees every change,
		// including the ones it makes itself.
		contentEdit.addTextChangedListener(this);
	}

	@Override
	public void onRightBtnClick(View v) {
		super.onRightBtnClick(v);
		hideKeyboard();
		Intent data = new Intent();
		data.putExtra(ExtraKey.CONTENT.name(), getTrimedText(contentEdit));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 最多保留两位小数
		if (s.toString().contains(".")) {
			// Counts the characters after the first dot: for "12.345" the result is 6 - 1 - 2 = 3,
			// which is more than 2, so the text is cut at index 2 + 3 = 5, giving "12.34".
			if (s.length() - 1 - s.toString().indexOf(".") > 2) {
				s = s.toString().subSequence(0,
						s.toString().indexOf(".") + 3);
				// Setting the text triggers this method again with the shortened value; that pass
				// finds nothing to change, so it stops there.
				contentEdit.setText(s);
				contentEdit.setSelection(s.length());
			}
		}
		// Matches only text that is exactly "." after trimming, and turns it into "0." with the
		// cursor after both characters.
		if (s.toString().trim().substring(0).equals(".")) {
			s = "0" + s;
			contentEdit.setText(s);
			contentEdit.setSelection(2);
		}

		// A leading zero must be followed by a dot: "05" becomes "0", while "0.5" is left alone.
		if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
			if (!s.toString().substring(1, 2).equals(".")) {
				contentEdit.setText(s.subSequence(0, 1));
				contentEdit.setSelection(1);
				return;
			}
		}
		
	}

	/**
	 * Only onTextChanged does any work; the other two watcher callbacks are required by the
	 * interface and stay empty.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

}
