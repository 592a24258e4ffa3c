/*
 * Shows a titled list of booking types read from a string array. A tap closes the dialog and
 * reports the tapped row's position to a listener; the cancel button closes without reporting.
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

/**
 * 预订选项：0 机票，1 酒店，2 火车票
 */
public class OptionsDialog extends Dialog {

    public interface OptionSelectListener {
        void onOptionSelected(int option);
    }

    /**
     * Null until set; a tap then only closes the dialog.
     */
    private OptionSelectListener listener;

    public OptionsDialog(Context context) {
        super(context, R.style.ios_confirm_style);
        setContentView(R.layout.view_list_dialog);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(R.string.view_choose_booking_type);
        ListView listView = (ListView) findViewById(R.id.lv_dialog_items);
        // Row positions come straight from the array's order, so reordering the array resource
        // changes the numbers the listener receives.
        listView.setAdapter(new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1,
                context.getResources().getTextArray(R.array.view_booking_types)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing before the callback lets the listener open another screen or dialog
                // without this one still on top.
                dismiss();
                if (listener != null) {
                    listener.onOptionSelected(position);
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

    public void setOnOptionSelectListener(OptionSelectListener listener) {
        this.listener = listener;
    }
}
