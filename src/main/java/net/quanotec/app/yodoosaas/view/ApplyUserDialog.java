/*
 * Lists approvers by nickname in a dialog and reports a tapped row to whichever listeners are set.
 * The names are built from the users list in the same order, so a row position maps directly onto
 * that list. Both listener types receive the same position and user, the select listener first.
 * Cancel only closes the dialog and reports nothing.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.entity.UserApply;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择下一步审批人
 */
public class ApplyUserDialog extends Dialog {

    /**
     * Both interfaces have the same shape; each has its own setter and slot, so one tap can reach
     * two receivers.
     */
    public interface UserSelectListener {
        void onUserSelected(int position, UserApply user);
    }

    public interface ApplyUserCallback {
        void onApplyUserSelected(int position, UserApply user);
    }

    private final List<UserApply> users;
    private UserSelectListener selectListener;
    private ApplyUserCallback callback;

    public ApplyUserDialog(Context context, List<UserApply> users) {
        super(context, R.style.ios_confirm_style);
        this.users = users;
        setContentView(R.layout.view_list_dialog);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(R.string.view_choose_approver);
        // The names are copied once, while onPicked later reads the users field by position, so
        // the two must stay in the same order.
        List<String> names = new ArrayList<String>();
        for (UserApply user : users) {
            names.add(user.getNickname());
        }
        ListView listView = (ListView) findViewById(R.id.lv_dialog_items);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPicked(position);
            }
        });
        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnUserSelectedListener(UserSelectListener listener) {
        selectListener = listener;
    }

    public void setCallback(ApplyUserCallback callback) {
        this.callback = callback;
    }

    /**
     * The dialog stays open; the listeners dismiss it when they accept the pick.
     */
    private void onPicked(int position) {
        // The position comes from the adapter over the copied names, so it falls within users as
        // built. With neither listener set, a tap does nothing visible.
        UserApply user = users.get(position);
        if (selectListener != null) {
            selectListener.onUserSelected(position, user);
        }
        if (callback != null) {
            callback.onApplyUserSelected(position, user);
        }
    }
}
