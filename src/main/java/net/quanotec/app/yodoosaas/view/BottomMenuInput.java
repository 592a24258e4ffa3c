/*
 * Bottom dialog with a title, a text field and two buttons. showFor records the target view and an
 * item index. The first button only closes the dialog. The second requires non-empty input, then
 * passes the target, the constant 2, the index and the text to the listener before closing.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yodoo.crec.android.R;

/**
 * 带输入框的底部弹出菜单
 * 
 */
public class BottomMenuInput extends Dialog {

    private EditText inputEdit;
    private TextView titleView;
    private Button firstButton;
    private Button secondButton;

    private View target;
    private OnInputConfirmListener listener;

    /**
     * Index given to showFor and passed unchanged to onInputConfirmed.
     */
    private int itemIndex;

    public BottomMenuInput(Context context) {
        super(context, R.style.bottom_menu);
        setupView(context);
    }

    private void setupView(Context context) {
        setContentView(createView(context));
    }

    private View createView(Context context) {
        View view = View.inflate(context, R.layout.view_bottom_menu_input, null);
        View.OnClickListener oc = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                // The first button is dismiss-only: it goes straight to the dismiss call with no
                // callback.
                case R.id.btn_first:
                    break;
                case R.id.btn_second:
                    String input = inputEdit.getText().toString();
                    // Empty text shows a toast and returns before dismiss, so the dialog stays
                    // open for the user to type.
                    if (TextUtils.isEmpty(input)) {
                        Toast.makeText(getContext(), R.string.lable_reason_unempty, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    if (listener != null) {
                        // which is always 2 here, since only the second button confirms input.
                        listener.onInputConfirmed(target, 2, itemIndex, input);
                    }
                    break;
                default:
                    break;
                }
                dismiss();
            }
        };
        titleView = (TextView) view.findViewById(R.id.tv_menu_input_title);
        firstButton = (Button) view.findViewById(R.id.btn_first);
        firstButton.setOnClickListener(oc);
        secondButton = (Button) view.findViewById(R.id.btn_second);
        secondButton.setOnClickListener(oc);
        inputEdit = (EditText) view.findViewById(R.id.et_menu_input);
        return view;
    }

    /** Shows the menu for the view and the item index that the listener is told of. */
    public void showFor(View v, int index) {
        target = v;
        itemIndex = index;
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

    public void setOnInputConfirmListener(OnInputConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnInputConfirmListener {

        void onInputConfirmed(View target, int which, int index, String input);
    }
}
