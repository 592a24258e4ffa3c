/*
 * Joins an emoji-aware text field with a hold-to-talk button. Pressing the button saves the
 * current selection and starts speech recognition, and releasing stops it. SpeechToTextManager
 * later calls onTextResult with the recognized text, which is spliced into the saved selection
 * within the field's length limit. Typed and spoken changes are both forwarded to an optional
 * AfterChangeListener. Only the two-argument constructor inflates the layout and creates the
 * speech manager. setIzBaseActivity should be called before the first press, because the
 * permission check receives that activity.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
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
 * 语音
 *
 */
public class SpeechEditText extends FrameLayout implements TextWatcher, SpeechToTextManager.TextCallback {
    private AfterChangeListener afterChangeListener;
    private Context context;
    private ContainsEmojiEditText editText;
    private ImageButton speechButton;
    private SpeechToTextManager speechManager;
    private QuanotecBaseActivity activity;

    /**
     * The range saved at press time, which the recognized text replaces; it is empty when only a
     * cursor was placed.
     */
    private int selectionStart;
    private int selectionEnd;

    public SpeechEditText(Context context) {
        super(context);
        this.context = context;
    }

    public SpeechEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.speech_edittext_img, this, true);
        editText = (ContainsEmojiEditText) findViewById(R.id.edittext_speech_edittext);
        editText.addTextChangedListener(this);
        speechButton = (ImageButton) findViewById(R.id.imageview_speech_edittext);
        speechButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The selection is saved and recording starts only if the permission check
                        // passes; release or cancel stops recognition either way.
                        if(speechManager.checkRecordPermission(activity)){
                            saveSelection();
                            speechManager.startRecognition();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        speechManager.stopRecognition();
                        break;
                    // Other actions, such as MOVE, are not consumed.
                    default:
                        return false;
                }
                return true;
            }
        });

        initSpeech(this.context);
    }

    /**
     * 输入框输入变化回调
     *
     * @param onAfterChangeListener
     */
    public void setAfterChanger(AfterChangeListener onAfterChangeListener) {
        this.afterChangeListener = onAfterChangeListener;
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
        // min and max put the pair in order, since a backwards selection has its start after its
        // end.
        selectionStart = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        selectionEnd = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
    }

    /**
     * 设置提示信息
     *
     * @param hintText
     */
    public void setHint(String hintText) {
        editText.setHint(hintText);
    }

    /**
     * 设置输入框长度限制
     *
     * @param length
     */
    public void setFilters(int length) {
        // Replaces any filters already on the field with this single length filter.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    /**
     * 设置输入框内容
     *
     * @param text
     */
    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * 设置光标位置
     *
     * @param text
     */
    public void setSelection(String text) {
        // The cursor goes to the length of the given string, not of the field's text, so pass the
        // text just set; null or empty does nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        editText.setSelection(text.length());
    }

    /**
     * 获取输入框内容
     *
     * @return
     */
    public String getContent() {
        return editText.getText().toString();
    }

    /**
     * 获取Editable
     *
     * @return
     */
    public Editable getEditable() {
        return editText.getText();
    }

    /**
     * 语音按钮消失
     *
     * @param gone
     */
    public void setImgGone(boolean gone) {
        if (speechButton != null) {
            // the button's row, with the word beside it
            ((View) speechButton.getParent()).setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setEnabled(boolean b) {
        if (editText != null) {
            editText.setEnabled(b);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextResult(String content) {
        int limit = speechManager.getLengthLimit(editText);
        StringBuffer buffer = new StringBuffer(getContent());
        selectionStart = Math.min(selectionStart, buffer.length());
        selectionEnd = Math.min(selectionEnd, buffer.length());
        // A limit of 0 counts as no limit. length is the room left plus the characters the
        // selection will replace: limit 20, 15 characters of text and selection 3..5 gives 20-15+2
        // = 7, so a longer result is cut to 7 characters. At 0 the result is dropped, and a
        // negative value leaves it unchanged.
        if (limit != 0) {
            int length = limit - buffer.length() + (selectionEnd - selectionStart);
            if (length == 0) {
                content = "";
            } else if (length > 0) {
                if (content.length() > length) {
                    content = content.substring(0, length);
                }
            }
        }
        if (content.length() > 0) {
            // The saved offsets were limited above to the length of the current text, since edits
            // made while recording can shorten it.
            buffer.replace(selectionStart, selectionEnd, content);
            editText.setText(buffer);
            // The cursor ends just after the inserted text.
            editText.setSelection(selectionStart + content.length());
            // setText above also triggers afterTextChanged, so the listener hears this change
            // there as well as from this explicit call.
            if (afterChangeListener != null) {
                afterChangeListener.onEditableChanged(getEditable());
            }
        }
    }

    public interface AfterChangeListener {
        /**
         * 输入框输入变化回调
         *
         * @param editable 改变后的值
         */
        public void onEditableChanged(Editable editable);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (afterChangeListener != null) {
            afterChangeListener.onEditableChanged(editable);
        }
    }
}
