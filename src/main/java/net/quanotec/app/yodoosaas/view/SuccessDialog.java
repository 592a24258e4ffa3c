/*
 * A centered, cancellable dialog on a transparent window whose layout holds a confirm button.
 * Construction inflates the layout, and each setContentView path looks that button up into
 * sureButton. setButtonRes, setButton and setBlueButton resolve text or colour and end in
 * setButtonColored, which shows the button and wires its click to record a positive result, call
 * the listener and dismiss. show clears that result first.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.yodoo.crec.android.R;

/**
 * 成功提示
 * 
 * 
 */
public class SuccessDialog extends Dialog {

	private Context context;
	private View contentView;
	/**
	 * Looked up by id btn_sure on each setContentView; a layout without that id leaves it null.
	 */
	public Button sureButton;
	/**
	 * 0 until the confirm button is clicked, then Dialog.BUTTON_POSITIVE.
	 */
	private int resultCode = 0;

	public SuccessDialog(Context context) {
		super(context, R.style.quanotec_translucent);
		setupWindow(context, Gravity.CENTER);
	}

	private void setupWindow(Context context, int gravity) {
		// Must be set before createContentView, which inflates with it.
		this.context = context;
		setContentView(createContentView());
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		// Replaces the window background so only the inflated layout draws.
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = gravity;
		window.setAttributes(params);
	}

	private View createContentView() {
		contentView = View.inflate(context, R.layout.success_view_dialog, null);
		return contentView;
	}

	public void setContentView(View view) {
		this.contentView = view;
		super.setContentView(view);
		if (this.contentView != null) {
			sureButton = (Button) contentView.findViewById(R.id.btn_sure);
		}
	}

	public void setContentView(int layoutResId) {
		// Inflates with the dialog's context and routes through setContentView(View) so sureButton
		// is refreshed.
		setContentView(LayoutInflater.from(getContext()).inflate(layoutResId,
				null));
	}

	private CharSequence resolveText(int textId) {
		return context.getString(textId);
	}

	private int resolveColor(int colorId) {
		return context.getResources().getColor(colorId);
	}

	public SuccessDialog setButtonRes(int stringId,
			final DialogInterface.OnClickListener listener) {
		return setButton(resolveText(stringId), listener);
	}

	public SuccessDialog setButton(CharSequence text,
			final DialogInterface.OnClickListener listener) {
		setBlueButton(text, listener);
		return this;
	}

	public SuccessDialog setBlueButton(CharSequence text,
			final DialogInterface.OnClickListener listener) {
		return setButtonColored(text,
				resolveColor(R.color.quanotec_text_color_blue), listener);
	}

	public SuccessDialog setButtonColored(CharSequence text, int textColor,
			final DialogInterface.OnClickListener listener) {
		sureButton.setVisibility(View.VISIBLE);
		sureButton.setTextColor(textColor);
		sureButton.setText(text);
		sureButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// The result is recorded before the listener runs, and the dialog is dismissed
				// afterwards whether or not a listener was given.
				resultCode = Dialog.BUTTON_POSITIVE;
				if (listener != null) {
					listener.onClick(SuccessDialog.this,
							Dialog.BUTTON_POSITIVE);
				}
				dismiss();
			}
		});
		return this;
	}

	public void show() {
		// Clears the previous result so each showing starts at 0.
		resultCode = 0;
		super.show();
	}

}
