/*
 * Rebuilds a LinearLayout with one centred, single-line TextView per picked id. Names are looked
 * up in the group and contact maps held by YodooApplication. The container is cleared first on
 * every call, so a second call replaces the rows rather than adding to them. A null or empty list
 * leaves the container cleared and gone.
 */
package net.quanotec.app.yodoosaas.util;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;

import java.util.List;

/**
 * Lists picked members (groups or colleagues, by chat id) by name in a row container, hiding it
 * when nothing is picked.
 */
public class MemberViewUtils {

    public static void showMembers(Activity activity, LinearLayout container, List<String> members, boolean isGroup) {
        container.removeAllViews();
        if (members == null || members.isEmpty()) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        // 6dp converted to pixels for the current screen; for example, 12px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                activity.getResources().getDisplayMetrics());
        for (String id : members) {
            TextView nameView = new TextView(activity);
            nameView.setGravity(Gravity.CENTER);
            nameView.setPadding(padding, padding, padding, padding);
            nameView.setSingleLine(true);
            nameView.setText(getName(id, isGroup));
            container.addView(nameView);
        }
    }

    /**
     * Falls back to the raw id when the map is missing or has no entry for it, so an unknown
     * member still shows a label. For colleagues the label is the user's remark.
     */
    private static String getName(String id, boolean isGroup) {
        YodooApplication application = YodooApplication.getInstance();
        if (isGroup) {
            Group group = application.getGroups() == null ? null : application.getGroups().get(id);
            return group != null ? group.getGroupName() : id;
        }
        User user = application.getContactUsers() == null ? null : application.getContactUsers().get(id);
        return user != null ? user.getRemark() : id;
    }
}
