/*
 * Shows a bottom popup where the user picks a currency from a grid and types an amount. The grid's
 * click listener records the tapped index in selectedPosition, highlights it through the adapter
 * and reports it to the select listener at once. The confirm button reads the amount and reports
 * it with the currency at selectedPosition through the price listener, then dismisses.
 * setCurrencies must fill the adapter before confirm can report anything, and setPrice only
 * changes the text box.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.adapter.CurrencyAdapter;
import net.quanotec.app.yodoosaas.entity.Currency;

import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * 底部弹出的价格输入框：选择币种、输入金额
 */
public class CurrencyDialog extends BasePopup {

    /**
     * A tapped currency goes to onCurrencySelected, which passes on to onCurrencyChanged unless
     * overridden; the arguments are the currency, its code and the amount text shown.
     */
    public interface CurrencySelectListener {

        default void onCurrencySelected(Currency currency, CharSequence code, CharSequence price) {
            onCurrencyChanged(currency, code, price);
        }

        default void onCurrencyChanged(Currency currency, CharSequence code, CharSequence price) {
        }
    }

    /**
     * The confirmed price goes to onPriceSet, which passes on to onPriceChanged unless
     * overridden.
     */
    public interface CurrencyPriceListener {

        default void onPriceSet(Currency currency, double price) {
            onPriceChanged(currency, price);
        }

        default void onPriceChanged(Currency currency, double price) {
        }
    }

    /**
     * Holds the offered currencies; selectedPosition indexes into it, so both are reset together
     * in setCurrencies.
     */
    private final CurrencyAdapter adapter;
    private final EditText priceInput;
    /**
     * Set by a grid tap or setCurrencies; onConfirm reads the currency at this index.
     */
    private int selectedPosition;
    private CurrencySelectListener selectListener;
    private CurrencyPriceListener priceListener;

    public CurrencyDialog(Context context) {
        super(context);
        View content = View.inflate(context, R.layout.view_currency_picker, null);
        content.setBackgroundColor(Color.WHITE);
        content.findViewById(R.id.tv_dialog_title).setVisibility(View.GONE);
        priceInput = (EditText) content.findViewById(R.id.et_amount);
        adapter = new CurrencyAdapter(context);
        GridView gridView = (GridView) content.findViewById(R.id.gv_currency);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is kept here as well as in the adapter, because onConfirm reads this
                // field and not the adapter.
                selectedPosition = position;
                adapter.setSelectedPosition(position);
                Currency currency = adapter.getItem(position);
                if (selectListener != null) {
                    // The box's current text is passed along, so a listener sees whatever amount
                    // is typed at the moment of the tap.
                    selectListener.onCurrencySelected(currency, currency.getCode(), priceInput.getText());
                }
            }
        });
        content.findViewById(R.id.ll_dialog).setVisibility(View.VISIBLE);
        content.findViewById(R.id.btn_dialog_first).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content.findViewById(R.id.btn_dialog_second).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onConfirm runs before dismiss, so the listener is called while the popup is
                // still showing.
                onConfirm();
                dismiss();
            }
        });
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Focus lets the amount box take keyboard input, and ADJUST_RESIZE lets the window shrink
        // above the soft keyboard rather than be covered by it.
        setFocusable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void setCurrencySelectListener(CurrencySelectListener listener) {
        selectListener = listener;
    }

    public void setCurrencyPriceListener(CurrencyPriceListener listener) {
        priceListener = listener;
    }

    /**
     * Replaces the offered currencies and selects the first.
     */
    public void setCurrencies(Currency[] currencies) {
        // Clearing first means repeated calls replace the list instead of appending to it.
        adapter.clear();
        adapter.addAll(Arrays.asList(currencies));
        // An empty array still sets index 0; onConfirm then returns early because the adapter
        // count is 0.
        selectedPosition = 0;
        adapter.setSelectedPosition(0);
    }

    /**
     * A price of 0 leaves the box empty so its hint shows.
     */
    public void setPrice(double price) {
        // "0.##" keeps at most two decimals and drops trailing zeros, so 3.0 shows as "3" and 12.5
        // as "12.5".
        priceInput.setText(price == 0 ? null : new DecimalFormat("0.##").format(price));
        // Moves the cursor to the end of the text, which is offset 0 when the box was cleared.
        priceInput.setSelection(priceInput.getText().length());
    }

    public void showAt(View anchor) {
        // The anchor only supplies the window to attach to; the popup sits against the bottom edge
        // with no offset.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * An empty or unreadable amount is reported as 0.
     */
    private void onConfirm() {
        // Without a listener or with no currencies there is nothing to report, and the return also
        // keeps getItem from being called on an empty adapter.
        if (priceListener == null || adapter.getCount() == 0) {
            return;
        }
        double price;
        try {
            // " 12.5 " is trimmed and gives 12.5, while "" or "abc" throw and become 0 in the
            // catch below.
            price = Double.parseDouble(priceInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            price = 0;
        }
        priceListener.onPriceSet(adapter.getItem(selectedPosition), price);
    }
}
