/*
 * Dialog with a single-line text box in place of IOSDialog's message, using IOSDialog's title and
 * buttons from its own layout.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.widget.EditText;

import com.yodoo.crec.android.R;

/**
 * 单行输入框对话框（如修改群名称）
 */
public class EditDialog extends IOSDialog {

    private EditText inputView;

    public EditDialog(Context context) {
        super(context);
        setContentView(R.layout.view_input_dialog);
        inputView = (EditText) findViewById(R.id.et_dialog_input);
        inputView.setSingleLine(true);
    }

    public String getInputText() {
        // Surrounding spaces are trimmed, so input of only spaces reads as "".
        return inputView.getText().toString().trim();
    }
}
