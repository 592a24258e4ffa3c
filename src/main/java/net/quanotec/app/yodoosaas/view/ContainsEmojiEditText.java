/*
 * EditText that rejects newly added text containing characters outside a fixed set of ranges. A
 * TextWatcher keeps the last accepted text and, after each change that makes the text longer,
 * checks the added part. On a hit it shows a toast, restores the last accepted text and moves the
 * cursor to the end.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import com.yodoo.crec.android.R;

public class ContainsEmojiEditText extends EditText {

    private Context context;
    /**
     * Last accepted content. It starts empty and is updated on every accepted change and every
     * shortening.
     */
    private String lastText = "";

    public ContainsEmojiEditText(Context context) {
        super(context);
        this.context = context;
        initTextWatcher();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initTextWatcher();
    }

    public ContainsEmojiEditText(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initTextWatcher();
    }

    private void initTextWatcher() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(
                    CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Deletions and unchanged text are accepted as they are. This branch also ends the
                // nested callback fired by setText(lastText) below, because the restored text is
                // not longer than lastText.
                if (lastText.length() >= editable.toString().length() || TextUtils.equals(lastText,
                        editable.toString())) {
                    lastText = editable.toString();
                    return;
                }
                String content = editable.toString();
                // Removes the old text to isolate the added part: "ab" becoming "abc" leaves "c".
                // If the old text is not found intact, as with an insertion in the middle, the
                // whole content is checked.
                String temp = content.replace(lastText, "");
                if (containsEmoji(temp)) {
                    Toast.makeText(context,
                            R.string.unsupported_expression,
                            Toast.LENGTH_SHORT).show();
                    setText(lastText);
                    Editable e = getText();
                    if (e instanceof Spannable) {
                        // Places the cursor after the restored text.
                        Selection.setSelection(
                                (Spannable) e, e.length());
                    }
                } else {
                    lastText = editable.toString();
                }
            }
        };
        addTextChangedListener(watcher);
    }

    /**
     * Scans char by char, so a character above the Basic Multilingual Plane arrives as two
     * surrogate chars; neither lies in isEmojiChar's ranges, so it is reported.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiChar(codePoint)) {
                // 判断到了这里表明，确认有表情字符
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for the listed characters: 0x0, tab, line feed, carriage return and the ranges
     * below. containsEmoji counts any other char as a hit.
     */
    private static boolean isEmojiChar(char codePoint) {
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
}
