/*
 * Binds users to rows showing their remark and an avatar loaded by their easemob id. Each row gets
 * a divider above it except the first, and only the last row gets a bottom line.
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

public class ScheduleUserAdapter extends ArrayAdapter<User> {

	public ScheduleUserAdapter(Context context) {

		super(context, 1);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ScheduleUserViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_schedule_user, null);
			holder = new ScheduleUserViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.line = convertView.findViewById(R.id.line);
			holder.bottomLine = convertView.findViewById(R.id.line_bottom);
			convertView.setTag(holder);
		} else
			holder = (ScheduleUserViewHolder) convertView.getTag();

		// Both lines are set in both branches because a recycled row carries over the visibility
		// from its previous position.
		if(position == 0){
			holder.line.setVisibility(View.GONE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}

		if(position == getCount() - 1){
			holder.bottomLine.setVisibility(View.VISIBLE);
		}else{
			holder.bottomLine.setVisibility(View.GONE);
		}

		User user = getItem(position);
		holder.nickname.setText(user.getRemark());
		// getContext() must be a BaseActivity, or this cast throws ClassCastException.
		AvatarLoader.showAvatarByEasemobId((BaseActivity) getContext(), user.getEasemobId(), holder.avatar);

		return convertView;
	}

	static class ScheduleUserViewHolder {

		ImageView avatar;
		TextView nickname;
		View bottomLine, line;
	}

}
