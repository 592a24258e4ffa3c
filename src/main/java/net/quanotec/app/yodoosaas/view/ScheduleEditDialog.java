/*
 * Shows a full-width dialog anchored to the bottom of the screen with three buttons, and reports
 * which of two choices was picked. The reconfirm button gives RESEND, the not button gives
 * NO_NEED, and cancel reports nothing. Every button dismisses the dialog after any report.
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

public class ScheduleEditDialog extends Dialog {
    private OnChoiceListener choiceListener;

    public void setOnChoiceListener(OnChoiceListener listener) {
        this.choiceListener = listener;
    }

    public ScheduleEditDialog(Context context) {
        super(context, R.style.bottom_menu);

        View view = View.inflate(context, R.layout.view_schedule_edit, null);
        setContentView(view);

        // This local listener shadows the field of the same name, so ScheduleEditDialog.this is
        // needed to reach the registered OnChoiceListener.
        View.OnClickListener choiceListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_reconfirm:
                        if (ScheduleEditDialog.this.choiceListener != null)
                            ScheduleEditDialog.this.choiceListener.onChoice(Choice.RESEND);
                        break;
                    case R.id.btn_not:
                        if (ScheduleEditDialog.this.choiceListener != null)
                            ScheduleEditDialog.this.choiceListener.onChoice(Choice.NO_NEED);
                        break;
                }
                // Runs for all three buttons, cancel included.
                dismiss();
            }
        };
        ((Button) view.findViewById(R.id.btn_cancel)).setOnClickListener(choiceListener);
        view.findViewById(R.id.btn_reconfirm).setOnClickListener(choiceListener);
        view.findViewById(R.id.btn_not).setOnClickListener(choiceListener);
    }

    @Override
    public void show() {
        // Width and gravity are set on the window each time, just before the dialog appears.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        super.show();
    }

    public interface OnChoiceListener {
        void onChoice(Choice choice);
    }

    public static enum Choice {
        RESEND, NO_NEED
    }

}
