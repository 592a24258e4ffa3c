/*
 * Lays out a city picker as one RecyclerView: position 0 is the current city, the hot cities
 * follow, then the full city list. The constructor copies those three sources, in that order, into
 * cityDataContainer so that adapter positions line up with its indexes. The sticky-header methods
 * read search letters from that container to find where each letter group starts and what text the
 * pinned header shows. getItemViewType splits positions by the hot-list size, and
 * onAttachedToRecyclerView gives hot cities a third of a six-span grid row. onBindViewHolder maps
 * each position back into its source list and forwards taps to the shared city click listener.
 */
package com.selvetix.htkjtrip.model.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selvetix.htkjtrip.corpfoundation.utils.IOUtils;
import com.selvetix.htkjtrip.model.dto.CarServiceCity;
import com.selvetix.htkjtrip.model.protocol.OnCityItemClickListener;
import com.selvetix.htkjtrip.ui.widget.HeaderItemDecoration;
import com.yodoo.crec.android.R;

import java.util.ArrayList;

public class AllCityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HeaderItemDecoration.StickyHeaderInterface {
    private final int TYPE_HOT_CITY = 1001;
    private final int TYPE_ALL_CITY = 1002;
    private final int TYPE_CURRENT_CITY = 1003;
    /**
     * The single leading row for the current city; every index into the hot and full lists
     * subtracts it.
     */
    private final int headerCount = 1;
    private ArrayList<CarServiceCity> mHotCityList;
    private ArrayList<CarServiceCity> mList;
    private String mCityID;
    private CarServiceCity mCurrentCity;
    private OnCityItemClickListener mItemClickListener;
    private int resourceID;
    /**
     * Flattened copy aligned with adapter positions: index 0 is the current city, then the hot
     * cities, then all cities, so a position can index it directly. It is filled once in the
     * constructor, so later additions to the source lists do not appear here.
     */
    private ArrayList<CarServiceCity> cityDataContainer = new ArrayList<>();

    public AllCityAdapter(ArrayList<CarServiceCity> list, ArrayList<CarServiceCity> hotCityList,CarServiceCity currentCity,OnCityItemClickListener listener) {
        mList = list;
        mHotCityList = hotCityList;
        this.mCurrentCity = currentCity;
        // The current city is added even when null so index 0 stays reserved; bindHeaderData and
        // isHeader check for that null entry.
        this.cityDataContainer.add(currentCity);
        this.cityDataContainer.addAll(hotCityList);
        this.cityDataContainer.addAll(list);
        mItemClickListener = listener;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        // Only a one-character search letter is written; a null entry or a longer letter string
        // leaves whatever text the header already shows.
        if (cityDataContainer.get(headerPosition) == null || cityDataContainer.get(headerPosition).getSearchLetter().length() > 1) {
            return;
        }
        ((TextView)header.findViewById(R.id.tv_group_name)).setText(cityDataContainer.get(headerPosition).getSearchLetter());
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        return R.layout.item_car_service_list_header;
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Walks back from the item until isHeader is true; for item 7 with a letter change at 5,
        // it checks 7, 6 and 5 and returns 5.
        int headerPosition = itemPosition;
        do{
            if(this.isHeader(headerPosition)){
                break;
            }
            headerPosition -= 1;
        }while(headerPosition>=0);
        // Position 0 is never a header, so a walk that finds no letter change ends at -1 and is
        // clamped to 0.
        if(headerPosition<0){
            headerPosition = 0;
        }
        return headerPosition;
    }

    @Override
    public int getItemCount() {
        // One current-city row plus every hot city and every city; 8 hot cities and 300 cities
        // give 309 rows.
        return mList.size() + mHotCityList.size() + headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // With 8 hot cities, position 0 is the current city, 1 to 8 are hot cities and 9 onward
        // are the full list.
        if (position == 0) {
            type = TYPE_CURRENT_CITY;
        }else if (position > 0 && position < mHotCityList.size() + headerCount) {
            type = TYPE_HOT_CITY;
        } else {
            type = TYPE_ALL_CITY;
        }
        return type;
    }

