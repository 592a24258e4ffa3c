/*
 * Shows a list of car-service addresses in a RecyclerView, optionally followed by a single footer
 * row whose button clears the list. getItemCount adds the footer slot only when the list is
 * non-empty and the footer was requested. getItemViewType marks every position at or past the list
 * size as the footer, and onCreateViewHolder inflates the footer layout only when that type and
 * the flag agree. Tapping an address row passes its entry to the item listener. Tapping the footer
 * empties the list in place, refreshes the rows, hides the footer and then calls the optional
 * clear listener set through setListener.
 */
package com.selvetix.htkjtrip.model.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selvetix.htkjtrip.model.dto.CarServiceAddress;
import com.selvetix.htkjtrip.model.protocol.OnAddressItemClickListener;
import com.yodoo.crec.android.R;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * Held by reference from the constructor, so clearing it from the footer also empties the list
     * the caller passed in.
     */
    private List<CarServiceAddress> list;
    private boolean needFooter;
    private OnAddressItemClickListener mItemListener;
    private ClearSearchHistoryListener mListener;
    
    public AddressAdapter(List<CarServiceAddress> list, boolean needFooter,OnAddressItemClickListener listener) {
        this.list = list;
        this.needFooter = needFooter;
        mItemListener = listener;
    }

    /**
     * 是否是Footer
     */
    private boolean isPositionFooter(int position) {
        // Positions from list.size() upward count as the footer; with 3 addresses and the footer
        // on, position 3 is the footer.
        return position >= list.size();
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 rows, so a lone footer never shows; otherwise 3 addresses give 4
        // rows with the footer and 3 without.
        return list.isEmpty() ? 0 :needFooter ?list.size() + 1 :  list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionFooter(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TextHolder) {
            final CarServiceAddress item = list.get(position);
            ((TextHolder) holder).addressTv.setText(item.getAddress());
            ((TextHolder) holder).detailAddressTv.setText(item.getDetail());
            ((TextHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the entry captured when this row was bound.
                    mItemListener.onItemClick(item);
                }
            });
        } else if (holder instanceof FooterHolder) {
            ((FooterHolder)holder).clearSearchHistoryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing before notifyDataSetChanged makes getItemCount return 0, which
                    // removes every row including the footer itself.
                    list.clear();
                    AddressAdapter.this.notifyDataSetChanged();
                    ((FooterHolder)holder).hideFooterView();
                    // The clear listener is set separately through setListener and may not have
                    // been set.
                    if(mListener!=null){
                        mListener.clearSearchHistory();
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
       // Both the footer type and the constructor flag must hold to build a footer; any other case
       // builds an address row.
       if(viewType==TYPE_FOOTER&&needFooter){
           View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_car_service_list, parent, false);
           holder = new FooterHolder(view);
       }else {
           View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_service_address, parent, false);
           holder = new TextHolder(view);
       }
        return holder;
    }

    public void setListener(ClearSearchHistoryListener listener) {
        mListener = listener;
    }

    class TextHolder extends RecyclerView.ViewHolder {
        TextView addressTv;
        TextView detailAddressTv;
        TextView distanceTv;
        View root;

        TextHolder(View itemView) {
            super(itemView);
            addressTv = (TextView) itemView.findViewById(R.id.tv_address);
            detailAddressTv = (TextView) itemView.findViewById(R.id.tv_detail_address);
            distanceTv = (TextView) itemView.findViewById(R.id.tv_distance);
            root = itemView.findViewById(R.id.rl_root);
        }
    }
    class FooterHolder extends RecyclerView.ViewHolder {
        Button clearSearchHistoryBtn;
        private View footerView;
        FooterHolder(View itemView) {
            super(itemView);
            footerView = itemView;
            clearSearchHistoryBtn = (Button) itemView.findViewById(R.id.btn_clear_search_history);
        }
        /**
         * GONE rather than INVISIBLE, so the footer stops taking space until the rows are rebuilt.
         */
        public void hideFooterView(){
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Called after the footer button has emptied the list and refreshed the adapter.
     */
    public interface ClearSearchHistoryListener{
         void clearSearchHistory();
    }
}
