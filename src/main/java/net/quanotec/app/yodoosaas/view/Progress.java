/*
 * Shows the loading layout as a dialog with a message line that can be set.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.yodoo.crec.android.R;

/**
 * 进度提示框
 */
public class Progress extends Dialog {

    private TextView messageView;

    public Progress(Context context) {
        super(context, R.style.view_loading_dialog);
        setContentView(R.layout.view_loading_dialog);
        messageView = (TextView) findViewById(R.id.tv_loading_message);
    }

    public void setMessage(String message) {
        // Sets the text only; unlike LoadingDialog, the line is not hidden when the message is
        // empty.
        messageView.setText(message);
    }
}
