/*
 * Shows a text box with cancel and OK buttons that both report to one caller-set listener, which
 * tells them apart by the which argument and reads the typed text through getContent.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.yodoo.crec.android.R;

/**
 * 带输入框的提示框（如审批意见），两个按钮都回调同一个监听
 */
public class InputDialog extends IOSDialog {

    private EditText inputView;
    private DialogInterface.OnClickListener buttonListener;

    public InputDialog(Context context) {
        super(context);
        setContentView(R.layout.view_input_dialog);
        inputView = (EditText) findViewById(R.id.et_dialog_input);
        // Forwards at click time rather than binding the listener now, so setConfirmListener or
        // setOnButtonClickListener can be called after construction; with no listener set a press
        // reaches nobody here.
        DialogInterface.OnClickListener forward = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (buttonListener != null) {
                    buttonListener.onClick(dialog, which);
                }
            }
        };
        addFirstButton(context.getText(R.string.view_btn_cancel), forward);
        addSecondButton(context.getText(R.string.view_btn_ok), forward);
    }

    public void setConfirmListener(DialogInterface.OnClickListener listener) {
        buttonListener = listener;
    }

    public void setOnButtonClickListener(DialogInterface.OnClickListener listener) {
        buttonListener = listener;
    }

    /**
     * Fills the box with a suggested text, cursor at the end, which the user may edit.
     */
    public void setDefaultContent(int textId) {
        inputView.setText(textId);
        inputView.setSelection(inputView.getText().length());
    }

    public String getContent() {
        // Leading and trailing spaces are dropped, so a box holding only spaces reads as an empty
        // string.
        return inputView.getText().toString().trim();
    }

    public String getInput() {
        return getContent();
    }
}
