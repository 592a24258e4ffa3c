/*
 * Parcelable record of three strings, type, number and remark. writeToParcel and the Parcel
 * constructor handle them in that same order so an instance can pass between Android components.
 * CREATOR is the factory the framework calls to rebuild instances and arrays.
 */
package com.selvetix.htkjtrip.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @type  REEF|ITINERARY|BIZ
 * 【REEF】：搜索方案的时候，
 * 【ITINERARY】：搜索我的行程的时候
 * 【BIZ】：搜索接送机的时候时候
 */
public class NativeCall implements Parcelable {
    private String type;
    private String number;
    private String remark;

    /**
     * Must read fields in the order writeToParcel writes them; a mismatch would swap values
     * between fields.
     */
    protected NativeCall(Parcel in) {
        type = in.readString();
        number = in.readString();
        remark = in.readString();
    }

    public NativeCall() {}

    public static final Creator<NativeCall> CREATOR = new Creator<NativeCall>() {
        @Override
        public NativeCall createFromParcel(Parcel in) {
            return new NativeCall(in);
        }

        @Override
        public NativeCall[] newArray(int size) {
            return new NativeCall[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(number);
        dest.writeString(remark);
    }

    public String getNumber() {
        return number;
    }

    public String getRemark() {
        return remark;
    }

    public String getType() {
        return type;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setType(String type) {
        this.type = type;
    }
}
