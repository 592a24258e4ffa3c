/*
 * A screen for writing or reading long text, with a speech-capable edit widget, a live character
 * counter and a scrolling read-only view. The intent bundle supplies "title", "hint",
 * "editStatus", "number" and "content"; a missing title or hint falls back to a string resource.
 * editState picks the visible views at start and drives the right button. In LOOK the button
 * switches to editing, and in EDIT it returns the text under "longContent" and finishes. Each
 * change in the edit widget comes back through onEditableChanged, which refreshes the count shown.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.SpeechEditText;

/**
 * 长内容编辑页面
 */
public class EditLongContentActivity extends BaseActivity implements
		SpeechEditText.AfterChangeListener {
	@ViewInject(R.id.tv_content)
	private TextView contentView4;
	@ViewInject(R.id.et_content)
	private SpeechEditText speechEditText;
	@ViewInject(R.id.tv_complete_count)
	private TextView countView;

	/**
	 * The current mode: taken from "editStatus", set to EDIT when that is absent, and switched
	 * from LOOK to EDIT and from EDIT to LOOK by the right button.
	 */
	private EditState editState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_long_content);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(getIntentBundle().getString("title",
				getString(R.string.title_schedule_detail)));

		String hint = getIntentBundle().getString("hint",
				getString(R.string.hint_please_input_schedule_detail));
		speechEditText.setIzBaseActivity(this);
		speechEditText.setHint(hint);
		setBackTitleRes(R.string.back);
		getRightButton().setVisibility(View.VISIBLE);

		Bundle saveBundle = getIntentBundle();
		editState = (EditState) saveBundle.getSerializable("editStatus");
		if (editState == null) {
			editState = EditState.EDIT;
		}
		switch (editState) {
		case EDIT:
			getRightButton().setText(R.string.btn_complete);
			contentView4.setVisibility(View.GONE);
			speechEditText.setVisibility(View.VISIBLE);
			countView.setVisibility(View.VISIBLE);
			onEditableChanged(speechEditText.getEditable());
			break;

		// Falls through to LOOK: SINGLE_LOOK first hides the button, then takes the same read-only
		// layout, so the user cannot switch to editing.
		case SINGLE_LOOK:
			getRightButton().setVisibility(View.GONE);
		case LOOK:
			getRightButton().setText(R.string.btn_edit);
			contentView4.setVisibility(View.VISIBLE);
			speechEditText.setVisibility(View.GONE);
			countView.setVisibility(View.GONE);
			break;

		}

		// A missing or zero "number" leaves the widget without a filter; any other value is passed
		// on to setFilters.
		int number = saveBundle.getInt("number");
		if (0 != number) {
			speechEditText.setFilters(number);
		}

		String content = saveBundle.getString("content");
		speechEditText.setText(content);
		contentView4.setText(content);
		contentView4.setMovementMethod(ScrollingMovementMethod.getInstance());
		speechEditText.setSelection(speechEditText.getContent());
		// Counted again after the text is set, because the call in the EDIT branch ran before the
		// content was loaded.
		onEditableChanged(speechEditText.getEditable());
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		// Connects the widget's change notifications to onEditableChanged, which keeps the counter
		// current.
		speechEditText.setAfterChanger(this);

	}

	@Override
	public void onRightBtnClick(View v) {
		super.onRightBtnClick(v);
		hideKeyboard();
		// SINGLE_LOOK has no case here; its button is hidden, so nothing is expected to reach this
		// point in that mode.
		switch (editState) {
		case LOOK:
			editState = EditState.EDIT;
			getRightButton().setText(R.string.btn_complete);
			contentView4.setVisibility(View.GONE);
			speechEditText.setVisibility(View.VISIBLE);
			countView.setVisibility(View.VISIBLE);
			onEditableChanged(speechEditText.getEditable());
			break;

		case EDIT:
			editState = EditState.LOOK;
			getRightButton().setText(R.string.btn_edit);
			contentView4.setVisibility(View.VISIBLE);
			speechEditText.setVisibility(View.GONE);
			countView.setVisibility(View.GONE);
			// The result carries the raw content, untrimmed, under "longContent".
			Intent intent = new Intent();
			intent.putExtra("longContent", speechEditText.getContent());
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	public void onEditableChanged(Editable editable) {
		// A null editable counts as 0 characters.
		int inputCount = (editable == null) ? 0 : editable.length();
		countView.setText(getString(R.string.lable_inputed, inputCount));
	}

	public enum EditState {
		LOOK,// 查看，可切换为编辑
		EDIT,// 可编辑
		SINGLE_LOOK// 不可编辑
	}
}
