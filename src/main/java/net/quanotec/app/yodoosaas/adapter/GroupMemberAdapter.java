/*
 * Shows users as checkable rows, each with an avatar, the user's remark as its name and a check
 * mark, and keeps one checked flag per row in checkedStates. addAll sizes that array, and getView
 * binds each row from it. A row click flips the flag, redraws the list and calls onCheckChanged,
 * which a subclass implements to react to the new selection.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.Collection;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AvatarLoader;

/**
 * 可勾选的群成员列表Adapter
 * 
 */
public abstract class GroupMemberAdapter extends ArrayAdapter<User> {

	/**
	 * One flag per list position. Each addAll rebuilds it as all false, sized to the collection
	 * passed in, so it lines up with positions only when addAll is the call that fills the
	 * adapter.
	 */
	public boolean[] checkedStates;

	public GroupMemberAdapter(Context context) {
		super(context, 1);
	}

	@Override
	public void addAll(Collection<? extends User> collection) {
		checkedStates = new boolean[collection.size()];
		super.addAll(collection);
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final GroupMemberViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_group_member, null);
			holder = new GroupMemberViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.checkBox = (CheckedTextView) convertView.findViewById(android.support.design.R.id.checkbox);
			holder.lineTop = convertView.findViewById(R.id.line_top);
			holder.line = convertView.findViewById(R.id.line);
			holder.lineBottom = convertView.findViewById(R.id.line_bottom);
			convertView.setTag(holder);
		} else
			holder = (GroupMemberViewHolder) convertView.getTag();

		Resources res = getContext().getResources();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.line.getLayoutParams();
		// The margins are reset on every bind because a recycled row keeps whatever layout params
		// were last set on it.
		params.rightMargin = 0;
		params.leftMargin = res.getDimensionPixelSize(R.dimen.delete_member_line_margin);
		holder.line.setLayoutParams(params);

		holder.lineTop.setVisibility(View.GONE);
		// The divider above a row is hidden on the first row, and the bottom line shows only on
		// the last. With 3 users, only position 2 gets the bottom line.
		holder.line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		holder.lineBottom.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);

		User user = getItem(position);
		holder.nickname.setText(user.getRemark());
		// The context must be a BaseActivity, or this cast throws ClassCastException.
		AvatarLoader.showAvatar((BaseActivity) getContext(), user, holder.avatar);

		holder.checkBox.setChecked(checkedStates[position]);
		holder.checkBox.setCheckMarkDrawable(R.drawable.delete_checkbox_bg_selector);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box is toggled first so the stored flag reads the new state.
				// notifyDataSetChanged then rebinds rows from checkedStates before the subclass
				// hook runs.
				holder.checkBox.toggle();
				checkedStates[position] = holder.checkBox.isChecked();
				notifyDataSetChanged();
				onCheckChanged();
			}
		});

		return convertView;
	}

	public abstract void onCheckChanged();

	static class GroupMemberViewHolder {

		ImageView avatar;
		TextView nickname;
		CheckedTextView checkBox;
		View line, lineTop, lineBottom;
	}

}
