/*
 * Lets the user pick a currency from a grid and type an amount, then hands both to an
 * ItemSelectListener when OK is pressed. A tap on the grid records the chosen position both here
 * and in the adapter, which draws the highlight. show refills the grid each time and resets the
 * choice and the amount, and onConfirm reads them back.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.CurrencyController2;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.adapter.CurrencyAdapter;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.util.BookingUtils;

import java.util.List;

/**
 * 添加借款明细：选择币种并输入金额
 */
public class ItemPickerDialog extends IOSDialog {

    public interface ItemSelectListener {
        void addAdvance(Currency currency, double amount);
    }

    private final CurrencyAdapter adapter;
    private final EditText amountInput;
    /**
     * Index into the adapter, kept in step with the adapter's own highlight and reset to 0 on
     * every show.
     */
    private int selectedPosition;
    private ItemSelectListener listener;

    public ItemPickerDialog(Context context) {
        super(context);
        setContentView(R.layout.view_currency_picker);
        setTitle(R.string.view_add_advance);
        amountInput = (EditText) findViewById(R.id.et_amount);
        adapter = new CurrencyAdapter(context);
        GridView gridView = (GridView) findViewById(R.id.gv_currency);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                adapter.setSelectedPosition(position);
            }
        });
        addFirstButton(context.getText(R.string.view_btn_cancel), null);
        addSecondButton(context.getText(R.string.view_btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onConfirm();
            }
        });
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Reloads the currencies and starts with the first one selected and an empty amount.
     */
    @Override
    public void show() {
        adapter.clear();
        // The kept list is read on every show, so currencies saved since the last show appear
        // without rebuilding the dialog.
        List<Currency> currencies = BookingUtils.getCurrencies(getContext());
        if (currencies != null) {
            adapter.addAll(currencies);
        } else {
            // No currency list kept yet: the local currency is read from the server.
            CurrencyController2.getInstance(getContext()).getCurrency("CNY", new HttpRequest.ResultCallback<Currency>() {
                @Override
                public void onSuccess2(Currency currency) {
                    // This arrives after the dialog is already showing; position 0, selected
                    // below, points at this currency once it is added.
                    adapter.add(currency);
                }

                @Override
                public void onError2(int errorCode, String errorMsg) {
                }
            });
        }
        // The selection is reset before any asynchronous answer comes back, so index 0 is always
        // the first currency in the grid.
        selectedPosition = 0;
        adapter.setSelectedPosition(0);
        amountInput.setText(null);
        super.show();
    }

    /**
     * An empty or unreadable amount is reported as 0; the listener decides what to do with it.
     */
    private void onConfirm() {
        // Without a listener there is nobody to tell, and with an empty grid
        // getItem(selectedPosition) has no item to return.
        if (listener == null || adapter.getCount() == 0) {
            return;
        }
        double amount;
        try {
            // For example "12.50 " is trimmed and parsed to 12.5, while "12,5" throws and falls
            // back to 0 below.
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        listener.addAdvance(adapter.getItem(selectedPosition), amount);
    }
}
