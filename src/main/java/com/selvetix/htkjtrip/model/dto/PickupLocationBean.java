/*
 * Carries a pickup-location request between Android components as a Parcelable: a city,
 * coordinates, several URL strings and three integer settings, exposed by plain getters and
 * setters that do no validation. writeToParcel flattens the fifteen fields in a fixed order, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order, so the two
 * must always be edited together. An instance made with the no-argument constructor has null
 * strings and zero ints until its setters are called.
 */
package com.selvetix.htkjtrip.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class PickupLocationBean implements Parcelable {

    /**
     * The Android framework uses this to rebuild instances from a Parcel; createFromParcel
     * delegates to the protected constructor, and newArray only allocates an empty typed array of
     * the requested size.
     */
    public static final Creator<PickupLocationBean> CREATOR = new Creator<PickupLocationBean>() {
        @Override
        public PickupLocationBean createFromParcel(Parcel in) {
            return new PickupLocationBean(in);
        }

        @Override
        public PickupLocationBean[] newArray(int size) {
            return new PickupLocationBean[size];
        }
    };

    private String cityName;
    private String cityID;
    private String callbackFunction;
    private int type;
    /**
     * Coordinates are kept as strings, so they travel through the Parcel with writeString and are
     * never parsed or range-checked here.
     */
    private String latitude;
    private String longitude;
    private int site;
    private String searchCityURL;
    private String getAllServiceCityURL;
    private String fuzzySearchURL;
    private String getCompanyAddressURL;
    private String getCityInfoURL;
    private String GE;
    private String pu;
    private int mapType;

    public PickupLocationBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: twelve strings and three ints
     * interleaved, with type after callbackFunction, site after longitude and mapType last.
     * Adding, removing or reordering a field on only one side shifts every later read, and the
     * values land in the wrong fields.
     */
    protected PickupLocationBean(Parcel in) {
        cityName = in.readString();
        cityID = in.readString();
        callbackFunction = in.readString();
        type = in.readInt();
        latitude = in.readString();
        longitude = in.readString();
        site = in.readInt();
        searchCityURL = in.readString();
        getAllServiceCityURL = in.readString();
        fuzzySearchURL = in.readString();
        getCompanyAddressURL = in.readString();
        getCityInfoURL = in.readString();
        GE = in.readString();
        pu = in.readString();
        mapType = in.readInt();
    }

    public String getCallbackFunction() {
        return callbackFunction;
    }

    public String getCityID() {
        return cityID;
    }

    public String getCityName() {
        return cityName;
    }

    public String getFuzzySearchURL() {
        return fuzzySearchURL;
    }

    public String getGE() {
        return GE;
    }

    /**
     * The accessor names repeat the get prefix that these fields already carry, which gives names
     * such as getGetAllServiceCityURL; callers use them as they stand.
     */
    public String getGetAllServiceCityURL() {
        return getAllServiceCityURL;
    }

    public String getGetCityInfoURL() {
        return getCityInfoURL;
    }

    public String getGetCompanyAddressURL() {
        return getCompanyAddressURL;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getMapType() {
        return mapType;
    }

    public String getPu() {
        return pu;
    }

    public String getSearchCityURL() {
        return searchCityURL;
    }

    public int getSite() {
        return site;
    }

    public int getType() {
        return type;
    }

    public void setCallbackFunction(String callbackFunction) {
        this.callbackFunction = callbackFunction;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setFuzzySearchURL(String fuzzySearchURL) {
        this.fuzzySearchURL = fuzzySearchURL;
    }

    public void setGE(String GE) {
        this.GE = GE;
    }

    public void setGetAllServiceCityURL(String getAllServiceCityURL) {
        this.getAllServiceCityURL = getAllServiceCityURL;
    }

    public void setGetCityInfoURL(String getCityInfoURL) {
        this.getCityInfoURL = getCityInfoURL;
    }

    public void setGetCompanyAddressURL(String getCompanyAddressURL) {
        this.getCompanyAddressURL = getCompanyAddressURL;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setPu(String pu) {
        this.pu = pu;
    }

    public void setSearchCityURL(String searchCityURL) {
        this.searchCityURL = searchCityURL;
    }

    public void setSite(int site) {
        this.site = site;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * No file descriptors are written into the Parcel, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cityName);
        dest.writeString(cityID);
        dest.writeString(callbackFunction);
        dest.writeInt(type);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeInt(site);
        dest.writeString(searchCityURL);
        dest.writeString(getAllServiceCityURL);
        dest.writeString(fuzzySearchURL);
        dest.writeString(getCompanyAddressURL);
        dest.writeString(getCityInfoURL);
        dest.writeString(GE);
        dest.writeString(pu);
        dest.writeInt(mapType);
    }
}
