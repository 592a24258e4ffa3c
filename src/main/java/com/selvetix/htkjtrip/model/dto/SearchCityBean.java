/*
 * Describes one city search result as a name with two integer codes, and is Parcelable so it can
 * be handed between Android components.
 */
package com.selvetix.htkjtrip.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchCityBean implements Parcelable {

    public static final Creator<SearchCityBean> CREATOR = new Creator<SearchCityBean>() {
        @Override
        public SearchCityBean createFromParcel(Parcel in) {
            return new SearchCityBean(in);
        }

        @Override
        public SearchCityBean[] newArray(int size) {
            return new SearchCityBean[size];
        }
    };

    private int cityType;
    private String city;
    private int zone;

    public SearchCityBean() {
    }


    /**
     * The read order int, string, int must stay the same as the write order in writeToParcel, or
     * values land in the wrong fields.
     */
    protected SearchCityBean(Parcel in) {
        cityType = in.readInt();
        city = in.readString();
        zone = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cityType);
        dest.writeString(city);
        dest.writeInt(zone);
    }

    public String getCity() {
        return city;
    }

    public int getCityType() {
        return cityType;
    }

    public int getZone() {
        return zone;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityType(int cityType) {
        this.cityType = cityType;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }
}
