package net.quanotec.app.yodoosaas.util;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.EditActivity;

/**
 * Opens the shared edit screen (EditActivity) for one value and reads the text it returns.
 * Pickers use the same screen, prefilled with the current value and selected.
 */
public class InputDialogUtils {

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

    public static void showInputDialog(Activity activity, int titleRes, int hintRes, String content,
                                       int requestCode) {
        showInputDialog(activity, titleRes, hintRes, content, null, 0, requestCode);
    }

    public static void show(Activity activity, int titleRes, int hintRes, String content,
                            Integer inputType, int maxLength, int requestCode) {
        showInputDialog(activity, titleRes, hintRes, content, inputType, maxLength, requestCode);
    }

    public static String getInput(Intent data) {
        return data == null ? null : data.getStringExtra(EditActivity.EditExtraKey.CONTENT.name());
    }

    public static String getInputResult(Intent data) {
        return getInput(data);
    }

    public static String readExtra(Intent data) {
        return getInput(data);
    }

    public static String readValue(Intent data) {
        return getInput(data);
    }

    /**
     * Asks for a whole number up to endValue; key names the value only for the caller.
     */
    public static void showPicker(BaseActivity activity, int titleRes, int requestCode, String key,
                                  Integer defaultValue, int endValue) {
        showPickerWithFlag(activity, titleRes, requestCode, key, defaultValue, true, endValue);
    }

    public static void showPickerWithFlag(BaseActivity activity, int titleRes, int requestCode, String key,
                                          Integer defaultValue, boolean mustPositive, int endValue) {
        int inputType = InputType.TYPE_CLASS_NUMBER;
        if (!mustPositive) {
            inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
        }
        startValueInput(activity, activity.getString(titleRes),
                defaultValue == null ? null : String.valueOf(defaultValue), inputType,
                String.valueOf(Math.abs(endValue)).length(), requestCode);
    }

    public static void showPickerByText(BaseActivity activity, String title, String key, String value,
                                        Integer selectedValue, int requestCode) {
        startValueInput(activity, title, value, InputType.TYPE_CLASS_TEXT, 0, requestCode);
    }

    public static void showPickerRange(BaseActivity activity, int titleRes, int requestCode, String key,
                                       int startValue, int endValue) {
        startValueInput(activity, activity.getString(titleRes), String.valueOf(startValue),
                InputType.TYPE_CLASS_NUMBER, String.valueOf(Math.abs(endValue)).length(), requestCode);
    }

    private static void startValueInput(Activity activity, String title, String content, int inputType,
                                         int maxLength, int requestCode) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra(EditActivity.EditExtraKey.TITLE.name(), title);
        intent.putExtra(EditActivity.EditExtraKey.CONTENT.name(), content);
        intent.putExtra(EditActivity.EditExtraKey.INPUT_TYPE.name(), inputType);
        intent.putExtra(EditActivity.EditExtraKey.LENGTH.name(), maxLength);
        intent.putExtra(EditActivity.EditExtraKey.SELECTED.name(), true);
        activity.startActivityForResult(intent, requestCode);
    }
}