    @Override
    public boolean isHeader(int itemPosition) {
        // Position 0 has no row before it, so it never starts a group.
        if(itemPosition-1<0){
            return false;
        }else {
            // A row starts a group when the row before it is null or has a different search
            // letter; at position 1 the row before is the current city at index 0.
            if(cityDataContainer.get(itemPosition-1) != null && cityDataContainer.get(itemPosition).getSearchLetter().equals(cityDataContainer.get(itemPosition-1).getSearchLetter())){
                return false;
            }
            return true;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Span sizes are set only for a GridLayoutManager; any other layout manager is left
        // unchanged.
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    int spanSize;
                    switch (type) {
                        // In a six-span grid, hot cities take 2 spans so three fit per row, while
                        // the current-city row and every full-list row take all 6.
                        case TYPE_HOT_CITY:
                            spanSize = 2;
                            break;
                        default:
                            spanSize = 6;
                            break;
                    }
                    return spanSize;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int p) {
        final int position = p;
        if (holder instanceof HotCityHolder) {
            // Hot cities start after the current-city row, so position 1 maps to index 0 of
            // mHotCityList.
            final CarServiceCity city = mHotCityList.get(position - headerCount);
            // A hot city with an empty name keeps its cell but hides the button; INVISIBLE keeps
            // the cell's space in the grid.
            if (!TextUtils.isEmpty(city.getName())) {
                ((HotCityHolder) holder).hotCityBtn.setVisibility(View.VISIBLE);
                ((HotCityHolder) holder).hotCityBtn.setText(city.getName());
                ((HotCityHolder) holder).hotCityBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mItemClickListener.onItemClick(city);
                    }
                });
            } else {
                ((HotCityHolder) holder).hotCityBtn.setVisibility(View.INVISIBLE);
            }
        } else if (holder instanceof AllCityHolder) {
            // Skips the current-city row and all hot cities; with 8 hot cities, position 9 maps to
            // index 0 of mList.
            final CarServiceCity city = mList.get(position - headerCount - mHotCityList.size());
            ((AllCityHolder) holder).cityName.setText(city.getName());
            ((AllCityHolder)holder).root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemClickListener.onItemClick(city);
                }
            });
        } else if(holder instanceof CurrentCityHolder) {
            // With no current city, both the button and its label are hidden.
            if(mCurrentCity!=null){
                ((CurrentCityHolder)holder).currentCityBtn.setText(mCurrentCity.getName());
                // A current city without a city ID is shown but disabled, and no click listener is
                // attached to it.
                if(TextUtils.isEmpty(mCurrentCity.getCityID())){
                    ((CurrentCityHolder)holder).currentCityBtn.setEnabled(false);
                    ((CurrentCityHolder)holder).currentCityBtn.setClickable(false);
                }else{
                    ((CurrentCityHolder)holder).currentCityBtn.setEnabled(true);
                    ((CurrentCityHolder)holder).currentCityBtn.setClickable(true);
                    ((CurrentCityHolder)holder).currentCityBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mItemClickListener.onItemClick(mCurrentCity);
                        }
                    });
                }
            }else {
                ((CurrentCityHolder)holder).currentCityBtn.setVisibility(View.GONE);
                ((CurrentCityHolder)holder).currentCityTv.setVisibility(View.GONE);
            }
            // The hot-city label in this row is hidden when IOUtils reports the hot list empty.
            if(IOUtils.isListEmpty(mHotCityList)){
                ((CurrentCityHolder)holder).hotCityTv.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        resourceID = parent.getId();
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HOT_CITY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_service_hot_city, parent, false);
            holder = new HotCityHolder(view);
        } else if (viewType == TYPE_ALL_CITY){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_service_city, parent, false);
            holder = new AllCityHolder(view);
        } else{
            // Any other type, which getItemViewType only returns for position 0, builds the
            // current-city row.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_service_current_city, parent, false);
            holder = new CurrentCityHolder(view);
        }
        return holder;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    class HotCityHolder extends RecyclerView.ViewHolder {
        Button hotCityBtn;

        HotCityHolder(View itemView) {
            super(itemView);
            hotCityBtn = (Button) itemView.findViewById(R.id.btn_hot_city);
        }
    }

    class AllCityHolder extends RecyclerView.ViewHolder {
        TextView groupName;
        TextView cityName;
        View root;

        AllCityHolder(View itemView) {
            super(itemView);
            cityName = (TextView) itemView.findViewById(R.id.tv_city_name);
            groupName = (TextView) itemView.findViewById(R.id.tv_group_name);
            root = itemView.findViewById(R.id.ll_root);
        }
    }
    class CurrentCityHolder extends RecyclerView.ViewHolder{
        /**
         * Label inside the current-city row, hidden when there are no hot cities.
         */
        TextView hotCityTv;
        Button currentCityBtn;
        TextView currentCityTv;
        public CurrentCityHolder(View itemView) {
            super(itemView);
            currentCityBtn = (Button)itemView.findViewById(R.id.btn_current_city);
            currentCityTv = (TextView) itemView.findViewById(R.id.tv_current_city);
            hotCityTv = (TextView) itemView.findViewById(R.id.tv_hot_city);
        }
    }
}
