/*
 * An EditText that can swap the system input method for a custom keyboard shown in a
 * CtripKeyboardDialog. setCtripKeyboard turns the mode on or off and chooses the keyboard and the
 * view to scroll. While the mode is on, touches and showCtripKeyboard open the dialog, while back
 * presses, loss of focus and hideCtripKeyboard close it. The dialog calls back into onShowNotify,
 * onDismissNotify and onInputFinish, which reach the registered listeners only while the mode is
 * on.
 */
package ctrip.android.basebusiness.ui.keyboard;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.LogUtil;

import java.lang.reflect.Method;

public class CtripKeyboardEditText extends EditText implements View.OnFocusChangeListener {
	/**
	 * Gates every custom-keyboard path; when false the field behaves as a plain EditText.
	 */
	private boolean mUseCtripKeyBoard = false;
	/**
	 * Created on first show and then reused for the life of the field.
	 */
	private Dialog mDialog;
	private InputMethodManager mInputMethodManager;
	/**
	 * Stays 0 until the keyboard root view has been laid out once.
	 */
	private int mKeyboardHeight = 0;
	/**
	 * Keyboard XML resource passed to the dialog as its keyboard type; 0 while the mode is off.
	 */
	private int mKeyboardRes;
	public final static int SOFT_KEYBOARD_IDENTITY = 0;
	/**
	 * View the dialog scrolls to keep this field visible; null means no scrolling.
	 */
	private View mRootView;
	private int mKeyboardType = 0;
	/**
	 * Listener set by callers; the field itself stays the registered listener and forwards to this
	 * one.
	 */
	private View.OnFocusChangeListener mFocusChangeListener;
	private InputConnectionWrapper mInputConWrapper = null;
	private ICtripKeyboardStatusListener mICtripKeyboardStatusListener;
	private OnInputFinishListener mFinishListener;

	public CtripKeyboardEditText(Context context) {
		this(context, null);
	}

