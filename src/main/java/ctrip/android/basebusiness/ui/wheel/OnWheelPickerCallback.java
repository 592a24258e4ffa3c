/*
 * Callers implement both methods; success gets the map of choices, cancel gets no data.
 */
package ctrip.android.basebusiness.ui.wheel;

import java.util.HashMap;

/** Result of a CombWheelPickerView: the chosen row id per wheel (keyed by wheel index), or cancel. */
public interface OnWheelPickerCallback {

    void onWheelPickerSuccess(HashMap<String, String> result);

    void onWheelPickerCancel();
}
