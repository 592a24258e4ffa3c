/*
 * Holds a reservation summary (start and destination city, tbType, start time, id, update time,
 * status and an ifBeyondStandard flag) and implements Parcelable so that it can be flattened into
 * an Android Parcel and rebuilt. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order, and CREATOR is the entry point Android uses to rebuild instances.
 */
package net.quanotec.app.yodoosaas.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TravelReserve implements Parcelable {
    private String startCity;
    private int tbType;
    private String toCity;
    private long startTime;
    private String id;
    private long updatedOn;
    private int status;
    private boolean ifBeyondStandard;

    public String getStartCity() {
        return startCity;
    }

    public void setStartCity(String startCity) {
        this.startCity = startCity;
    }

    public int getTbType() {
        return tbType;
    }

    public void setTbType(int tbType) {
        this.tbType = tbType;
    }

    public String getToCity() {
        return toCity;
    }

    public void setToCity(String toCity) {
        this.toCity = toCity;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isIfBeyondStandard() {
        return ifBeyondStandard;
    }

    public void setIfBeyondStandard(boolean ifBeyondStandard) {
        this.ifBeyondStandard = ifBeyondStandard;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (String, int, String, long, String, long, int, int) is exactly the read
        // order the constructor below follows. Adding or moving a field in only one of the two
        // places shifts every later read.
        dest.writeString(this.startCity);
        dest.writeInt(this.tbType);
        dest.writeString(this.toCity);
        dest.writeLong(this.startTime);
        dest.writeString(this.id);
        dest.writeLong(this.updatedOn);
        dest.writeInt(this.status);
        // The boolean is sent as an int, 1 for true and 0 for false.
        dest.writeInt(this.ifBeyondStandard ? 1 : 0);
    }

    public TravelReserve() {
    }

    protected TravelReserve(Parcel in) {
        this.startCity = in.readString();
        this.tbType = in.readInt();
        this.toCity = in.readString();
        this.startTime = in.readLong();
        this.id = in.readString();
        this.updatedOn = in.readLong();
        this.status = in.readInt();
        // Only 1 maps back to true, matching the 1 or 0 written above.
        this.ifBeyondStandard = in.readInt() == 1;
    }

    /**
     * Android finds this static CREATOR field by name when unmarshalling. newArray only allocates
     * an array of nulls of the given size.
     */
    public static final Creator<TravelReserve> CREATOR = new Creator<TravelReserve>() {
        @Override
        public TravelReserve createFromParcel(Parcel source) {
            return new TravelReserve(source);
        }

        @Override
        public TravelReserve[] newArray(int size) {
            return new TravelReserve[size];
        }
    };
}
