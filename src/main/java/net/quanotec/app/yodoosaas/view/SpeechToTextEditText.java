/*
 * A text field that draws a speech button bitmap in its bottom-right corner and runs speech
 * recognition while that corner is held down. A press saves the current text and selection and
 * starts the SpeechToTextManager, and a release stops it. The manager then calls onTextResult,
 * which splices the recognized text into the saved selection, shortened to the field's length
 * limit. A TextWatcher rejects typed additions containing characters outside the XML character
 * ranges and restores the previous text. The bitmaps are freed when the view detaches and decoded
 * again on the next draw.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.yodoo.crec.android.R;

import net.quanotec.app.base.QuanotecBaseActivity;
import net.quanotec.app.yodoosaas.controller.SpeechToTextManager;

/**
 * 语音的编辑框
 * 
 */

public class SpeechToTextEditText extends EditText implements SpeechToTextManager.TextCallback {

	/**
	 * Button images for the idle and listening states; onDraw picks one by
	 * speechManager.isListening().
	 */
	private Bitmap normalBitmap, pressedBitmap;

	private Context context;

	/**
	 * buttonWidth and buttonHeight are the bitmap size plus the padding fields and fix both the
	 * drawn position and the touch area; selectionStart and selectionEnd hold the range recorded
	 * at press time for onTextResult.
	 */
	private int  buttonWidth, buttonHeight,selectionStart, selectionEnd;

	private SpeechToTextManager speechManager;

	/**
	 * Gap in pixels right of the button, and below it for paddingBottom; these take effect only
	 * when normalBitmap is next decoded.
	 */
	private int paddingRight = 5;

	private int paddingBottom = 5;

	/**
	 * Text captured by saveSelection, the base that onTextResult edits.
	 */
	private Editable savedText;
	/**
	 * Passed to checkRecordPermission; stays null until setIzBaseActivity is called.
	 */
	private QuanotecBaseActivity activity;
	/**
	 * Last accepted text, compared in afterTextChanged to find what was just added.
	 */
	private String lastText = "";
	

