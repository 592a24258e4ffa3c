/*
 * Carries three image-pick settings (an upload string, a count and a tip) and flattens them into a
 * Parcel so they can pass between Android components, with CREATOR rebuilding an instance from
 * that parcel.
 */
package com.selvetix.htkjtrip.imageloader.imagepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MultiImagePickDto  implements Parcelable {
    private  String upload;
    private  int count;
    private  String tip;

    public MultiImagePickDto() {
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them: upload, count, tip.
     * Changing one side without the other shifts every later field.
     */
    protected MultiImagePickDto(Parcel in) {
        upload = in.readString();
        count = in.readInt();
        tip = in.readString();
    }

    public static final Creator<MultiImagePickDto> CREATOR = new Creator<MultiImagePickDto>() {
        @Override
        public MultiImagePickDto createFromParcel(Parcel in) {
            return new MultiImagePickDto(in);
        }

        @Override
        public MultiImagePickDto[] newArray(int size) {
            return new MultiImagePickDto[size];
        }
    };

    public int getCount() {
        return count;
    }

    public String getTip() {
        return tip;
    }

    public String getUpload() {
        return upload;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(upload);
        dest.writeInt(count);
        dest.writeString(tip);
    }


}
