/*
 * Adds a listener typed with this class, and tags the inner edit field by id once the base
 * constructor has built it.
 */
package ctrip.android.basebusiness.ui.wheeldatepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import ctrip.android.basebusinessui.R;

/** One wheel of CtripWheelDatePicker (android NumberPicker, whose getTwoDigitFormatter() it inherits); its text field carries the id np__numberpicker_input. */
public class CtripWheelNumberPicker extends NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(CtripWheelNumberPicker picker, int oldVal, int newVal);
    }

    public CtripWheelNumberPicker(Context context) {
        // Delegates with null attributes, so default styling applies.
        this(context, null);
    }

    public CtripWheelNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        markInput(this);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        // Null passes through and clears the listener; otherwise the wrapper hands listeners this
        // picker instead of the base type.
        super.setOnValueChangedListener(listener == null ? null : new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(CtripWheelNumberPicker.this, oldVal, newVal);
            }
        });
    }

    /**
     * Searches the children depth-first and tags only the first EditText; the boolean reports a
     * find so the recursion stops at once. With no EditText, nothing changes.
     */
    private static boolean markInput(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                child.setId(R.id.np__numberpicker_input);
                return true;
            }
            if (child instanceof ViewGroup && markInput((ViewGroup) child)) {
                return true;
            }
        }
        return false;
    }
}
