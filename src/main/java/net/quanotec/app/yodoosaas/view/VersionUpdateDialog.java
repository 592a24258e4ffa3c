/*
 * Shows a version-update prompt on top of IOSDialog. The version text goes through the inherited
 * message setter, and the description goes into its own text view. An optional close button
 * reports BUTTON_NEUTRAL to the caller's listener and then dismisses. The two view fields are
 * looked up right after setContentView, since findViewById can only find them once the layout is
 * in place.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.yodoo.crec.android.R;

/**
 * 新版本提示框：版本号、更新说明、更新/取消按钮，强制更新时显示关闭按钮
 */
public class VersionUpdateDialog extends IOSDialog {

    private TextView descriptionView;
    private View closeView;

    public VersionUpdateDialog(Context context) {
        super(context);
        setContentView(R.layout.view_version_update_dialog);
        descriptionView = (TextView) findViewById(R.id.tv_update_description);
        closeView = findViewById(R.id.iv_update_close);
    }

    public void setVersionText(String text) {
        // Uses the base dialog's message slot for the version text.
        setMessage(text);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    /**
     * The close button reports BUTTON_NEUTRAL and dismisses; it is shown only when show is true.
     */
    public void setCloseButton(boolean show, final DialogInterface.OnClickListener listener) {
        closeView.setVisibility(show ? View.VISIBLE : View.GONE);
        // The click handler is attached even when the button is hidden. With a null listener, a
        // tap still dismisses.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(VersionUpdateDialog.this, DialogInterface.BUTTON_NEUTRAL);
                }
                dismiss();
            }
        });
    }

    /**
     * A forced update has no cancel button, so the close button is the only way out.
     */
    public void setForceUpdate(boolean force, DialogInterface.OnClickListener listener) {
        // force maps straight onto the close button's visibility. A false value hides the button
        // but still attaches the listener.
        setCloseButton(force, listener);
    }
}
