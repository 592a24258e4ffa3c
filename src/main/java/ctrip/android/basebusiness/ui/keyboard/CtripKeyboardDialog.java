/*
 * A bottom-anchored dialog that hosts the custom keyboard layout for an EditText and keeps the
 * field visible while it is open. On show it scrolls a base view up just enough that the field's
 * bottom sits above the dialog. On dismiss it scrolls back to the position saved at construction.
 * The "finish" button and the show and dismiss events are passed on to the field when it is a
 * CtripKeyboardEditText.
 */
package ctrip.android.basebusiness.ui.keyboard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import ctrip.android.basebusinessui.R;

public class CtripKeyboardDialog extends Dialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
	private TextView mFinishInput;
	private EditText mEditText;
	private Context mContext;
	private View mBaseView;
	/**
	 * Scroll position taken when the dialog is built; onDismiss restores it, undoing the scrolling
	 * done in onShow.
	 */
	private int mInitialScrollY;

	public CtripKeyboardDialog(Context context, int theme, int layResId, EditText editText, View baseView, int kbType) {
		super(context, theme);
		mContext = context;
		mBaseView = baseView;
		mEditText = editText;
		if (mBaseView != null) {
			mInitialScrollY = mBaseView.getScrollY();
		}
		init(context, layResId, editText, kbType);
	}

	/**
	 * The inflated layout must contain an input_finish view, because a click listener is attached
	 * to it without a null check.
	 */
	public void init(Context context, int layResId, EditText editText, int kbType) {
		View v = LayoutInflater.from(context).inflate(layResId, null);
		this.setContentView(v);
		mFinishInput = (TextView) v.findViewById(R.id.input_finish);

		// 将键盘绑定到布局和输入框
		new CtripKeyboardUtil(context, v, editText, kbType);

		Window window = this.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.setTitle("CtripSoftKeyboard");
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Plain assignment replaces all other window flags with FLAG_NOT_FOCUSABLE, so the
		// keyboard window does not take input focus away from the field.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		setOnDismissListener(this);
		setOnShowListener(this);

		// The finish button closes the keyboard and then tells a CtripKeyboardEditText that input
		// is complete.
		mFinishInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CtripKeyboardDialog.this.dismiss();
				if (mEditText instanceof CtripKeyboardEditText) {
					((CtripKeyboardEditText) mEditText).onInputFinish();
				}
			}
		});
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (mBaseView != null) {
			mBaseView.scrollTo(0, mInitialScrollY);
		}
		if (mEditText instanceof CtripKeyboardEditText) {
			((CtripKeyboardEditText) mEditText).onDismissNotify();
		}
	}

	@Override
	public void onShow(DialogInterface dialog) {
		scrollViewForEdit();
		if (mEditText instanceof CtripKeyboardEditText) {
			((CtripKeyboardEditText) mEditText).onShowNotify();
		}
	}

	/**
	 * Needs mEditText to be non-null whenever a base view is given, because its on-screen location
	 * is read here.
	 */
	public void scrollViewForEdit() {
		if (mBaseView != null) {
			int[] location = new int[2];
			mEditText.getLocationOnScreen(location);
			DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
			// Space left below the field above the dialog. For example, screen 1920, dialog 600
			// and field bottom at 1500 gives 1920 - 600 - 1500 = -180, so the base view scrolls up
			// by 180; a positive result means the field is already visible and nothing moves.
			int offset = dm.heightPixels - getWindow().getDecorView().getHeight() - (location[1] + mEditText.getHeight());
			if (offset < 0) {
				mBaseView.scrollBy(0, -offset);
			}
		}
	}
}
