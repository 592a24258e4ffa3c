/*
 * A general screen for entering or viewing one text value, driven by an intent bundle whose keys
 * are the names of EditExtraKey. initView looks up the editable field and the optional read-only
 * text view, and initData then fills both from the bundle, so initView must run first. The STATUS
 * mode decides whether the editor with its complete button or the plain text is shown. Pressing
 * the right button returns the trimmed text under the CONTENT key with RESULT_OK and closes the
 * screen.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yodoo.crec.android.R;

/**
 * 通用EditText页面，用于提供一个通用的编辑文本页面
 */
public class EditActivity extends BaseActivity {
	private EditText contentEdit;
	private TextView contentView2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		contentEdit = (EditText) findViewById(R.id.et_content);
		contentView2 = (TextView) findViewById(R.id.tv_content);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setBackTitleRes(R.string.back);
		getRightButton().setText(R.string.btn_complete);

		Bundle bundle = getIntentBundle();
		setTitle(bundle.getString(EditExtraKey.TITLE.name()));
		String content = bundle.getString(EditExtraKey.CONTENT.name());
		contentEdit.setText(content);
		contentEdit.setHint(bundle.getString(EditExtraKey.HINT.name()));

		// Puts the cursor after the preset text; a null CONTENT gives position 0.
		contentEdit.setSelection(content == null ? 0 : content.length());
		if (bundle.getBoolean(EditExtraKey.SELECTED.name(), false)) {
			// Focus and select-all are posted, so they run on a later turn of the UI thread, after
			// the input type and filters below have been applied.
			contentEdit.post(new Runnable() {
				@Override
				public void run() {
					contentEdit.requestFocus();
					Selection.selectAll(contentEdit.getText());
				}
			});
		}
		// An absent key falls back to plain single-line text input.
		int inputType = bundle.getInt(EditExtraKey.INPUT_TYPE.name(),
				InputType.TYPE_CLASS_TEXT);
		contentEdit.setInputType(inputType);

		// Zero or a negative value means no limit; for example, LENGTH 20 stops typing at 20
		// characters.
		int maxLength = bundle.getInt(EditExtraKey.LENGTH.name(), 0);
		if (maxLength > 0) {
			contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					maxLength) });
		}
		// The layout may lack tv_content, so every use of this view checks for null.
		if (contentView2 != null) {
			contentView2.setText(content);
		}
		ViewMode mode = (ViewMode) bundle.getSerializable(EditExtraKey.STATUS
				.name());
		// A missing STATUS counts as EDIT; any other mode hides the editor and the complete button
		// and shows the plain text instead.
		if (mode == null || mode == ViewMode.EDIT) {
			contentEdit.setVisibility(View.VISIBLE);
			if (contentView2 != null) {
				contentView2.setVisibility(View.GONE);
			}
			getRightButton().setVisibility(View.VISIBLE);
		} else {
			contentEdit.setVisibility(View.GONE);
			if (contentView2 != null) {
				contentView2.setVisibility(View.VISIBLE);
			}
			getRightButton().setVisibility(View.GONE);
		}
	}

	/**
	 * Value passed under the STATUS key; LOOK gives a read-only display.
	 */
	public enum ViewMode {
		EDIT, LOOK
	}

	/**
	 * 编辑页面参数枚举
	 */
	public enum EditExtraKey {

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
		 * Holds a ViewMode and is read with getSerializable rather than as a string.
		 */
		STATUS,
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
	}

	@Override
	public void onRightBtnClick(View v) {
		super.onRightBtnClick(v);
		hideKeyboard();
		// When the title equals either nickname title, an empty trimmed entry is refused with a
		// toast, and the screen stays open with no result set.
		if ((TextUtils.equals(getTitle(),getString(R.string.title_modify_nickname)) || TextUtils.equals(getTitle(),getString(R.string.title_modify_nick)))&& TextUtils.isEmpty(getTrimedText(contentEdit))) {
			showToast(R.string.hint_please_input_modify_nick);
			return;
		}
		Intent data = new Intent();
		data.putExtra(EditExtraKey.CONTENT.name(), getTrimedText(contentEdit));
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Returns the editor's current text, trimmed, without finishing the screen.
	 */
	public String loadCountryAreaList() {
		return getTrimedText(contentEdit);
	}

}
