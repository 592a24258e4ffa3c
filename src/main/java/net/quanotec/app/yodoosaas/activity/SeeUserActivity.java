/*
 * Shows and edits who can see an item: the creator from the "promoter" extra in one grid and the
 * visible users in another. The "seeUsers" extra holds numeric user ids, which are turned into
 * chat ids on load and kept in seeUsers. The delete button opens DeleteMemberActivity and the add
 * button opens ContactPicker, and each result updates seeUsers and redraws the grid. Leaving by
 * back returns the current array under "newmembers".
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.UserAdapter;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.ExpandGridView;

/**
 * 可见人
 */
public class SeeUserActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Delete button found in the action bar's custom view in initData; initListener needs initData
	 * to have run first or this is still null.
	 */
	private ImageButton rightMoreButton;

	@ViewInject(R.id.gv_creator)
	private ExpandGridView creatorGrid;

	@ViewInject(R.id.gv_unconfirm)
	private ExpandGridView unconfirmGrid;

	@ViewInject(R.id.tv_unconfirm)
	private TextView unconfirmText;

	@ViewInject(R.id.ll_unconfirm)
	private View unconfirmLayout;

	private UserAdapter creatorAdapter;

	private UserAdapter unconfirmAdapter;

	private UserDao2 userDao;

	/**
	 * Chat ids of the visible users; null until loaded or picked, and set to an empty array by
	 * onBackPressed if still null.
	 */
	private String[] seeUsers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_user);
		setSwipeGestureEnabled(false);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		creatorAdapter = new UserAdapter(this);
		unconfirmAdapter = new UserAdapter(this);
		userDao = UserDao2.getInstance(currentActivity);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		rightMoreButton.setOnClickListener(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(R.string.title_see_user);
		setBackTitleRes(R.string.back);
		Bundle bundle = getIntentBundle();
		ActionBar actionBar = getSupportActionBar();
		// The delete and add buttons live in the action bar, so without one the screen closes.
		if (actionBar == null) {
			finish();
			return;
		}
		rightMoreButton = (ImageButton) actionBar.getCustomView().findViewById(
				R.id.ib_right_more);
		rightMoreButton.setVisibility(View.VISIBLE);
		rightMoreButton.setImageResource(R.drawable.btn_schedule_delete);
		getRightImageButton().setVisibility(View.VISIBLE);
		getRightImageButton().setImageResource(R.drawable.btn_schedule_add);
		// "canEdit" defaults to true; false hides both the delete and add buttons.
		boolean canEdit = bundle.getBoolean("canEdit", true);
		if(!canEdit){
			rightMoreButton.setVisibility(View.GONE);
			getRightImageButton().setVisibility(View.GONE);
		} else {
			rightMoreButton.setVisibility(View.VISIBLE);
			getRightImageButton().setVisibility(View.VISIBLE);
		}
		creatorGrid.setAdapter(creatorAdapter);
		unconfirmGrid.setAdapter(unconfirmAdapter);

		// The creator is looked up by the chat id in "promoter" and is the only entry in the
		// creator grid.
		String userId = bundle.getString("promoter");
		User creator = userDao.getUserByChatId(userId);
		creatorAdapter.add(creator);

		// For "12,34" the parts "12" and "34" are each parsed with Integer.valueOf and looked up
		// by id, and each user's getEasemobId value is stored at the same index. A part that is
		// not a number throws NumberFormatException.
		String temSeeUsers = bundle.getString("seeUsers");
		if (!TextUtils.isEmpty(temSeeUsers)) {
			String[] temSeeUserIdSplits = temSeeUsers.split(",");
			seeUsers = new String[temSeeUserIdSplits.length];
			for (int i = 0; i < temSeeUserIdSplits.length; i++) {
				String temSeeUserIdSplit = temSeeUserIdSplits[i];
				String easemobId = userDao.getUserById(Integer.valueOf(temSeeUserIdSplit))
						.getEasemobId();
				seeUsers[i] = easemobId;
			}
		}
		showUsers(seeUsers);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Sends a copy of the current ids to the delete screen, as an empty array when none are
		// set.
		case R.id.ib_right_more:
			List<String> exist = new ArrayList<String>();
			if (seeUsers != null) {
				exist.addAll(Arrays.asList(seeUsers));
			}
			Bundle deleteBundle = new Bundle();
			deleteBundle.putStringArray("newmembers",
					exist.toArray(new String[exist.size()]));
			deleteBundle.putString("title",
					getString(R.string.title_delete_see_user));
			openActivityForResult(DeleteMemberActivity.class, deleteBundle, JoinUserActivity.DELETE_MEMBER_REQ);
			break;
		}
	}

	@Override
	public void onRightIbClick(View v) {
		super.onRightIbClick(v);
		ContactPicker.choose(currentActivity, R.string.title_choose_open_user, false,
				null, seeUsers, JoinUserActivity.ADD_MEMBER_REQ);
	}
	
	
	/**
	 * Always returns RESULT_OK with "newmembers", turning a null list into an empty array first.
	 */
	@Override
	public void onBackPressed() {
		if (seeUsers == null) {
			seeUsers = new String[0];
		}
		Intent intent = new Intent();
		intent.putExtra("newmembers", seeUsers);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}
	
	@Override
	public void onBackClick(View v) {
		onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result leaves seeUsers unchanged.
		if (data == null || resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == JoinUserActivity.ADD_MEMBER_REQ) {
			// The picker's array replaces the whole list rather than being merged into it.
			seeUsers = ContactPicker.getMembers(data);

			StringBuilder usersNameBuilder = new StringBuilder();
			StringBuilder userIdBuilder = new StringBuilder();
			for (int i = 0; i < seeUsers.length; i++) {
				String userChatId = seeUsers[i];
				User user = UserDao2.getInstance(currentActivity).getUserByChatId(userChatId);
				userIdBuilder.append(user.getId());
				usersNameBuilder.append(user.getRemark());
				if (i < seeUsers.length - 1) {
					usersNameBuilder.append(",");
					userIdBuilder.append(",");
				}
			}

			showUsers(seeUsers);
		} else if (requestCode == JoinUserActivity.DELETE_MEMBER_REQ) {
			// Removes each returned id from the current list and ignores ids not in it; for
			// example, current [a, b, c] with returned [b, x] leaves [a, c]. Only the first copy
			// of a repeated id is removed.
			String[] members = ContactPicker.getMembers(data);
			List<String> exist = new ArrayList<String>();
			if (seeUsers != null) {
				exist.addAll(Arrays.asList(seeUsers));
			}
			for (String string : members) {
				if(exist.contains(string)){
					exist.remove(string);
				}
			}
			seeUsers = exist.toArray(new String[exist.size()]);
			showUsers(seeUsers);
		}
	}

	/**
	 * Rebuilds the visible-user grid from chat ids. A null or empty array hides the whole section.
	 * Otherwise the label gets the count, so three ids format lable_see_user with 3.
	 */
	private void showUsers(String[] members) {
		unconfirmAdapter.clear();
		if (members == null || members.length == 0) {
			unconfirmLayout.setVisibility(View.GONE);
			return;
		}
		unconfirmLayout.setVisibility(View.VISIBLE);
		unconfirmText.setText(getString(R.string.lable_see_user, members.length));
		for (String string : members) {
			User user = userDao.getUserByChatId(string);
			unconfirmAdapter.add(user);
		}
	}
	
}
