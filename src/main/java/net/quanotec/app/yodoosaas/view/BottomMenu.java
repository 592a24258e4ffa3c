/*
 * Full-width dialog pinned to the bottom of the screen with two actions and a cancel button.
 * showFor records the view the menu was opened for. A tap on either action reports that view and 1
 * or 2 to the registered listener, and every tap, cancel included, then dismisses the menu. Button
 * texts can be set one at a time or from a two-item string array resource.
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
public class BottomMenu extends Dialog {

    private Button firstButton;
    private Button secondButton;

    /**
     * View passed to showFor and handed back to the listener; null until showFor is first called.
     */
    private View target;
    private OnItemClickListener listener;

    public BottomMenu(Context context) {
        super(context, R.style.bottom_menu);
        setupView(context);
    }

    private void setupView(Context context) {
        setContentView(createView(context));
    }

    private View createView(Context context) {
        View view = View.inflate(context, R.layout.view_bottom_menu, null);
        // One click handler serves all three buttons and switches on the view id.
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
                // Cancel falls through to here: there is no callback, only the dismiss below.
                default:
                    break;
                }
                // Runs after the listener, so the menu closes even when no listener is set.
                dismiss();
            }
        };
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(oc);
        firstButton = (Button) view.findViewById(R.id.btn_first);
        firstButton.setOnClickListener(oc);
        secondButton = (Button) view.findViewById(R.id.btn_second);
        secondButton.setOnClickListener(oc);
        return view;
    }

    public void setFirstTextRes(int resId) {
        String text = getContext().getString(resId);
        setFirstText(text);
    }

    public void setFirstText(String text) {
        if (firstButton != null) {
            firstButton.setText(text);
        }
    }

    public void setSecondText(String text) {
        if (secondButton != null) {
            secondButton.setText(text);
        }
    }

    /**
     * The array must hold exactly two strings, the first and second button texts. Any other length
     * throws a NullPointerException whose message is the label_set_valid string.
     */
    public void setButtonTextsRes(int resId) {
        String[] texts = getContext().getResources().getStringArray(resId);
        String response = getContext().getResources().getString(R.string.label_set_valid);
        if (texts != null && texts.length == 2) {
            setFirstText(texts[0]);
            setSecondText(texts[1]);
        } else {
            throw new NullPointerException(response);
        }
    }

    public void showFor(View v) {
        target = v;
        show();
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

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {

        void onItemClick(View target, int which);
    }
}
