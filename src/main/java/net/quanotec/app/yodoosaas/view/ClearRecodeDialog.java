/*
 * Bottom, full-width confirmation dialog with a clear button and a cancel button. showFor records
 * the view it was opened for. A tap on clear reports that view and the constant 1 to the listener,
 * and either tap then dismisses the dialog.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.yodoo.crec.android.R;

/**
 * 底部弹出清除记录提示框
 * 
 */
public class ClearRecodeDialog extends Dialog {

    private Button clearButton;

    /**
     * Set by showFor and passed to onClear; null until showFor is first called.
     */
    private View target;
    private OnClearListener listener;

    public ClearRecodeDialog(Context context) {
        super(context, R.style.bottom_menu);
        setupView(context);
    }

    private void setupView(Context context) {
        setContentView(createView(context));
    }

    private View createView(Context context) {
        View view = View.inflate(context, R.layout.view_clear_recode_dialog, null);
        View.OnClickListener oc = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                case R.id.btn_clear_recode:
                    if (listener != null) {
                        listener.onClear(target, 1);
                    }
                    break;
                // Cancel lands here and only dismisses.
                default:
                    break;
                }
                dismiss();
            }
        };
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(oc);
        clearButton = (Button) view.findViewById(R.id.btn_clear_recode);
        clearButton.setOnClickListener(oc);
        return view;
    }

    public void showFor(View v) {
        target = v;
        show();
    }

    @Override
    public void show() {
        // Full width and bottom gravity are reapplied on every show, including direct show()
        // calls, which leave target unchanged.
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);
        super.show();
    }

    public void setOnClearListener(OnClearListener listener) {
        this.listener = listener;
    }

    public interface OnClearListener {

        void onClear(View target, int which);
    }
}
