/*
 * Shows a meeting's participants in four grids (creator, unconfirmed, confirmed, refused), built
 * from user ids passed in the launch bundle. Users with edit rights can add participants through a
 * contact picker and remove them on a delete page. Both results come back through
 * onActivityResult, which rewrites the three id arrays and redraws the affected sections through
 * the show methods. Leaving the page by back or the toolbar returns the combined ids under
 * "newmembers" as the result. initData depends on the adapters and DAO that initView creates.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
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
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.view.ExpandGridView;

/**
 * 参会人
 */
public class JoinUserActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The delete button lives in the action bar's custom view, so initData looks it up there
	 * instead of it being injected.
	 */
	private ImageButton rightMoreButton;
	@ViewInject(id = R.id.gv_creator)
	private ExpandGridView creatorGrid;		//发起人
	@ViewInject(id = R.id.gv_unconfirm)
	private ExpandGridView unconfirmGrid;	//未确定
	@ViewInject(id = R.id.gv_confirmed)
	private ExpandGridView confirmedGrid;	//确定
	@ViewInject(id = R.id.gv_refused)
	private ExpandGridView refusedGrid;		//拒绝
	
	@ViewInject(id = R.id.tv_unconfirm)
	private TextView unconfirmTitle;
	@ViewInject(id = R.id.tv_confirmed)
	private TextView confirmedTitle;
	@ViewInject(id = R.id.tv_refused)
	private TextView refusedTitle;

	@ViewInject(id = R.id.ll_unconfirm)
	private View unconfirmLayout;
	@ViewInject(id = R.id.ll_confirmed)
	private View confirmedLayout;
	@ViewInject(id = R.id.ll_refused)
	private View refusedLayout;
	
	/**
	 * Each adapter is filled with User objects fetched by id; the creator grid holds only the
	 * promoter and is never rebuilt.
	 */
	private UserAdapter creatorAdapter;		//发起人
	private UserAdapter unconfirmAdapter;	//未确定
	private UserAdapter confirmedAdapter;	//已确定
	private UserAdapter refusedAdapter;		//已拒绝
	
	private UserDao2 userDao;

	/**
	 * These arrays are the state the whole page works from. They start as the launch extras and
	 * are null when an extra is absent, so every reader checks for null. A delete result replaces
	 * all three with non-null arrays; an add result replaces only the unconfirmed one.
	 */
	private String[] unconfirmIds;			//未确定的ids
	private String[] confirmedIds;			//确定的ids
	private String[] refusedIds;			//拒绝的ids
	
	/**
	 * Request codes that let onActivityResult tell a contact-picker result from a delete-page
	 * result.
	 */
	public static final int ADD_MEMBER_REQ = 127;			//添加成员
	public static final int DELETE_MEMBER_REQ = 255;		//删除成员
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_user);
		setSwipeGestureEnabled(false);
	}
	
	@Override
	public void initView(Bundle savedInstanceState) {
		creatorAdapter = new UserAdapter(this);
		unconfirmAdapter = new UserAdapter(this);
		confirmedAdapter = new UserAdapter(this);
		refusedAdapter = new UserAdapter(this);
		// Created here because initData uses the adapters and the DAO straight away.
		userDao=UserDao2.getInstance(currentActivity);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(R.string.title_join_user);
		setBackTitleRes(R.string.back);
		Bundle param=getIntentBundle();
		ActionBar actionBar=getSupportActionBar();
		// Without an action bar the custom view holding the delete button can't be reached, so the
		// page closes instead.
		if(actionBar==null) {
			finish();
			return;
		}
		rightMoreButton=(ImageButton) actionBar.getCustomView().findViewById(R.id.ib_right_more);	
		rightMoreButton.setVisibility(View.VISIBLE);
		rightMoreButton.setImageResource(R.drawable.btn_schedule_delete);
		//如果没有编辑本会议权限就不能删除/添加人员
		getRightImageButton().setVisibility(View.VISIBLE);
		getRightImageButton().setImageResource(R.drawable.btn_schedule_add);
		// A missing "canEdit" extra counts as editable; without the permission both the add and
		// delete buttons are hidden.
		if(!param.getBoolean("canEdit", true)) {//无编辑权限
			rightMoreButton.setVisibility(View.GONE);
			getRightImageButton().setVisibility(View.GONE);
		}else {
			rightMoreButton.setVisibility(View.VISIBLE);
			getRightImageButton().setVisibility(View.VISIBLE);
		}

		creatorGrid.setAdapter(creatorAdapter);
		unconfirmGrid.setAdapter(unconfirmAdapter);
		confirmedGrid.setAdapter(confirmedAdapter);
		refusedGrid.setAdapter(refusedAdapter);
		
		//发起人
		String promoter=param.getString("promoter");
		// The promoter is shown alone in the creator grid and is left out of every id list this
		// page hands to the picker, the delete page or the caller.
		User user=userDao.getUser(promoter);
		creatorAdapter.add(user);
		
		unconfirmIds=param.getStringArray("unconfirm");
		showUnconfirm(unconfirmIds);
		
		confirmedIds=param.getStringArray("confirmed");
		showConfirmed(confirmedIds);
		
		refusedIds=param.getStringArray("refused");
		showRefused(refusedIds);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		// Only the delete button gets a listener here; adding is handled by the overridden
		// onRightIbClick.
		rightMoreButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ib_right_more) {//打开删除成员页面
			// The delete page gets the unconfirmed, confirmed and refused ids in that order; the
			// ids it returns are removed from all three lists in onActivityResult.
			List<String> users=new ArrayList<String>();
			if(unconfirmIds != null) {
				users.addAll(Arrays.asList(unconfirmIds));
			}
			if(confirmedIds != null) {
				users.addAll(Arrays.asList(confirmedIds));
			}
			if(refusedIds != null) {
				users.addAll(Arrays.asList(refusedIds));
			}
			Bundle bundle=new Bundle();
			bundle.putStringArray("newmembers", users.toArray(new String[users.size()]));
			bundle.putString("title", getString(R.string.title_delete_join_user));
			openActivityForResult(DeleteMemberActivity.class, bundle, DELETE_MEMBER_REQ);
		}
	}
	
	/**
	 * 点击添加成员按钮
	 */
	@Override
	public void onRightIbClick(View v) {
		super.onRightIbClick(v);
		//选择联系人
		List<String> users=new ArrayList<String>();
		if(unconfirmIds != null) {
			users.addAll(Arrays.asList(unconfirmIds));
		}
		if(confirmedIds != null) {
			users.addAll(Arrays.asList(confirmedIds));
		}
		if(refusedIds != null) {
			users.addAll(Arrays.asList(refusedIds));
		}
		// The ids of all three lists go to the picker together, and whatever it returns is then
		// treated as the full unconfirmed set in onActivityResult.
		ContactPicker.choose(currentActivity, R.string.title_choose_join_user, false, null, users.toArray(new String[users.size()]), ADD_MEMBER_REQ);
	}
	
	@Override
	public void onBackPressed() {
		//这里可能是增加或者减少人，所以重新返回给上一个页面所有的有效人员
		List<String> users=new ArrayList<String>();
		if(unconfirmIds != null) {
			users.addAll(Arrays.asList(unconfirmIds));
		}
		if(confirmedIds != null) {
			users.addAll(Arrays.asList(confirmedIds));
		}
		if(refusedIds != null) {
			users.addAll(Arrays.asList(refusedIds));
		}
		// The result is set before super.onBackPressed() finishes the activity, so the caller
		// receives it; with every list empty or null it gets an empty array, not null.
		Intent result=new Intent();
		result.putExtra("newmembers", users.toArray(new String[users.size()]));
		setResult(RESULT_OK, result);
		super.onBackPressed();
	}
	
	@Override
	public void onBackClick(View v) {
		// Sends the toolbar back button through onBackPressed so the member list is returned
		// either way.
		onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child page, or one that returns no data, leaves all three lists untouched.
		if(data == null || resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case ADD_MEMBER_REQ://选择联系人
			String[] pickers=ContactPicker.getSelected(data);
			// The selection, minus ids already confirmed or refused, replaces the unconfirmed
			// list, while confirmed and refused stay as they were.
			List<String> addList=new ArrayList<String>(Arrays.asList(pickers));
			// Example: the picker returns {a,b,c}, confirmed is {b} and refused is empty, so
			// unconfirmed becomes {a,c}; an earlier unconfirmed id that was not picked again is
			// dropped.
			if(confirmedIds != null) {
				addList.removeAll(Arrays.asList(confirmedIds));
			}
			if(refusedIds != null) {
				addList.removeAll(Arrays.asList(refusedIds));
			}
			unconfirmIds=addList.toArray(new String[addList.size()]);//将选择的联系人加入未确定
			StringBuilder marked=new StringBuilder();
			StringBuilder marks=new StringBuilder();
			for(int i=0;i<pickers.length;i++) {
				String userId=pickers[i];
				User user=UserDao2.getInstance(currentActivity).getUser(userId);
				marks.append(user.getId());
				marked.append(user.getRemark());
				if(i<pickers.length-1) {
					marked.append(",");
					marks.append(",");
				}
			}
			showUnconfirm(unconfirmIds);
			break;
		case DELETE_MEMBER_REQ:
			String[] removePickers=ContactPicker.getSelected(data);
			List<String> pickList=new ArrayList<String>();
			List<String> conList=new ArrayList<String>();
			List<String> refList=new ArrayList<String>();
			if(unconfirmIds != null) {
				pickList.addAll(Arrays.asList(unconfirmIds));
			}
			if(confirmedIds != null) {
				conList.addAll(Arrays.asList(confirmedIds));
			}
			if(refusedIds != null) {
				refList.addAll(Arrays.asList(refusedIds));
			}
			// Each selected id is taken out of whichever lists hold it; List.remove drops only the
			// first match. Example: unconfirmed {a,b}, confirmed {c}, refused {d} with {b,c}
			// selected gives {a}, {} and {d}, and the confirmed section then hides.
			for(String id:removePickers) {
				if(pickList.contains(id)) {
					pickList.remove(id);
				}
				if(conList.contains(id)) {
					conList.remove(id);
				}
				if(refList.contains(id)) {
					refList.remove(id);
				}
			}
			unconfirmIds=pickList.toArray(new String[pickList.size()]);
			confirmedIds=conList.toArray(new String[conList.size()]);
			refusedIds=refList.toArray(new String[refList.size()]);
			
			showUnconfirm(unconfirmIds);
			showConfirmed(confirmedIds);
			showRefused(refusedIds);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 展示未确定
	 * @param unconfirmids
	 */
	private void showUnconfirm(String[] unconfirmids) {
		// Clearing first lets this run again after every edit without stacking old entries; a null
		// or empty array leaves the grid empty and hides the whole section, title included.
		this.unconfirmAdapter.clear();
		if(unconfirmids == null || unconfirmids.length==0) {
			unconfirmLayout.setVisibility(View.GONE);
		}else {
			unconfirmLayout.setVisibility(View.VISIBLE);
			//未确认与会人员：2人
			unconfirmTitle.setText(getString(R.string.lable_user_unconfirm,unconfirmids.length));
			for(String uid:unconfirmids) {
				User user=userDao.getUser(uid);
				unconfirmAdapter.add(user);
			}
		}
	}
	
	/**
	 * 展示确定
	 * @param confirmids
	 */
	private void showConfirmed(String[] confirmids) {
		// Same pattern as showUnconfirm, applied to the confirmed section.
		confirmedAdapter.clear();
		if(confirmids == null || confirmids.length==0) {
			confirmedLayout.setVisibility(View.GONE);
		}else {
			confirmedLayout.setVisibility(View.VISIBLE);
			//已确认与会人员：2人
			confirmedTitle.setText(getString(R.string.lable_user_confirmed,confirmids.length));
			for(String uid:confirmids) {
				User user=userDao.getUser(uid);
				confirmedAdapter.add(user);
			}
		}
	}
	
	/**
	 * 展示拒绝
	 * @param refusedids
	 */
	private void showRefused(String[] refusedids) {
		refusedAdapter.clear();
		if(refusedids == null || refusedids.length==0) {
			refusedLayout.setVisibility(View.GONE);
		}else {
			//拒绝赴会人员：2人
			refusedTitle.setText(getString(R.string.lable_user_refused,refusedids.length));
			refusedLayout.setVisibility(View.VISIBLE);
			for(String uid:refusedids) {
				User user=userDao.getUser(uid);
				refusedAdapter.add(user);
			}
		}
	}
}
