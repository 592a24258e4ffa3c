/*
 * Shows currency logos, loaded by Universal Image Loader from each item's logo URI, and highlights
 * one row by putting its image view into the selected state.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.entity.Currency;

/**
 * 货币类型。
 */
public class CurrencyAdapter extends ArrayAdapter<Currency> {

    /**
     * RGB_565 uses two bytes per pixel and has no alpha channel. Caching on disc and in memory
     * avoids fetching a logo again as rows scroll.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheOnDisc(true)
            .cacheInMemory(true)
            .build();
    /**
     * Defaults to 0, so the first row is highlighted until setSelectedPosition is called. A
     * position outside the list highlights no row.
     */
    private int selectedPosition;

    public CurrencyAdapter(Context context) {
        super(context, 1);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;

        // Redraws so the row highlighted before loses its highlight.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CurrencyViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_currency, null);

            holder = new CurrencyViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);

            convertView.setTag(holder);
        } else {
            holder = (CurrencyViewHolder) convertView.getTag();
        }

        final Currency data = getItem(position);
        String uri = data.getLogo();
        // Called on every bind so a recycled view is given this row's logo URI instead of the
        // previous row's.
        ImageLoader.getInstance().displayImage(uri, holder.icon, displayOptions);

        holder.icon.setSelected(selectedPosition == position);
        return convertView;
    }

    static class CurrencyViewHolder {
        ImageView icon;
    }
}
