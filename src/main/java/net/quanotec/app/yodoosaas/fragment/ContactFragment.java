package net.quanotec.app.yodoosaas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.ChatUserAdapter;
import net.quanotec.app.yodoosaas.airline.BaseListFragment;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.User;

/** Contact tab of the main screen: the colleagues of my company. */
public class ContactFragment extends BaseListFragment implements HttpRequest.ResultCallback<List<User>> {

    private ChatUserAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ChatUserAdapter(getActivity());
        listView.setAdapter(adapter);
        UserDao2.getInstance(getActivity()).loadUsers(false, this);
        return listView;
    }

    @Override
    public void refresh() {
        if (isAdded()) {
            UserDao2.getInstance(getActivity()).loadUsers(true, this);
        }
    }

    @Override
    public void onSuccess2(List<User> users) {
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
