/*
 * Shows car types as tabs in a RecyclerView, each tab at least a quarter of the display width.
 * Each tab is labelled with its name and, when its count is non-zero, the count in parentheses.
 * The checked entry gets the selected color and a visible bottom line; the others get the regular
 * color with the line removed. Binding stores each row's position as the item view's tag. The one
 * click listener made in onCreateViewHolder reads that tag to report the position to the listener
 * set through setOnItemClickListener.
 */
package com.selvetix.htkjtrip.model.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvetix.htkjtrip.corpfoundation.utils.DeviceUtils;
import com.selvetix.htkjtrip.model.dto.CarBean;
import com.yodoo.crec.android.R;

import java.util.List;

public class MultiThreadCarAdapter extends RecyclerView.Adapter<MultiThreadCarAdapter.ViewHolder> {
    private Context mContext;
    private List<CarBean> data;
    private OnItemClickListener mOnItemClickListener;
    /**
     * A quarter of the display width, computed once in the constructor and applied as each tab's
     * minimum width.
     */
    private int width;

    public MultiThreadCarAdapter(final Context context,List<CarBean> data){
        mContext = context;
        this.data = data;
        width = DeviceUtils.getDisplayWidth()/4;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so setData(null) leaves no rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        holder.rootLayout.setMinimumWidth(width);
        String carTypeName="";
        int count = data.get(position).count;
        // A name "A" with count 3 shows "A(3)"; a count of 0 shows the name alone.
        if(count == 0 ){
            carTypeName = data.get(position).name;
        }else {
            carTypeName = data.get(position).name + "("+ count +")";
        }
        holder.mTextView.setText(carTypeName);
        if(data.get(position).checked){
            holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.multi_thread_car_selected_color));
            holder.bottomLine.setVisibility(View.VISIBLE);
        }else {
            holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.text_color_black_rest));
            holder.bottomLine.setVisibility(View.GONE);
        }
        // The tag is reset on every bind, so a recycled view reports the position it currently
        // shows.
        holder.itemView.setTag(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = View.inflate(mContext, R.layout.multi_thread_car_type,null);
        MultiThreadCarAdapter.ViewHolder viewHolder = new MultiThreadCarAdapter.ViewHolder(view);
        //添加监听事件
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onItemClick(view,(int)view.getTag());
            }
        });
        return viewHolder;
    }

    /**
     * Only swaps the reference; the rows refresh only after the adapter is notified of the change.
     */
    public void setData(List<CarBean> data) {
        this.data = data;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public LinearLayout rootLayout;
        public View bottomLine;
        public ViewHolder(View view) {
            super(view);
            rootLayout = (LinearLayout) view.findViewById(R.id.car_type_item_layout);
            mTextView = (TextView) view.findViewById(R.id.tv_car_type);
            bottomLine = view.findViewById(R.id.bottom_line);
        }
    }

    public static interface OnItemClickListener{
        void onItemClick(View view , int position);
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }
}
