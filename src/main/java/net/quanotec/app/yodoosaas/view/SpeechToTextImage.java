/*
 * An image button that runs speech recognition while pressed and writes the result into a separate
 * EditText given through setEditText. A press saves that field's text and ordered selection and
 * starts the SpeechToTextManager; a release or cancel stops it. The manager's onTextResult then
 * splices the recognized text into the saved selection within the field's length limit. The view
 * paints one of two bitmaps by listening state, frees them on detach and decodes them again on the
 * next draw.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.yodoo.crec.android.R;

import net.quanotec.app.base.QuanotecBaseActivity;
import net.quanotec.app.yodoosaas.controller.SpeechToTextManager;

/**
 * 语音输入布局，用于与其他编辑框放在一起
 * 
 */

public class SpeechToTextImage extends ImageView implements SpeechToTextManager.TextCallback {

	private Bitmap normalBitmap, pressedBitmap;

	private Context context;

	/**
	 * Target field; while it is unset, touches still run recognition but no text is saved or
	 * written.
	 */
	private EditText editText;

	private SpeechToTextManager speechManager;

	/**
	 * Text and ordered range read from the target field at press time.
	 */
	private Editable savedText;
	private int selectionStart, selectionEnd;
	/**
	 * Used only for the record permission check; set through setIzBaseActivity.
	 */
	private QuanotecBaseActivity activity;;

	public void setIzBaseActivity(QuanotecBaseActivity activity) {
		this.activity = activity;
	}

	private void initSpeechManager(Context context) {
		// Both constructors route through here, and loadBitmaps needs the stored context.
		this.context = context;
		speechManager = new SpeechToTextManager(context);
		speechManager.setCallback(this);
	}

	public SpeechToTextImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSpeechManager(context);
	}

	public SpeechToTextImage(Context context) {
		super(context);
		initSpeechManager(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (speechManager.checkRecordPermission(activity)) {
				saveSelection();
				speechManager.startRecognition();
				this.invalidate();
			}
			// Returning true on press keeps the later move and release events coming to this view,
			// even when permission was refused.
			return true;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			speechManager.stopRecognition();
			this.invalidate();
			// Release or cancel always stops recognition and consumes the event.
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void saveSelection() {
		if (editText != null) {
			this.savedText = editText.getText();
			// min and max keep selectionStart no greater than selectionEnd when the selection was
			// made backwards.
			selectionStart = Math.min(Selection.getSelectionStart(savedText), Selection.getSelectionEnd(savedText));
			selectionEnd = Math.max(Selection.getSelectionStart(savedText), Selection.getSelectionEnd(savedText));
		}
	}

	/**
	 * 设置EditText，以便在识别后将文字放入该EditText
	 */
	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		loadBitmaps();
		// super.onDraw is not called, so only this bitmap at the top-left is painted, not any
		// drawable set on the ImageView.
		canvas.drawBitmap(speechManager.isListening() ? pressedBitmap : normalBitmap, 0, 0, new Paint());
	}

	private void loadBitmaps() {
		if (normalBitmap == null || normalBitmap.isRecycled()) {
			normalBitmap = null;
			normalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.speech_normal);
		}
		if (pressedBitmap == null || pressedBitmap.isRecycled()) {
			pressedBitmap = null;
			pressedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.speech_pressed);
		}
	}

	@Override
	public void onTextResult(String text) {
		if (editText != null) {
			int limit = speechManager.getLengthLimit(editText);
			StringBuffer news = new StringBuffer(savedText);
			// Clamps the saved range to the text length so replace stays within bounds.
			selectionStart = Math.min(selectionStart, news.length());
			selectionEnd = Math.min(selectionEnd, news.length());
			if (limit != 0) {
				// Same room rule as the combined field: limit 10, length 8, selection 2 to 4
				// leaves 4 characters.
				limit = limit - news.length() + (selectionEnd - selectionStart);
				if (limit == 0) { // 不能添加，直接返回
					text = "";
				} else if (limit > 0 && text.length() > limit) { // 超出范围，截取
					text = text.substring(0, limit);
				}
			}
			if (text.length() > 0) {
				// 在saveText中将选中的内容替换为识别结果
				news.replace(selectionStart, selectionEnd, text);
				editText.setText(news);
				// 替换了新的文本后，指针位置改变，重新定位到新文本
				editText.setSelection(selectionStart + text.length());
			}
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
}
