/*
 * Shows a titled list of one account's company identities and reports the user's choice through
 * OnUserSelectListener. The constructor builds the whole view. Each User becomes one row, in list
 * order, so a row's position indexes the same users list. Tapping a row or the cancel button
 * always dismisses the dialog first and then notifies the listener, if one is set by that time.
 * Cancel reports BUTTON_NEGATIVE with a null user.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录时一个账号对应多个公司身份，选择其一
 */
public class UserSelectDialog extends Dialog {

    /**
     * which is the picked position, or BUTTON_NEGATIVE with a null user when cancelled. The
     * dialog calls onUserSelected, which passes on to onUserSelect unless overridden.
     */
    public interface OnUserSelectListener {

        /**
         * Default link between the two callbacks, so an implementer may override either one.
         * Overriding this one means onUserSelect is no longer reached.
         */
        default void onUserSelected(int which, User user) {
            onUserSelect(which, user);
        }

        /**
         * Empty by default, so a listener that overrides neither method ignores the choice.
         */
        default void onUserSelect(int which, User user) {
        }
    }

    /**
     * Kept so a tapped position maps back to its User. The row labels are built from this list in
     * the same order, so position n is always users.get(n).
     */
    private final List<User> users;
    /**
     * Read when a click happens, not at construction, so a listener set after the dialog is built
     * still receives clicks. While it is null, clicks only dismiss.
     */
    private OnUserSelectListener listener;

    public UserSelectDialog(Context context, List<User> users) {
        super(context, R.style.ios_confirm_style);
        this.users = users;
        setContentView(R.layout.view_list_dialog);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(R.string.view_choose_company);
        List<String> names = new ArrayList<String>();
        for (User user : users) {
            String name = user.getOrgName();
            // The label falls back to the nickname when the org name is empty. For example, an org
            // name of "" shows the nickname, and so does a null org name, because
            // TextUtils.isEmpty treats null as empty.
            names.add(TextUtils.isEmpty(name) ? user.getNickname() : name);
        }
        ListView listView = (ListView) findViewById(R.id.lv_dialog_items);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissal comes before the callback and runs whether or not a listener is set.
                dismiss();
                if (listener != null) {
                    listener.onUserSelected(position, UserSelectDialog.this.users.get(position));
                }
            }
        });
        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onUserSelected(DialogInterface.BUTTON_NEGATIVE, null);
                }
            }
        });
    }

    public void setOnUserSelectListener(OnUserSelectListener listener) {
        this.listener = listener;
    }
}
