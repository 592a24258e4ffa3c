/*
 * Builds intents for EditActivity that carry a title, hint and starting text, plus either a length
 * limit or a selected flag, and starts the screen for a result under the caller's request code.
 * There are two intent builders: showInputDialog resolves string resources and writes LENGTH,
 * while startValueInput takes ready text and writes SELECTED instead. Every other launcher
 * forwards to one of these two. The return side is a single reader, getInput, that pulls the
 * CONTENT extra back out, so the caller's onActivityResult must match the request code it passed
 * in.
 */
package net.quanotec.app.yodoosaas.util;

import android.app.Activity;
import android.content.Intent;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.EditActivity;

/**
 * Opens the shared edit screen (EditActivity) for one value and reads the text it returns.
 * Pickers use the same screen, prefilled with the current value and selected.
 */
public class InputDialogUtils {

    /**
     * Both string resources are resolved at once, so titleRes and hintRes must be valid ids.
     * INPUT_TYPE is written only when an input type is given, and LENGTH is always written, even
     * when it is 0.
     */
    public static void showInputDialog(Activity activity, int titleRes, int hintRes, String content,
                                       Integer inputType, int maxLength, int requestCode) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra(EditActivity.EditExtraKey.TITLE.name(), activity.getString(titleRes));
        intent.putExtra(EditActivity.EditExtraKey.HINT.name(), activity.getString(hintRes));
        intent.putExtra(EditActivity.EditExtraKey.CONTENT.name(), content);
        if (inputType != null) {
            intent.putExtra(EditActivity.EditExtraKey.INPUT_TYPE.name(), inputType.intValue());
        }
        intent.putExtra(EditActivity.EditExtraKey.LENGTH.name(), maxLength);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void showInputDialog(Activity activity, int titleRes, int hintRes, String content,
                                       int maxLength, int requestCode) {
        showInputDialog(activity, titleRes, hintRes, content, null, maxLength, requestCode);
    }

    /**
     * Passes no input type and a length of 0.
     */
    public static void showInputDialog(Activity activity, int titleRes, int hintRes, String content,
                                       int requestCode) {
        showInputDialog(activity, titleRes, hintRes, content, null, 0, requestCode);
    }

    public static void show(Activity activity, int titleRes, int hintRes, String content,
                            Integer inputType, int maxLength, int requestCode) {
        showInputDialog(activity, titleRes, hintRes, content, inputType, maxLength, requestCode);
    }

    /**
     * A null intent gives null instead of throwing; otherwise the result is the CONTENT extra,
     * which may itself be absent and so null.
     */
    public static String getInput(Intent data) {
        return data == null ? null : data.getStringExtra(EditActivity.EditExtraKey.CONTENT.name());
    }

    /**
     * getInputResult, readExtra and readValue all return exactly what getInput returns.
     */
    public static String getInputResult(Intent data) {
        return getInput(data);
    }

    public static String readExtra(Intent data) {
        return getInput(data);
    }

    public static String readValue(Intent data) {
        return getInput(data);
    }

    /** The lettered pickers of BaseActivity pass (title, hint, content, max length, request code). */
    public static void showPicker(BaseActivity activity, int titleRes, int hintRes, String content,
                                  Integer maxLength, int requestCode) {
        // A null maxLength becomes 0 before it is unboxed into the int parameter, which would
        // otherwise throw NullPointerException; for example null gives 0 and 20 gives 20.
        showInputDialog(activity, titleRes, hintRes, content, maxLength == null ? 0 : maxLength, requestCode);
    }

    /** As showPicker with an input type, the content selected when selected is set. */
    public static void showPickerWithFlag(BaseActivity activity, int titleRes, int hintRes, String content,
                                          Integer inputType, boolean selected, int requestCode) {
        // Unlike showPicker, this path writes SELECTED and never writes LENGTH, so no length limit
        // travels with it.
        startValueInput(activity, activity.getString(titleRes), activity.getString(hintRes), content,
                inputType, selected, requestCode);
    }

    public static void showPickerByText(BaseActivity activity, String title, String hint, String content,
                                        Integer inputType, int requestCode) {
        // The text is passed as given and selected is always false.
        startValueInput(activity, title, hint, content, inputType, false, requestCode);
    }

    public static void showPickerRange(BaseActivity activity, int titleRes, int hintRes, String content,
                                       int inputType, int requestCode) {
        // The int inputType is boxed here, so the INPUT_TYPE extra is always written on this path.
        startValueInput(activity, activity.getString(titleRes), activity.getString(hintRes), content,
                inputType, false, requestCode);
    }

    /**
     * Follows the same steps as showInputDialog but takes resolved strings and writes SELECTED in
     * place of LENGTH; a null inputType leaves INPUT_TYPE unset.
     */
    private static void startValueInput(Activity activity, String title, String hint, String content,
                                        Integer inputType, boolean selected, int requestCode) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra(EditActivity.EditExtraKey.TITLE.name(), title);
        intent.putExtra(EditActivity.EditExtraKey.HINT.name(), hint);
        intent.putExtra(EditActivity.EditExtraKey.CONTENT.name(), content);
        if (inputType != null) {
            intent.putExtra(EditActivity.EditExtraKey.INPUT_TYPE.name(), inputType.intValue());
        }
        intent.putExtra(EditActivity.EditExtraKey.SELECTED.name(), selected);
        activity.startActivityForResult(intent, requestCode);
    }
}
