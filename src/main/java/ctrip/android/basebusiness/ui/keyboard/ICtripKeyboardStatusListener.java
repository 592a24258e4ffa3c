/*
 * Two callbacks without arguments, one for each visibility change.
 */
package ctrip.android.basebusiness.ui.keyboard;

/** Told when the Ctrip keyboard of a CtripKeyboardEditText shows and hides. */
public interface ICtripKeyboardStatusListener {

    void onShow();

    void onDismiss();
}
