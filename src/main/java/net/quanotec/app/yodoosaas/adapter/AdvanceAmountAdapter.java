/*
 * Renders CashAdvance rows showing the currency code, the advance amount and a line with the
 * item's temp amount, plus a currency logo fetched asynchronously. getView reuses inflated views
 * through an AdvanceViewHolder tag. It asks CurrencyController2 for the Currency matching the
 * item's currency code, and on success passes that currency's logo URL to Universal Image Loader
 * with the shared display options. Lookup errors are ignored.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.CurrencyController2;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.CashAdvance;
import net.quanotec.app.yodoosaas.entity.Currency;

public class AdvanceAmountAdapter extends ArrayAdapter<CashAdvance> {

    /**
     * Shared by every row: 16-bit RGB_565 bitmaps (two bytes per pixel, no alpha channel), cached
     * both in memory and on disc so that scrolling back does not fetch logos again.
     */
    private final DisplayImageOptions displayOptions;

    public AdvanceAmountAdapter(Context context) {
        super(context, 1);
        displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
                .cacheInMemory(true).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdvanceViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_advance_amount, null);
            holder = new AdvanceViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvCny = (TextView) convertView.findViewById(R.id.tv_cny);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.tvItemAdvanceAmount = (TextView) convertView.findViewById(R.id.tv_item_advance_amount);
            convertView.setTag(holder);
        } else {
            holder = (AdvanceViewHolder) convertView.getTag();
        }
        CashAdvance item = getItem(position);
        // Final copy so the anonymous callback can still reach this holder's icon after getView
        // has returned.
        final AdvanceViewHolder viewHolder = holder;
        CurrencyController2.getInstance(getContext()).getCurrency(item.getCurrency(), new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess2(Object data) {
                // The callback's data is cast to Currency, and showLogo is only reached from this
                // path.
                showLogo((Currency) data);
            }

            public void showLogo(Currency currency) {
                ImageLoader.getInstance().displayImage(currency.getLogo(), viewHolder.ivIcon, displayOptions);
            }

            @Override
            public void onError2(int errorCode, String errorText) {
            }
        });
        holder.tvCny.setText(item.getCurrency());
        // Both amounts go through the shared AMOUNT_FORMAT; the item line puts the formatted temp
        // amount into the placeholder of the advance_item_amount string resource.
        holder.tvAmount.setText(DateFormats.AMOUNT_FORMAT.format(item.getAmount()));
        String itemStr = String.format(getContext().getString(R.string.advance_item_amount), DateFormats.AMOUNT_FORMAT.format(item.getTempAmount()));
        holder.tvItemAdvanceAmount.setText(itemStr);

        return convertView;
    }

    static class AdvanceViewHolder {
        ImageView ivIcon;
        TextView tvCny;
        TextView tvAmount;
        TextView tvItemAdvanceAmount;
    }
}
