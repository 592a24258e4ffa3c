/*
 * Parcelable city entry with a name, an id string, a search letter and a group id. writeToParcel
 * and the Parcel constructor move the four fields in the same order, name, cityID, searchLetter,
 * groupId, which is what lets an instance pass between Android components. CREATOR is the static
 * factory the Parcelable framework uses to rebuild it.
 */
package com.selvetix.htkjtrip.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class CarServiceCity implements Parcelable {
    private String name;
    private String cityID;
    private String searchLetter;
    /**
     * Starts at -1 when built with the no-argument constructor; a parceled instance takes the
     * value from the parcel instead.
     */
    private long groupId = -1L;

    /**
     * Reads must follow writeToParcel's order exactly; reordering one side without the other would
     * put values into the wrong fields.
     */
    protected CarServiceCity(Parcel in) {
        name = in.readString();
        cityID = in.readString();
        searchLetter = in.readString();
        groupId = in.readLong();
    }

    public CarServiceCity() {}

    public static final Creator<CarServiceCity> CREATOR = new Creator<CarServiceCity>() {
        @Override
        public CarServiceCity createFromParcel(Parcel in) {
            return new CarServiceCity(in);
        }

        @Override
        public CarServiceCity[] newArray(int size) {
            return new CarServiceCity[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(cityID);
        dest.writeString(searchLetter);
        dest.writeLong(groupId);
    }

    public String getCityID() {
        return cityID;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getSearchLetter() {
        return searchLetter;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSearchLetter(String searchLetter) {
        this.searchLetter = searchLetter;
    }
}
