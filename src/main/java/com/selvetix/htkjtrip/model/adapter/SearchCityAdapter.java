/*
 * Lists city search results in a RecyclerView, one text row per city, and reports a tapped city to
 * the click listener given at construction. Before it reports the city, the tap cuts the city's
 * name down to the part before its first comma, which changes the CarServiceCity object held in
 * the list.
 */
package com.selvetix.htkjtrip.model.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvetix.htkjtrip.model.dto.CarServiceCity;
import com.selvetix.htkjtrip.model.protocol.OnCityItemClickListener;
import com.yodoo.crec.android.R;

import java.util.ArrayList;

public class SearchCityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnCityItemClickListener mListener;
    private ArrayList<CarServiceCity> mList;
    public SearchCityAdapter(ArrayList<CarServiceCity> list,OnCityItemClickListener listener) {
        mList = list;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // One row per result, with no header or footer.
        return mList.size() ;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CarServiceCity city = mList.get(position);
        ((CityHolder) holder).cityName.setText(city.getName());
        ( (CityHolder)holder).root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String originName = city.getName();
                String newName = "";
                // A null or empty name is left as it is, and the city is still reported.
                if(!TextUtils.isEmpty(originName)){
                    // The first element is the text before the first comma, so "A,B,C" becomes
                    // "A"; a name without a comma stays whole.
                    String[] array = originName.split(",");
                    newName = array[0];
                    // The list entry itself is renamed, so rebinding this row later shows the
                    // shortened name.
                    city.setName(newName);
                }
                mListener.onItemClick(city);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_service_city, parent, false);
        return new CityHolder(view);
    }

    class CityHolder extends RecyclerView.ViewHolder {
        TextView cityName;
        View root;

        CityHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.ll_root);
            cityName = (TextView) itemView.findViewById(R.id.tv_city_name);
        }
    }
}
