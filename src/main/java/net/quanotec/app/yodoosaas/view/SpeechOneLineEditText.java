/*
 * The same speech-input field as SpeechEditText, without text-change callbacks, and the view
 * itself is the button's touch listener. A press saves the selection and starts recognition when
 * the permission check passes; release or cancel stops it. onTextResult splices the result into
 * the saved selection within the length limit. Both constructors inflate the layout, since the
 * one-argument one delegates. getContent trims its result, while the splice works on the untrimmed
 * text so the saved offsets still match the field.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.yodoo.crec.android.R;

import net.quanotec.app.base.QuanotecBaseActivity;
import net.quanotec.app.yodoosaas.controller.SpeechToTextManager;

/**
 * 语音有点击状态显示
 *
 */
public class SpeechOneLineEditText extends FrameLayout implements View.OnTouchListener, SpeechToTextManager.TextCallback {

    private Context context;
    private ImageButton speechButton;
    private ContainsEmojiEditText editText;
    private SpeechToTextManager speechManager;
    /**
     * Offsets into the field's raw text, saved on press; the recognized text replaces this range.
     */
    private int selectionStart;
    private int selectionEnd;
    private QuanotecBaseActivity activity;

    public SpeechOneLineEditText(Context context) {
        this(context, null);
    }

    /**
     * This constructor inflates the layout and creates speechManager; the one-argument
     * constructor delegates to it.
     */
    public SpeechOneLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.speech_online_edittext_img, this, true);
        editText = (ContainsEmojiEditText) findViewById(R.id.edittext_speech_edittext);
        speechButton = (ImageButton) findViewById(R.id.imageview_speech_edittext);
        initSpeech(this.context);
        speechButton.setOnTouchListener(this);
    }

    /**
     * app所在层用于启动录音时做权限检测
     * @param activity
     */
    public void setIzBaseActivity(QuanotecBaseActivity activity) {
        this.activity = activity;
    }

    private void initSpeech(Context context) {
        speechManager = new SpeechToTextManager(context);
        speechManager.setCallback(this);
    }

    /**
     * 保存选择的位置
     */
    private void saveSelection() {
        // Ordered with min and max because a backwards selection has its start after its end.
        selectionStart = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        selectionEnd = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
    }

    /**
     * 设置提示信息
     * @param hintText
     */
    public void setHint(String hintText) {
        editText.setHint(hintText);
    }

    /**
     * 设置输入框长度限制
     * @param length
     */
    public void setFilters(int length) {
        // Replaces any filters already on the field with this single length filter.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    /**
     * 设置输入框内容
     * @param text
     */
    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * 设置光标位置
     * @param text
     */
    public void setSelection(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Uses the length of the given string, not of the field's text; null or empty does
        // nothing.
        editText.setSelection(text.length());
    }

    /**
     * 获取输入框内容
     * @return
     */
    public String getContent() {
        // Trimming can make this shorter than the field's text, so its length must not be used as
        // an offset into the field.
        return editText.getText().toString().trim();
    }

    /**
     * 获取Editable
     * @return
     */
    public Editable getEditable() {
        return editText.getText();
    }

    /**
     * 语音按钮消失
     * @param gone
     */
    public void setImgGone(boolean gone) {
        if (speechButton != null) {
            // the button's row, with the word beside it
            ((View) speechButton.getParent()).setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only the speech button starts or stops recognition, but touches on any view this
        // listener is attached to are consumed.
        if (view == speechButton) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Recording and the saved selection start only when the permission check
                    // passes.
                    if(speechManager.checkRecordPermission(activity)){
                        saveSelection();
                        speechManager.startRecognition();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    speechManager.stopRecognition();
                    break;
            }
        }
        // All events on the button are consumed, including MOVE and CANCEL; CANCEL stops
        // recognition like a release.
        return true;
    }

    @Override
    public void setEnabled(boolean b) {
        if (editText != null) {
            editText.setEnabled(b);
        }
    }

    @Override
    public void onTextResult(String content) {
        int limit = speechManager.getLengthLimit(editText);
        // Reads the raw text rather than getContent, whose trimming would shift the saved offsets.
        StringBuffer buffer = new StringBuffer(editText.getText().toString());
        selectionStart = Math.min(selectionStart, buffer.length());
        selectionEnd = Math.min(selectionEnd, buffer.length());
        if (limit != 0) {
            // Same remaining-space calculation as SpeechEditText.
            int length = limit - buffer.length() + (selectionEnd - selectionStart);
            // A limit of 0 means unlimited. With zero room the result is discarded, and a negative
            // value leaves it as it is.
            if (length == 0) {
                content = "";
            } else if (length > 0) {
                if (content.length() > length) {
                    content = content.substring(0, length);
                }
            }
        }
        if (content.length() > 0) {
            buffer.replace(selectionStart, selectionEnd, content);
            // This writes back the full text, keeping leading and trailing whitespace.
            editText.setText(buffer);
            // The cursor ends just after the inserted text.
            editText.setSelection(selectionStart + content.length());
        }
    }
}
