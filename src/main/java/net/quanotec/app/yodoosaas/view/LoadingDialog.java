/*
 * Shows a loading dialog with one optional line of text, whose visibility follows whether that
 * text is empty.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.yodoo.crec.android.R;

/**
 * 加载中提示框：转圈和一行提示文字
 */
public class LoadingDialog extends Dialog {

    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.view_loading_dialog);
        setContentView(R.layout.view_loading_dialog);
        messageView = (TextView) findViewById(R.id.tv_loading_message);
    }

    /**
     * An empty message hides the text and leaves only the spinner.
     */
    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(int messageId) {
        // Resolves the resource with getText, so styled text is kept, and then applies the same
        // rule that hides an empty message.
        setMessage(getContext().getText(messageId));
    }

    public void show(CharSequence message) {
        // The message is set before showing, so the first frame already has the right text.
        setMessage(message);
        show();
    }
}