	public SpeechToTextEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setupTextWatcher();
		loadBitmaps();
		initSpeechManager(context);
	}

	public void setIzBaseActivity(QuanotecBaseActivity activity) {
		this.activity = activity;
	}

	private void initSpeechManager(Context context) {
		speechManager = new SpeechToTextManager(context);
		speechManager.setCallback(this);
	}

	public SpeechToTextEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setupTextWatcher();
		loadBitmaps();
		initSpeechManager(context);
	}

	public SpeechToTextEditText(Context context) {
		super(context);
		this.context = context;
		setupTextWatcher();
		loadBitmaps();
		initSpeechManager(context);
	}

	private void setupTextWatcher() {
		this.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only growth is checked. The added part is found by deleting every occurrence of
				// lastText, e.g. lastText "ab" and new text "abc" leave "c".
				if (lastText.length() < s.toString().length() && !TextUtils.equals(lastText, s.toString())) {
					String str = s.toString().replace(lastText, "");
					if (containsInvalidChar(str)) {
						android.widget.Toast.makeText(context, R.string.unsupported_expression,
								android.widget.Toast.LENGTH_SHORT).show();
						// Restoring fires afterTextChanged again with equal lengths, so lastText
						// is reassigned to the same value and the check does not repeat.
						setText(lastText);
						CharSequence text = getText();
						if (text instanceof Spannable) {
							Spannable spanText = (Spannable) text;
							// Places the cursor after the restored text.
							Selection.setSelection(spanText, text.length());
						}
					} else {
						lastText = s.toString();
					}
				} else {
					lastText = s.toString();
				}
			}

		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit box starts buttonWidth from the right edge and buttonWidth from the bottom edge.
		boolean inButton = event.getX() > getWidth() - buttonWidth && event.getY() > getHeight() - buttonWidth;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Recognition starts only inside that box and with record permission; the selection is
			// saved first so onTextResult knows where to insert.
			if (inButton && speechManager.checkRecordPermission(activity)) {
				saveSelection();
				speechManager.startRecognition();
				this.invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release anywhere stops recognition, and invalidate redraws the idle bitmap.
			speechManager.stopRecognition();
			this.invalidate();
			break;
		}
		// The event still reaches EditText, so focus and cursor handling go on as usual.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Decodes again any bitmap recycled by onDetachedFromWindow, so a reattached view still
		// draws its button.
		loadBitmaps();
		canvas.drawBitmap(speechManager.isListening() ? pressedBitmap : normalBitmap, getWidth() - buttonWidth,
				getHeight() - buttonHeight, new Paint());
	}

	private void saveSelection() {
		this.savedText = this.getText();
		selectionStart = Selection.getSelectionStart(savedText);
		selectionEnd = Selection.getSelectionEnd(savedText);
	}

	public void setPaddingBottom(int bottom) {
		paddingBottom = bottom;
	}

	public void setPaddingRight(int right) {
		paddingRight = right;
	}

	/**
	 * Each bitmap is decoded only when absent or recycled; the button size is recomputed only
	 * alongside normalBitmap.
	 */
	private void loadBitmaps() {
		if (normalBitmap == null || normalBitmap.isRecycled()) {
			normalBitmap = null;
			normalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.speech_normal);
			buttonWidth = normalBitmap.getWidth() + paddingRight;
			buttonHeight = normalBitmap.getHeight() + paddingBottom;
		}
		if (pressedBitmap == null || pressedBitmap.isRecycled()) {
			pressedBitmap = null;
			pressedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.speech_pressed);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (normalBitmap != null && !normalBitmap.isRecycled()) {
			normalBitmap.recycle();
			normalBitmap = null;
		}
		if (pressedBitmap != null && !pressedBitmap.isRecycled()) {
			pressedBitmap.recycle();
			pressedBitmap = null;
		}
	}

	@Override
	public void onTextResult(String text) {
		int limit = speechManager.getLengthLimit(this);
		StringBuffer news = new StringBuffer(savedText);
		if (limit != 0) {
			// Turns the total limit into the room left once the selection is replaced, e.g. limit
			// 10, saved length 8, selection 2 to 4: 10 - 8 + 2 = 4, so "hello" becomes "hell". A
			// limit of 0 skips this step.
			limit = limit - news.length() + (selectionEnd - selectionStart);
			if (limit == 0) { // 不能添加，直接返回
				text = "";
			} else if (limit > 0 && text.length() > limit) { // 超出范围，截取
				text = text.substring(0, limit);
			}
		}
		// An empty result leaves the field untouched.
		if (text.length() > 0) {
			// 在saveText中将选中的内容替换为识别结果
			news.replace(selectionStart, selectionEnd, text);
			setText(news);
			// 替换了新的文本后，指针位置改变，重新定位到新文本
			setSelection(selectionStart + text.length());
		}
	}

	/**
	 * 判断是否包含XML中无效字符之一
	 */
	public static boolean containsInvalidChar(String str) {
		// Returns true at the first char that isValidXmlChar rejects; an empty string gives false.
		int length = str.length();
		for (int i = 0; i < length; i++) {
			char ch = str.charAt(i);
			if (!isValidXmlChar(ch)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否为XML中的有效字符
	 */
	private static boolean isValidXmlChar(char ch) {
		// Each UTF-16 char is tested on its own, so surrogate halves fall outside every range and
		// characters written as surrogate pairs, such as most emoji, count as invalid.
		return (ch == 0x0) || (ch == 0x9) || (ch == 0xA) || (ch == 0xD) || ((ch >= 0x20) && (ch <= 0xD7FF))
				|| ((ch >= 0xE000) && (ch <= 0xFFFD)) || ((ch >= 0x10000) && (ch <= 0x10FFFF));
	}

}
