/*
 * Bottom, full-width two-action menu like BottomMenu, but with preset styling and default labels.
 * Both action buttons get text size 20. The first also gets a blue colour from resources and the
 * agree label; the second gets a fixed grey and the refuse label. Taps on the actions report 1 or
 * 2 to the listener, and every tap, cancel included, then dismisses the dialog.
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
 * 底部弹出菜单
 * 
 */
public class BottomMenuTwo extends Dialog {

    private Button firstButton;
    private Button secondButton;

    /**
     * No method in this class assigns target, so the listener receives null as the target view.
     */
    private View target;
    private OnItemClickListener listener;

    public BottomMenuTwo(Context context) {
        super(context, R.style.bottom_menu);
        setupView(context);
    }

    private void setupView(Context context) {
        setContentView(createView(context));
    }

    private View createView(Context context) {
        View view = View.inflate(context, R.layout.view_bottom_menu, null);
        View.OnClickListener oc = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                case R.id.btn_first:
                    if (listener != null) {
                        listener.onItemClick(target, 1);
                    }
                    break;
                case R.id.btn_second:
                    if (listener != null) {
                        listener.onItemClick(target, 2);
                    }
                    break;
                default:
                    break;
                }
                dismiss();
            }
        };
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(oc);
        firstButton = (Button) view.findViewById(R.id.btn_first);
        // The one-argument setTextSize is measured in scaled pixels.
        firstButton.setTextSize(20);
        int blue = context.getResources().getColor(R.color.def_blue);
        firstButton.setTextColor(blue);
        // firstButton is assigned just above, so the null check in setFirstText passes and the
        // default label is applied. getContext already works here because the Dialog constructor
        // has run.
        setFirstTextRes(R.string.agree);
        firstButton.setOnClickListener(oc);
        secondButton = (Button) view.findViewById(R.id.btn_second);
        secondButton.setTextSize(20);
        // Fixed ARGB literal rather than a colour resource, unlike the blue above.
        int gray = 0xFF9A9797;
        secondButton.setTextColor(gray);
        setSecondTextRes(R.string.lable_bill_status_refuse);
        secondButton.setOnClickListener(oc);
        return view;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Resolves the string resource through the dialog's context, then hands it to the plain
     * setter.
     */
    public void setFirstTextRes(int resId) {
        String text = getContext().getString(resId);
        setFirstText(text);
    }

    public void setFirstText(String text) {
        if (firstButton != null) {
            firstButton.setText(text);
        }
    }

    public void setSecondTextRes(int resId) {
        String text = getContext().getString(resId);
        setSecondText(text);
    }

    public void setSecondText(String text) {
        if (secondButton != null) {
            secondButton.setText(text);
        }
    }

    @Override
    public void show() {
        // Width and bottom gravity are reapplied on every show, before the window appears.
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);
        super.show();
    }

    public interface OnItemClickListener {

        void onItemClick(View target, int which);
    }
}
