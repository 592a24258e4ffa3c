/*
 * Binds share channel entries to adapter cells, where each entry is a map with "image", "item" and
 * "sharetype" keys. Views are recycled through a CellHolder kept in the view tag. An icon given as
 * a String is downloaded on a background AsyncTask and set into the holder afterwards, while any
 * other icon is used as a drawable resource id. The channel's ShareType value is copied into the
 * holder's tag field.
 */
package com.selvetix.htkjtrip.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.corpfoundation.ui.CtripCircleImageView;
import com.selvetix.htkjtrip.share.util.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareCellAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Each map needs "image" (a URL String or an Integer drawable id), "item" (the label String)
     * and "sharetype" (a ShareType); other value types make the casts in getView throw.
     */
    private ArrayList<HashMap<String, Object>> listItems;

    public ShareCellAdapter(Context context, ArrayList<HashMap<String, Object>> listItems) {
        this.listItems = listItems;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HashMap<String, Object> map = listItems.get(position);
        System.out.println(parent.getChildCount()+"/"+position);
        final CellHolder cellHolder;
        // Inflate once and cache the two child views in a CellHolder on the view tag, so a
        // recycled view skips findViewById.
        if (convertView == null) {
            convertView = RelativeLayout.inflate(mContext, R.layout.alter_share_sdk_item, null);
            cellHolder = new CellHolder();
            cellHolder.icon = (CtripCircleImageView) convertView.findViewById(R.id.item_imageView_share_sdk);
            cellHolder.label = (TextView) convertView.findViewById(R.id.item_textView_share_sdk);
            convertView.setTag(cellHolder);
        } else {
            cellHolder = (CellHolder) convertView.getTag();
        }
        // All binding below, label and tag included, runs only when the parent already holds
        // exactly position children, e.g. position 3 binds only while 3 cells are attached; other
        // calls return the view as it was.
        if(parent.getChildCount() == position) {
            // setted turns true only after a downloaded icon is applied, so a holder with a
            // fetched icon is not fetched again; resource icons never set it and are reapplied on
            // each call.
            if (!cellHolder.setted) {
                final Object icon = map.get("image");
                if (icon instanceof String) {
                    // The download runs off the main thread and onPostExecute hands the Bitmap to
                    // applyIcon on the main thread; downloadIcon returns null when no URL was
                    // passed.
                    new AsyncTask<String, Void, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(String... params) {
                            return downloadIcon(params);
                        }

                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            applyIcon(bitmap);
                        }

                        protected Bitmap downloadIcon(String... params) {
                            if (params.length < 1)
                                return null;
                            return ShareUtil.getShareIconFromWeb(mContext, params[0]);
                        }

                        protected void applyIcon(Bitmap bitmap) {
                            super.onPostExecute(bitmap);
                            cellHolder.icon.setImageBitmap(bitmap);
                            cellHolder.setted = true;
                        }
                    }.execute((String) icon);
                } else {
                    // A non-String icon is unboxed as an int resource id, so a missing "image"
                    // value throws here.
                    cellHolder.icon.setImageDrawable(mContext.getResources().getDrawable((int)icon));
                }
            }

        String item = (String) map.get("item");
        // In English, labels equal to the share_sdk_wxwork and share_sdk_wechat_circle strings are
        // shrunk to 8 and 11 sp; all other labels keep the layout's size.
        if (com.selvetix.htkjtrip.corpfoundation.base.Config.CURRENT_LANGUAGE.equals("en")) {
            if (MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_wxwork).equals(item)) {
                cellHolder.label.setTextSize(8);
            }
            if (MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_wechat_circle).equals(item)) {
                cellHolder.label.setTextSize(11);
            }
        }
        cellHolder.label.setText(item);
        // The numeric ShareType value lets the cell be mapped back to its channel.
        cellHolder.tag = ((ShareType) map.get("sharetype")).getValue();
        }
        return convertView;
    }
}
