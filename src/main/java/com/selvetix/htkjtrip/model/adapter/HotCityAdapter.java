/*
 * Shows each hot city as a button in a RecyclerView, one per list entry, using the same hot-city
 * item layout as the full city picker. Tapping a button stores that city's ID in the adapter's
 * mCityID field.
 */
package com.selvetix.htkjtrip.model.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selvetix.htkjtrip.model.dto.CarServiceCity;
import com.yodoo.crec.android.R;

import java.util.ArrayList;

public class HotCityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<CarServiceCity> mHotCityList;
    private String mCityID;
    public HotCityAdapter(ArrayList<CarServiceCity> list) {
        mHotCityList = list;
    }

    @Override
    public int getItemCount() {
        // One button per hot city, with no header or footer rows.
        return mHotCityList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((CityHolder) holder).hotCityBtn.setText(mHotCityList.get(position).getName());
        ((CityHolder) holder).hotCityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the list again when tapped, using the position captured when this row was
                // bound.
                mCityID = mHotCityList.get(position).getCityID();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_service_hot_city, parent, false);
        return new CityHolder(view);
    }
    class CityHolder extends RecyclerView.ViewHolder{
        Button hotCityBtn;

        CityHolder(View itemView) {
            super(itemView);
            hotCityBtn = (Button) itemView.findViewById(R.id.btn_hot_city);
        }
    }
}
