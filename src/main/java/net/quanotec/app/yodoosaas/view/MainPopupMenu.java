/*
 * Builds a dark vertical popup of five text items in code; a click closes the popup and opens the
 * matching screen. The scan screen is started for a result, and the others go through the
 * activity's openActivity with no extra data. onClick picks the screen by comparing the clicked
 * view with the item fields by identity.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quanotec.app.yodoosaas.activity.AddContactActivity;
import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.ContactSearchActivity;
import net.quanotec.app.yodoosaas.activity.PhoneInviteActivity;
import net.quanotec.app.yodoosaas.activity.ScanActivity;
import net.quanotec.app.yodoosaas.activity.WebBatchActivity;

import com.yodoo.crec.android.R;

/**
 * 消息页右上角“+”弹出菜单：扫一扫、添加好友、手机通讯录、手机邀请、网页批量邀请
 */
public class MainPopupMenu extends BasePopup {

    private final BaseActivity activity;
    /**
     * Kept only to be matched by reference in onClick.
     */
    private final TextView scanItem;
    private final TextView addContactItem;
    private final TextView contactSearchItem;
    private final TextView phoneInviteItem;
    private final TextView webBatchItem;

    /**
     * The items' clicks go to the activity, which passes every click back to onClick.
     */
    public MainPopupMenu(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xff333333);
        scanItem = addItem(content, R.string.view_menu_scan);
        addContactItem = addItem(content, R.string.view_menu_add_contact);
        contactSearchItem = addItem(content, R.string.view_menu_contact_search);
        phoneInviteItem = addItem(content, R.string.title_phone_invite);
        webBatchItem = addItem(content, R.string.title_web_batch_invite);
        // Width and height follow the items, so the popup is as wide as its longest label.
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private TextView addItem(LinearLayout content, int textId) {
        TextView item = new TextView(activity);
        item.setText(textId);
        item.setTextColor(Color.WHITE);
        item.setTextSize(15);
        item.setGravity(Gravity.CENTER_VERTICAL);
        // 12dp turned into pixels: at a density of 2.0 this is 24 px top and bottom and 48 px at
        // each side.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        item.setPadding(padding * 2, padding, padding * 2, padding);
        // Without this the items show but do nothing when tapped, since no other listener is set
        // on them.
        if (activity instanceof View.OnClickListener) {
            item.setOnClickListener((View.OnClickListener) activity);
        }
        content.addView(item);
        return item;
    }

    /**
     * Clicks on views that are not items of this menu are ignored.
     */
    public void onClick(View v) {
        if (v == scanItem) {
            dismiss();
            // Started for a result with request code 31, so the outcome comes back to this
            // activity's onActivityResult under that code.
            activity.startActivityForResult(new Intent(activity, ScanActivity.class), 31);
        } else if (v == addContactItem) {
            open(AddContactActivity.class);
        } else if (v == contactSearchItem) {
            open(ContactSearchActivity.class);
        } else if (v == phoneInviteItem) {
            open(PhoneInviteActivity.class);
        } else if (v == webBatchItem) {
            open(WebBatchActivity.class);
        }
    }

    private void open(Class<?> screen) {
        // Closing first means the popup is no longer open when the user comes back to this
        // activity.
        dismiss();
        activity.openActivity(screen, null);
    }
}
