/*
 * Shows locally stored groups as a checkable, filterable list and returns the ids of newly ticked
 * groups. Ids the caller already had arrive under "newmembers" and are kept in selectedMembers.
 * getSelectedMembers leaves those out, so the result holds only additions. Each selection change
 * updates the save button label and the member strip through the adapter's onSelectionChanged.
 * afterTextChanged filters the adapter by the typed text.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.GroupPickAdapter;
import net.quanotec.app.yodoosaas.db.GroupDao2;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.util.MemberViewUtils;
import net.quanotec.app.yodoosaas.view.ChooseHeaderView;

public class ChooseGroupActivity extends BaseActivity implements TextWatcher {

    private ChooseHeaderView headerView;
    private ListView listView;
    private LinearLayout userContainer;
    private Button saveButton;
    private GroupPickAdapter adapter;
    /**
     * Ids supplied by the caller; they are passed to the adapter and skipped when the result is
     * built.
     */
    private List<String> selectedMembers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_group);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        headerView = new ChooseHeaderView(this, this);
        listView = (ListView) findViewById(R.id.lv_group);
        userContainer = (LinearLayout) findViewById(R.id.ll_user_container);
        saveButton = (Button) findViewById(R.id.btn_save);
        // initView uses headerView, listView, saveButton and selectedMembers, so this setup must
        // already have run when initView is called.
        selectedMembers = new ArrayList<String>();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.title_choose_group);
        setBackTitleRes(R.string.back);
        headerView.attachTo(listView);

        // In single-check mode, the default when "signleChecked" is absent, save stays disabled
        // until at least one group is newly ticked; otherwise it is always enabled. Example: with
        // 0 new picks the label is btn_sure and save is disabled; with 2 picks it is btn_sure_
        // formatted with 2.
        final boolean singleChecked = getIntentBundle().getBoolean("signleChecked", true);

        String[] existingMembers = getIntentBundle().getStringArray("newmembers");
        if (existingMembers != null) {
            selectedMembers.addAll(Arrays.asList(existingMembers));
        }

        adapter = new GroupPickAdapter(this, R.layout.item_pick_group, new ArrayList<Group>(), selectedMembers) {
            @Override
            public void onSelectionChanged() {
                List<String> members = getSelectedMembers();

                int size = members.size();
                // The count covers only new picks, since getSelectedMembers leaves out the
                // caller's ids.
                saveButton.setText(size == 0 ? getString(R.string.btn_sure) : getString(R.string.btn_sure_, size));
                if (singleChecked) {
                    saveButton.setEnabled(size > 0);
                }

                MemberViewUtils.showMembers(ChooseGroupActivity.this, userContainer, members, true);
            }
        };
        adapter.setCheckable(true);

        // The header is added with isSelectable false, so it cannot be clicked like a group row.
        listView.addHeaderView(headerView.getView(), null, false);
        listView.setAdapter(adapter);

        List<Group> data = GroupDao2.getInstance(currentActivity).getGroups();
        // Groups reach the adapter twice: through setGroups, and through the clear and addAll that
        // fill the displayed rows.
        adapter.setGroups(data);
        adapter.clear();
        adapter.addAll(data);

        saveButton.setEnabled(!singleChecked);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {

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
    }

    /**
     * Returns the new ids as a String array under "newmembers", the same key the caller uses to
     * send existing ones.
     */
    public void save(View view) {
        List<String> members = getSelectedMembers();
        String[] result = members.toArray(new String[members.size()]);
        Intent intent = new Intent();
        intent.putExtra("newmembers", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    private List<String> getSelectedMembers() {
        List<String> result = new ArrayList<String>();

        // checkedStates is indexed like adapter items. Item i counts when state i is true, its
        // easemob id is not among the caller's ids, and that id is not already in the result.
        // Example: states {true, true, false}, with item 0's id preselected, return only item 1's
        // id.
        boolean[] checkedStates = adapter.checkedStates;
        int length = checkedStates.length;
        for (int i = 0; i < length; i++) {
            Group item = adapter.getItem(i);
            String easemobId = item.getEasemobId();
            if (!selectedMembers.contains(easemobId)) {
                boolean checked = checkedStates[i];
                if (checked) {
                    if (!result.contains(easemobId)) {
                        result.add(easemobId);
                    }
                }
            }
        }
        return result;
    }
}
