/*
 * IOSDialog variant placed at the bottom of the screen with the bottom_menu style. It uses its own
 * layout with both buttons visible, the title hidden and a full-width window.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.yodoo.crec.android.R;

/**
 * 底部弹出的对话框
 * 
 */
public class BottomDialog extends IOSDialog {

    public BottomDialog(Context context) {
        super(context, R.style.bottom_menu, Gravity.BOTTOM);
        setContentView(R.layout.view_bottom_dialog);
        View dialogView = getDialogView();
        dialogView.findViewById(R.id.ll_dialog).setVisibility(View.VISIBLE);
        firstButtonView.setVisibility(View.VISIBLE);
        secondButtonView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        // Width is written to the window attributes once, here in the constructor, rather than on
        // each show as the menu classes do.
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);
    }

    @Override
    public IOSDialog addFirstButton(CharSequence text, DialogInterface.OnClickListener clickListener) {
        // Both add methods are routed to IOSDialog's bottom variants, so code calling the generic
        // addFirstButton or addSecondButton ends up in addBottomFirstButton or
        // addBottomSecondButton.
        return super.addBottomFirstButton(text, clickListener);
    }

    @Override
    public IOSDialog addSecondButton(CharSequence text, DialogInterface.OnClickListener clickListener) {
        return super.addBottomSecondButton(text, clickListener);
    }
}
