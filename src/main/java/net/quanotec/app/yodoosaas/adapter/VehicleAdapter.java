/*
 * Shows selectable travel options, each with a name and an icon loaded by URL through Universal
 * Image Loader, and keeps at most one option marked selected. Every way of adding items provided
 * here rebuilds the selection flags, which getView reads by position.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yodoo.crec.android.R;

import java.util.Collection;

import net.quanotec.app.yodoosaas.entity.StaticData;

/**
 * The selected array runs parallel to the items. replaceAll and addAll(Collection) resize it to
 * the item count and reset it to all false.
 */
public class VehicleAdapter extends ArrayAdapter<StaticData.TravelBean> {

    /**
     * Starts empty, so setSelected with any non-negative position returns at once before items are
     * added.
     */
    private boolean[] selected = new boolean[0];

    // 创建一个显示配置
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheOnDisc(true).cacheInMemory(true).build();

    /**
     * Adding items as varargs replaces the current contents instead of appending to them.
     */
    @Override
    public void addAll(StaticData.TravelBean... items) {
        replaceAll(items);
    }

    public VehicleAdapter(Context context) {
        super(context, 1);
    }

    /**
     * 设置选中的item
     *
     * @param position
     */
    public void setSelected(int position) {
        int len = selected.length;
        // Positions past the end are ignored. A negative position passes this test and clears
        // every selection, since no index equals it. For example, with four items, 4 returns at
        // once and -1 leaves all four flags false.
        if (position > len - 1) return;
        for (int i = 0; i < len; i++) {
            selected[i] = i == position;
        }
        // Redraws the rows so getView applies the new flags.
        notifyDataSetChanged();
    }

    public void replaceAll(StaticData.TravelBean... staticDatas) {
        // A null array leaves both the items and the selection unchanged.
        if (staticDatas == null) return;
        this.selected = new boolean[staticDatas.length];
        // The new items take the place of any already present.
        clear();
        super.addAll(staticDatas);
    }

    @Override
    public void addAll(Collection<? extends StaticData.TravelBean> collection) {
        if (collection == null) return;
        // Sized before the add as the current count plus the incoming size, so it matches getCount
        // afterwards: three items plus two gives five flags.
        this.selected = new boolean[getCount() + collection.size()];
        super.addAll(collection);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_vehicle, null);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StaticData.TravelBean travelBean = getItem(position);
        String iconUrl = travelBean.getLog();
        // An empty URL hides the icon view, but displayImage is still called with that URL in both
        // cases.
        if (TextUtils.isEmpty(iconUrl)) {
            holder.iconView.setVisibility(View.GONE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
        }
        ImageLoader.getInstance().displayImage(iconUrl, holder.iconView, imageOptions);
        holder.nameText.setText(travelBean.getName());

        // Indexing assumes the flag array matches the item count. This holds when items arrive
        // only through replaceAll or the overridden addAll methods.
        boolean isSelect = selected[position];
        // Both views get the selected state, which state-dependent drawables and colors in the row
        // can react to.
        holder.iconView.setSelected(isSelect);
        holder.nameText.setSelected(isSelect);

        return convertView;
    }

    class ViewHolder {
        // 标题
        TextView nameText;
        // 图标
        ImageView iconView;
    }

}
