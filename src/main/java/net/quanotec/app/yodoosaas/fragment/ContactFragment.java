/*
 * Shows a list whose first row opens the groups screen and whose other rows are the colleagues
 * delivered by UserDao2. The fragment is its own load callback, so every load, at creation or on
 * refresh, ends in onSuccess2, which replaces the whole list. Tapping a colleague opens
 * UserInfoActivity with that user's easemob id.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.GroupsActivity;
import net.quanotec.app.yodoosaas.activity.UserInfoActivity;
import net.quanotec.app.yodoosaas.adapter.ChatUserAdapter;
import net.quanotec.app.yodoosaas.airline.BaseListFragment;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.User;

/** Contact tab of the main screen: my groups, then the colleagues of my company. */
public class ContactFragment extends BaseListFragment implements HttpRequest.ResultCallback<List<User>>,
        AdapterView.OnItemClickListener {

    private ChatUserAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // Inflated against the list but not attached, so the header gets the list's layout params;
        // addHeaderView then places it as row 0.
        TextView groups = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, listView, false);
        groups.setText(R.string.title_my_groups);
        listView.addHeaderView(groups);
        adapter = new ChatUserAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The first load passes false and refresh passes true; either way the result comes back
        // through onSuccess2.
        UserDao2.getInstance(getActivity()).loadUsers(false, this);
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BaseActivity activity = (BaseActivity) getActivity();
        // Header rows come before the users, so any position below the header count, here only 0,
        // opens the groups screen.
        if (position < ((ListView) parent).getHeaderViewsCount()) {
            activity.openActivity(GroupsActivity.class);
            return;
        }
        Bundle bundle = new Bundle();
        // getItemAtPosition goes through the list's header-wrapping adapter, so position 1 yields
        // the first user, not the second.
        bundle.putString("easemobId", ((User) parent.getItemAtPosition(position)).getEasemobId());
        activity.openActivity(UserInfoActivity.class, bundle);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void refresh() {
        if (isAdded()) {
            UserDao2.getInstance(getActivity()).loadUsers(true, this);
        }
    }

    @Override
    public void onSuccess2(List<User> users) {
        // A load started by refresh can finish before onCreateView has built the adapter.
        if (adapter == null) {
            return;
        }
        adapter.clear();
        if (users != null) {
            adapter.addAll(users);
        }
    }

    @Override
    public void onError2(int errorCode, String message) {
    }
}
