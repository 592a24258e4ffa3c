/*
 * Binds User items to reusable grid cells: each cell is inflated once from item_user, and its
 * avatar and name views are cached in a holder kept as the view's tag so later bindings reuse
 * them. The text shown is the user's remark, and AvatarLoader draws the avatar.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AvatarLoader;

/**
 * Grid of users, each an avatar with the name below.
 */
public class UserAdapter extends ArrayAdapter<User> {

    public UserAdapter(Context context) {
        super(context, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_user, null);
            holder = new UserViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
        }

        User user = getItem(position);
        holder.name.setText(user.getRemark());
        // The cast requires the adapter to be built with a BaseActivity as its context; any other
        // context fails here with a ClassCastException.
        AvatarLoader.showAvatar((BaseActivity) getContext(), user, holder.avatar);
        return convertView;
    }

    static class UserViewHolder {
        ImageView avatar;
        TextView name;
    }
}
