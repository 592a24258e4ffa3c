/*
 * Adapts android's NumberPicker to a list of WheelPickerItem rows and to a listener typed with
 * this class.
 */
package ctrip.android.basebusiness.ui.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/** A scrolling wheel of text rows (android NumberPicker); the value is the row index. */
public class BaseWheelPickerView extends NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(BaseWheelPickerView picker, int oldVal, int newVal);
    }

    public BaseWheelPickerView(Context context) {
        super(context);
    }

    public BaseWheelPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWheelPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        // Wraps the listener so it receives this view instead of the base NumberPicker; null
        // clears it.
        super.setOnValueChangedListener(listener == null ? null : new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(BaseWheelPickerView.this, oldVal, newVal);
            }
        });
    }

    /** Shows the items' labels as rows 0..n-1; an empty list leaves one blank row. */
    public void refreshByNewDisplayedValues(List<WheelPickerItem> items) {
        // Keeps at least one slot, since an empty list would make the maximum -1, which
        // NumberPicker rejects.
        String[] labels = new String[items.isEmpty() ? 1 : items.size()];
        labels[0] = "";
        for (int i = 0; i < items.size(); i++) {
            labels[i] = items.get(i).label;
        }
        // The old labels are cleared before the range changes, so the widget never looks up rows
        // of the new range in the old, possibly shorter, array.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(labels.length - 1);
        setDisplayedValues(labels);
    }
}
