/*
 * Searches the users a bill can be passed to. onRefresh asks BillApi for them by the "billId"
 * extra, with this activity as the callback. onSuccess2 casts the response to a user list.
 * showUsers sets each user's header letter and passes the users to setUsers.
 */
package net.quanotec.app.yodoosaas.activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.entity.User;

public class SearchPassToUserActivity extends SearchColleaguesActivity {

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess2(Object response) {
		showUsers((List<User>) response);
	}

	@Override
	public void onRefresh() {
		String billId = getIntentBundle().getString("billId");
		BillApi.getInstance(this).getPassToUsers(billId, this);
	}

	@Override
	public void showUsers(List<User> users) {
		// Users are keyed by getEasemobId, so repeated ids collapse to the last user seen; map
		// order, not server order, decides the order passed to setUsers.
		Map<String, User> maps = new HashMap<String, User>();
		for (User user : users) {
			String key = user.getEasemobId();
			PassToUserActivity.setHeaderLetter(key, user);
			maps.put(key, user);
		}
		setUsers(maps.values());
	}
}
