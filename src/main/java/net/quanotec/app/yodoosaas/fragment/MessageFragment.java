package net.quanotec.app.yodoosaas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.MessageSysActivity;
import net.quanotec.app.yodoosaas.activity.NoticeActivity;
import net.quanotec.app.yodoosaas.activity.WorkMessageActivity;
import net.quanotec.app.yodoosaas.airline.BaseListFragment;
import net.quanotec.app.yodoosaas.entity.AliPustMessage;

/** Message tab of the main screen: work messages, notices and system messages. */
public class MessageFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

    private ArrayAdapter<String> adapter;

    /* Push messages received since the work messages were last opened */
    private int newMessageCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refresh();
        return listView;
    }

    @Override
    public void refresh() {
        if (adapter == null) {
            return;
        }
        adapter.clear();
        String workMessages = getString(R.string.title_work_message);
        if (newMessageCount > 0) {
            workMessages += " (" + newMessageCount + ")";
        }
        adapter.add(workMessages);
        adapter.add(getString(R.string.title_notice));
        adapter.add(getString(R.string.message_system_txt));
    }

    @Override
    public void handleMessage(AliPustMessage message) {
        newMessageCount++;
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BaseActivity activity = (BaseActivity) getActivity();
        switch (position) {
            case 0:
                newMessageCount = 0;
                refresh();
                activity.openActivity(WorkMessageActivity.class);
                break;
            case 1:
                activity.openActivity(NoticeActivity.class);
                break;
            case 2:
                activity.openActivity(MessageSysActivity.class);
                break;
            default:
                break;
        }
    }
}
