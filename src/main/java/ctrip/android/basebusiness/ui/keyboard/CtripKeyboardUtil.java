/*
 * Wires a KeyboardView found in root to one EditText; only key presses are handled, and every
 * other listener callback does nothing.
 */
package ctrip.android.basebusiness.ui.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import ctrip.android.basebusinessui.R;

/** Binds the keyboard view of the keyboard dialog to its EditText: keys type into it, delete removes the character before the cursor. */
public class CtripKeyboardUtil {

    private final EditText mEditText;

    public CtripKeyboardUtil(Context context, View root, EditText editText, int keyboardRes) {
        mEditText = editText;
        KeyboardView keyboardView = (KeyboardView) root.findViewById(R.id.keyboard_view);
        keyboardView.setKeyboard(new Keyboard(context, keyboardRes));
        // Turns off the popup that enlarges a pressed key.
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                // Only the primary code is used; the alternative codes in keyCodes are ignored.
                onKeyPressed(primaryCode);
            }

            @Override
            public void onPress(int primaryCode) {
            }

            @Override
            public void onRelease(int primaryCode) {
            }

            @Override
            public void onText(CharSequence text) {
            }

            @Override
            public void swipeLeft() {
            }

            @Override
            public void swipeRight() {
            }

            @Override
            public void swipeDown() {
            }

            @Override
            public void swipeUp() {
            }
        });
    }

    private void onKeyPressed(int primaryCode) {
        Editable editable = mEditText.getText();
        // Selection bounds are -1 when the field has no cursor, so they are clamped to 0.
        int start = Math.max(mEditText.getSelectionStart(), 0);
        int end = Math.max(mEditText.getSelectionEnd(), 0);
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            // A selection is deleted whole; start and end are ordered because a selection can run
            // backwards.
            if (start != end) {
                editable.delete(Math.min(start, end), Math.max(start, end));
            } else if (start > 0) {
                // With a plain cursor the character before it goes: "123" with the cursor at 3
                // becomes "12"; at position 0 nothing happens.
                editable.delete(start - 1, start);
            }
        } else {
            // Any other code is typed as its character and replaces a selection: with "2" selected
            // in "123", pressing '5' gives "153".
            editable.replace(Math.min(start, end), Math.max(start, end), String.valueOf((char) primaryCode));
        }
    }
}
