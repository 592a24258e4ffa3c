/*
 * Plain holder with public mutable fields; BaseWheelPickerView reads only label.
 */
package ctrip.android.basebusiness.ui.wheel;

/** One row of a wheel: the text shown and the value it stands for. */
public class WheelPickerItem {

    public String label;
    public String value;
}