	public CtripKeyboardEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public CtripKeyboardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Goes through the overridden setOnFocusChangeListener, which skips storing the field
		// itself as the outside listener.
		this.setOnFocusChangeListener(this);
	}

	/**
	 * Creates the dialog only once, shows it if it is hidden, then starts measuring the keyboard
	 * height.
	 */
	private void initKeyboardDialog() {
		if (mDialog == null) {
			mDialog = initDialog();
		}
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
		initKeyboardHeight();
	}

	private void initKeyboardHeight() {
		// Measures only while the height is unknown; the listener removes itself after the first
		// layout pass, so the height is read once.
		if (mDialog != null && mKeyboardHeight <= 0) {
			// 初始化键盘高度
			final View rootview = mDialog.findViewById(R.id.common_keyboard_rootview);
			if (rootview != null) {
				ViewTreeObserver vto = rootview.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						mKeyboardHeight = rootview.getMeasuredHeight();
						rootview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While the custom keyboard is open, back closes it and consumes the key; otherwise the
		// key goes through the normal path.
		if (mUseCtripKeyBoard && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 禁止或开启系统键盘
	 * @param enable
	 */
	public void enableSystemKeyboard(boolean enable) {
		// setShowSoftInputOnFocus is looked up on the class two levels above the runtime class;
		// any failure is swallowed and leaves the system keyboard setting unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// 通过反射调用父类的父类 TextView 的 setShowSoftInputOnFocus
			try {
				Method method = this.getClass().getSuperclass().getSuperclass().getDeclaredMethod("setShowSoftInputOnFocus", boolean.class);
				method.setAccessible(true);
				method.invoke(this, enable);
			} catch (Exception e) {
			}
		}
	}

	/*
	 * 键盘高度
	 */
	public int getKeyboardHeight() {
		// Returns 0 when the mode is off, and also before the first layout has been measured.
		if (mUseCtripKeyBoard) {
			return mKeyboardHeight;
		}
		return 0;
	}

	public int getViewType() {
		return mKeyboardType;
	}

	public void hideCtripKeyboard() {
		if (mUseCtripKeyBoard && mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	public Dialog initDialog() {
		// The dialog captures the root view and keyboard resource at creation, and because it is
		// reused, later setCtripKeyboard calls do not change an existing dialog.
		Dialog dialog = new CtripKeyboardDialog(getContext(), R.style.CtripKeyboardDialog, R.layout.common_keyboardview_layout, this, mRootView, mKeyboardRes);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		initKeyboardHeight();
		return dialog;
	}

	public boolean isUseCtripKeyBoard() {
		return mUseCtripKeyBoard;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection target = super.onCreateInputConnection(outAttrs);
		// With a wrapper set, the connection from super is wrapped; if setting the target throws,
		// the unwrapped connection is returned.
		if (mInputConWrapper != null) {
			try {
				mInputConWrapper.setTarget(target);
				return mInputConWrapper;
			} catch (Exception e) {
				LogUtil.e(e.getStackTrace() + e.getMessage());
			}
		}
		return target;
	}

	public void onDismissNotify() {
		if (mICtripKeyboardStatusListener != null && mUseCtripKeyBoard) {
			mICtripKeyboardStatusListener.onDismiss();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus closes the custom keyboard; the outside listener is still told about every
		// focus change.
		if (mUseCtripKeyBoard && !hasFocus) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
		if (mFocusChangeListener != null) {
			mFocusChangeListener.onFocusChange(v, hasFocus);
		}
	}

	/*
	 * 完成输入的事件通知
	 */
	public void onInputFinish() {
		if (mFinishListener != null && mUseCtripKeyBoard) {
			mFinishListener.onInputFinish();
		}
	}

	public void onShowNotify() {
		if (mICtripKeyboardStatusListener != null && mUseCtripKeyBoard) {
			mICtripKeyboardStatusListener.onShow();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		// When the mode is on, each touch takes focus. On ACTION_UP the system keyboard is hidden
		// both before and after super handles the event, since super may request it, and then the
		// custom dialog opens.
		if (!mUseCtripKeyBoard) {
			consumed |= super.onTouchEvent(event);
		} else {
			requestFocus();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// 强制隐藏Android 输入法窗口
				mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
				consumed |= super.onTouchEvent(event);
				// 强制隐藏Android 输入法窗口
				mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
				initKeyboardDialog();
			} else {
				consumed |= super.onTouchEvent(event);
			}
		}
		return consumed;
	}

	public void setCtripKeyboard(boolean use) {
		setCtripKeyboard(use, SOFT_KEYBOARD_IDENTITY, null);
	}

	public void setCtripKeyboard(boolean use, int type, View view) {
		mKeyboardType = type;
		// hideCtripKeyboard runs before the flag is cleared because it does nothing once
		// mUseCtripKeyBoard is false.
		if (!use) {
			hideCtripKeyboard();
			mUseCtripKeyBoard = use;
			mKeyboardRes = 0;
			mRootView = null;
			enableSystemKeyboard(true);
		} else {
			LogUtil.logCode("c_idcard_keyboard");
			mUseCtripKeyBoard = use;
			enableSystemKeyboard(false);

			// Every type, including unknown ones, currently maps to the same symbols keyboard.
			switch (type) {
			case SOFT_KEYBOARD_IDENTITY:
				mKeyboardRes = R.xml.common_symbols;
				break;
			default:
				mKeyboardRes = R.xml.common_symbols;
				break;
			}
			mRootView = view;
		}
	}

	public void setCtripKeyboard(boolean use, View view) {
		setCtripKeyboard(use, SOFT_KEYBOARD_IDENTITY, view);
	}

	public void setCtripKeyboardStatusListener(ICtripKeyboardStatusListener l) {
		mICtripKeyboardStatusListener = l;
	}

	public void setInputConnectionWrapper(InputConnectionWrapper inputConWrapper) {
		mInputConWrapper = inputConWrapper;
	}

	@Override
	public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
		// Ignores the field itself so it never forwards focus changes to itself, and always
		// registers itself as the real listener.
		if (l != this) {
			mFocusChangeListener = l;
		}
		super.setOnFocusChangeListener(this);
	}

	public void setOnInputFinishListener(OnInputFinishListener l) {
		mFinishListener = l;
	}

	/**
	 * Does nothing while the mode is off, so calling it before setCtripKeyboard(true) has no
	 * effect.
	 */
	public void showCtripKeyboard() {
		if (mUseCtripKeyBoard) {
			initKeyboardDialog();
		}
	}

	/**
	 * Called when the keyboard's finish button is pressed while the custom keyboard is in use.
	 */
	public interface OnInputFinishListener {
		void onInputFinish();
	}
}
