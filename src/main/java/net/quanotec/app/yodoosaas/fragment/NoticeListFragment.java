/*
 * Keeps its own copies of the recipient names and users and shows the names in a plain list.
 * setNames redraws at once, while setUsers only stores, since rows show names alone. onCreateView
 * calls refresh, so names set before the view exists appear once it is built.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.airline.BaseListFragment;
import net.quanotec.app.yodoosaas.entity.NoticeUser;

/** Names of the recipients of a notice; the host pushes names and users in index-aligned lists. */
public abstract class NoticeListFragment extends BaseListFragment {

    private final List<String> names = new ArrayList<String>();

    private final List<NoticeUser> users = new ArrayList<NoticeUser>();

    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        refresh();
        return listView;
    }

    public void setNames(List<String> names) {
        // The host passes its own lists, which it clears and refills, so they are copied.
        if (names != this.names) {
            this.names.clear();
            this.names.addAll(names);
        }
        refresh();
    }

    public void setUsers(List<NoticeUser> users) {
        if (users != this.users) {
            this.users.clear();
            this.users.addAll(users);
        }
    }

    @Override
    public void refresh() {
        // Before onCreateView there is no adapter, and the names wait in the field.
        if (adapter == null) {
            return;
        }
        adapter.clear();
        adapter.addAll(names);
    }
}
