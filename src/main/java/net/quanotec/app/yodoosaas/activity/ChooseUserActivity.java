/*
 * Multi-select colleague picker. Users come from the UserDao2 cache when it is non-empty;
 * otherwise loadUsers fetches them and the result arrives in onSuccess2. prepareUsers drops the
 * "item_groups" entry and orders the rest by department. The adapter subclass reacts to each
 * selection change by updating the save button's count and enabled state, the clean button and the
 * strip of chosen users. Save returns the selected ids under "newmembers". The search header
 * instead opens SearchColleaguesActivity with the current selection, and whatever that screen
 * returns becomes this screen's result.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.CheckableUserAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ActivityUtils;
import net.quanotec.app.yodoosaas.view.ChooseHeaderView;
import net.quanotec.app.yodoosaas.view.Sidebar;

public class ChooseUserActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, TextWatcher,
        View.OnClickListener, HttpRequest.ResultCallback {
	private ListView contactListView;
	private CheckableUserAdapter adapter;
	private View searchView;
	private LinearLayout userContainer;
	private Button saveButton;
	private Button cleanButton;
	private ChooseHeaderView sidebarController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_colleagues);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		// Inflated without a parent because it is attached to the list as a non-selectable header
		// in initData.
		searchView = View.inflate(this, R.layout.view_search_button, null);
		contactListView = (ListView) findViewById(R.id.lv_contact);
		userContainer = (LinearLayout) findViewById(R.id.ll_user_container);
		saveButton = (Button) findViewById(R.id.btn_save);
		cleanButton = (Button) findViewById(R.id.btn_clean_user);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(getString(R.string.title_choose_colleagues));
		// Removing the back button's icons leaves it as a plain text cancel button.
		getBackButton().setCompoundDrawables(null, null, null, null);
		setBackTitleRes(R.string.btn_cancel);
		// The header is added before setAdapter, which older ListView versions require.
		contactListView.addHeaderView(searchView, null, false);
		adapter = new CheckableUserAdapter(this, R.layout.row_user_with_checkbox) {
			@Override
			public void onSelectionChanged() {
				List<String> selectedMembers = getSelectedMembers();
				int count = selectedMembers.size();
				// refresh the number info on the Button
				saveButton.setText(count == 0 ? getString(R.string.btn_sure) : getString(R.string.btn_sure_,
						String.valueOf(count)));
				// Save is disabled while nothing is selected, matching the empty-selection check
				// in save().
				saveButton.setEnabled(count > 0);
				cleanButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
				ActivityUtils.showSelectedUsers(ChooseUserActivity.this, userContainer, selectedMembers);
			}
		};
		contactListView.setAdapter(adapter);
		Sidebar sidebar = (Sidebar) findViewById(R.id.sidebar);
		if (sidebar != null) {
			sidebar.setVisibility(View.GONE);
		}
		Bundle params = getIntentBundle();
		String[] originMembers = params.getStringArray("newmembers");
		// Ids the caller passed under "newmembers" start out checked.
		adapter.setSelectedIds(originMembers);
		onRefresh();
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		searchView.setOnClickListener(this);
	}

	/** save selected members */
	public void save(View view) {
		List<String> returns = getSelectedMembers();
		String[] newmembers = returns.toArray(new String[returns.size()]);
		// With no selection, save does nothing and the screen stays open.
		if (newmembers.length > 0) {
			Intent intent = new Intent();
			intent.putExtra("newmembers", newmembers);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/** clean all selected members */
	public void cleanuser(View view) {
		adapter.clearSelection();
	}

	@Override
	public void onRefresh() {
		// A null or empty cache falls through to loadUsers, whose result is delivered through
		// onSuccess2 or onError2 on this activity.
		List<User> users = UserDao2.getInstance(currentActivity).getUsers();
		if (users != null && users.size() > 0) {
			showUsers(users);
		} else {
			UserDao2.getInstance(currentActivity).loadUsers(false, this);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		adapter.getFilter().filter(s);
		if (sidebarController != null) {
			sidebarController.setSearching(true);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.fl_search:
			Bundle bundle = new Bundle();
			// The current selection goes to the search screen as "oldmembers" so the search can
			// continue from it.
			List<String> oldMembers = getSelectedMembers();
			if (oldMembers != null) {
				bundle.putStringArray("oldmembers", oldMembers.toArray(new String[oldMembers.size()]));
			}
			bundle.putBoolean("showClean", true);
			openActivityForResult(SearchColleaguesActivity.class, bundle, 63);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A return without data, such as backing out of search, leaves this screen open. For
		// request 63, the search screen's data is forwarded as RESULT_OK whatever result code it
		// returned.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case 63:
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess2(Object result) {
		List<User> userList = (List<User>) result;
		showUsers(userList);
	}

	@Override
	public void onError2(int errorcode, String message) {
	}

	public void showUsers(List<User> userList) {
		userList = prepareUsers(userList);
		updateAdapter(userList);
	}

	public void updateAdapter(Collection<User> users) {
		adapter.clear();
		adapter.addAll(users);
	}

	public List<User> prepareUsers(List<User> origins) {
		List<User> filtered = new ArrayList<User>();
		YodooApplication.getInstance().getLoginUser();
		// Copies every user except the groups entry into a new list, so the input list is not
		// modified.
		for (User next : origins) {
			// skip the groups entry
			if (next.getEasemobId().equals("item_groups")) {
				continue;
			}
			filtered.add(next);
		}
		// Collections.sort is stable, so users within one department keep the order they had in
		// the source list.
		Collections.sort(filtered, new Comparator<User>() {
			@Override
			public int compare(User lhs, User rhs) {
				return compareDepartments(lhs, rhs);
			}

			public int compareDepartments(User lhs, User rhs) {
				String leftDepartment = lhs.getDepartment();
				String rightDepartment = rhs.getDepartment();
				final String lately = getString(R.string.lable_lately);
				// The "lately" label counts as no department. For example, users in "Sales", in no
				// department and in "lately" compare as "Sales", "" and "", so both of the last
				// two sort ahead of Sales.
				leftDepartment = TextUtils.isEmpty(leftDepartment) || leftDepartment.equals(lately) ? "" : leftDepartment;
				rightDepartment = TextUtils.isEmpty(rightDepartment) || rightDepartment.equals(lately) ? "" : rightDepartment;
				// Users are ordered by department name, those without a department first.
				return leftDepartment.compareTo(rightDepartment);
			}
		});
		return filtered;
	}

	private List<String> getSelectedMembers() {
		return adapter.getSelectedIds();
	}

}
