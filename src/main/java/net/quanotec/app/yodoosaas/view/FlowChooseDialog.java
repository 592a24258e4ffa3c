/*
 * Dialog listing approval flows by name for the user to pick one. The names are built once in the
 * constructor in the same order as the list, so a tapped row's position also indexes the matching
 * flow, and the callback gets both.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.entity.UserFlowList;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择审批流程
 */
public class FlowChooseDialog extends Dialog {

    public interface FlowChooseCallback {
        void onFlowChosen(int position, UserFlowList flow);
    }

    private final List<UserFlowList> flows;
    private FlowChooseCallback callback;

    /**
     * The list must not be null, since the constructor walks it at once.
     */
    public FlowChooseDialog(Context context, List<UserFlowList> flows) {
        super(context, R.style.ios_confirm_style);
        this.flows = flows;
        setContentView(R.layout.view_list_dialog);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(R.string.view_choose_flow);
        List<String> names = new ArrayList<String>();
        for (UserFlowList flow : flows) {
            names.add(flow.getName());
        }
        ListView listView = (ListView) findViewById(R.id.lv_dialog_items);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap does not dismiss the dialog; the callback has to dismiss it if it
                // should close.
                if (callback != null) {
                    callback.onFlowChosen(position, FlowChooseDialog.this.flows.get(position));
                }
            }
        });
        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setCallback(FlowChooseCallback callback) {
        this.callback = callback;
    }
}
