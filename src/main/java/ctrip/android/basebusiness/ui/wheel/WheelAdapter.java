/*
 * Row count, row lookup by position, and the reverse lookup indexOf.
 */
package ctrip.android.basebusiness.ui.wheel;

/** The rows of a WheelPickerView. */
public interface WheelAdapter {

    int getItemsCount();

    Object getItem(int index);

    int indexOf(Object o);
}
