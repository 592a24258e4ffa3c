/*
 * Turns a WheelAdapter's items into display items for the inherited wheel, and reports selection
 * changes through its own listener interface. setAdapter reads each item, gets its text through
 * getContentText, and passes the resulting list to refreshByNewDisplayedValues. The current item
 * is simply the base class's value. setOnItemSelectedListener stores the callback and wraps it in
 * a base-class value-change listener.
 */
package ctrip.android.basebusiness.ui.wheel;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class WheelPickerView extends BaseWheelPickerView {

    /**
     * Read by the wrapper installed in setOnItemSelectedListener on each change. A null callback
     * here means changes are ignored.
     */
    private OnItemSelectedListener mOnItemSelectedListener;
    private WheelAdapter mWheelAdapter;

    public interface OnItemSelectedListener {

        void onItemSelected(WheelPickerView wheelPickerView, int i);
    }

    // Uses the item's getPickerViewText() when it has one, otherwise its toString().
    private String getContentText(Object object) {
        // toString runs before the try, so a null item throws here and gets no fallback. This text
        // is returned on any reflection failure. It is also returned when getPickerViewText
        // returns null, because calling toString on that null throws and the last clause catches
        // it.
        String str = object.toString();
        try {
            return object.getClass().getMethod("getPickerViewText").invoke(object).toString();
        } catch (NoSuchMethodException unused) {
            return str;
        } catch (InvocationTargetException unused2) {
            return str;
        } catch (IllegalAccessException unused3) {
            return str;
        } catch (Exception unused4) {
            return str;
        }
    }

    public WheelAdapter getAdapter() {
        return this.mWheelAdapter;
    }

    public int getCurrentItem() {
        return getValue();
    }

    public WheelPickerView(Context context) {
        super(context);
    }

    public WheelPickerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public WheelPickerView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public void setAdapter(WheelAdapter wheelAdapter) {
        this.mWheelAdapter = wheelAdapter;
        // A null adapter is stored, but the displayed values are left as they were.
        if (this.mWheelAdapter != null) {
            int itemsCount = this.mWheelAdapter.getItemsCount();
            ArrayList arrayList = new ArrayList();
            if (itemsCount > 0) {
                for (int i = 0; i < itemsCount; i++) {
                    Object item = this.mWheelAdapter.getItem(i);
                    WheelPickerItem wheelPickerItem = new WheelPickerItem();
                    // Label and value hold the same text, so the wheel shows and returns identical
                    // strings. An adapter with zero items gives an empty list.
                    wheelPickerItem.value = wheelPickerItem.label = getContentText(item);
                    arrayList.add(wheelPickerItem);
                }
            }
            refreshByNewDisplayedValues(arrayList);
        }
    }

    public void setCurrentItem(int i) {
        setValue(i);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.mOnItemSelectedListener = onItemSelectedListener;
        setOnValueChangedListener(new BaseWheelPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(BaseWheelPickerView wheelPickerView, int i, int i2) {
                if (WheelPickerView.this.mOnItemSelectedListener != null) {
                    // Only the new value i2 is passed on; the previous value i is dropped.
                    WheelPickerView.this.mOnItemSelectedListener.onItemSelected(WheelPickerView.this, i2);
                }
            }
        });
    }
}
