/*
 * Lists chat users by their remark text, with avatars loaded by each user's Easemob id. Separator
 * lines mark the list ends: the first row has no top line and only the last row shows a bottom
 * line. Row views are cached in a holder on the tag.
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

public class ChatUserAdapter extends ArrayAdapter<User> {

	public ChatUserAdapter(Context context) {
		super(context, 1);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ChatUserHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_schedule_user, null);
			holder = new ChatUserHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.nicknameText = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.topLine = convertView.findViewById(R.id.line);
			holder.bottomLine = convertView.findViewById(R.id.line_bottom);

			convertView.setTag(holder);
		} else {
			holder = (ChatUserHolder) convertView.getTag();
		}

		// In a list of four, row 0 hides the top line and only row 3 shows the bottom line; other
		// rows show the top line only.
		if (position == 0) {
			holder.topLine.setVisibility(View.GONE);
		} else {
			holder.topLine.setVisibility(View.VISIBLE);
		}
		if (position == getCount() - 1) {
			holder.bottomLine.setVisibility(View.VISIBLE);
		} else {
			holder.bottomLine.setVisibility(View.GONE);
		}

		User user = getItem(position);
		holder.nicknameText.setText(user.getRemark());
		// The adapter's context must be a BaseActivity, because the avatar loader is given it
		// through this cast.
		AvatarLoader.load((BaseActivity) getContext(), user.getEasemobId(), holder.avatar);
		return convertView;
	}

	/**
	 * Holds the avatar, name and two separator lines of a user row.
	 */
	static class ChatUserHolder {
		ImageView avatar;
		TextView nicknameText;
		View topLine;
		View bottomLine;
	}

}
