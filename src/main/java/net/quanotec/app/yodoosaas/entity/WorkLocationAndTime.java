/*
 * Describes one attendance check-in location with its working days, start and end times, address,
 * coordinates and company setting id, plus a distance, a default flag and a creation time. It
 * travels between Android components as a Parcelable. writeToParcel writes twelve values in a
 * fixed order, and CREATOR reads them back in that same order through the twelve-argument
 * constructor. The myDefault field is not part of the parcel.
 */
package net.quanotec.app.yodoosaas.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class WorkLocationAndTime implements Parcelable {
	/**
	 * Coordinates, times and working days are all kept as strings, so any parsing into numbers
	 * happens outside this class.
	 */
	private String id ;         //主键
	private String title ;			//地点名称
	private String workingDays ;	//上班日
	private String gotoWork ;       //上班时间
	private String afterWork ;      //下班时间
	private String address ;        //详细地址
	private String longitude ;      //打卡地址经度
	private String latitude ;       //打卡地址纬度
	private String settingId ; //公司编号
	/**
	 * Written to and read from the parcel as a float; left at 0 by the nine-argument constructor.
	 */
	private float distance;//距离
	/**
	 * 0=不是默认地点，1=默认地点
	 */
	public int isDefault;//是否默认
	/**
	 * writeToParcel does not write this value, so an object rebuilt from a parcel has it at its
	 * default of 0.
	 */
	public int  myDefault;//有没有设置过默认地点(0=没有,1=有)
	public String createtime;//创建时间
	
	public float getDistance() {
		return distance;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public int getMyDefault() {
		return myDefault;
	}
	public void setMyDefault(int myDefault) {
		this.myDefault = myDefault;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getWorkingDays() {
		return workingDays;
	}
	public void setWorkingDays(String workingDays) {
		this.workingDays = workingDays;
	}
	public String getGotoWork() {
		return gotoWork;
	}
	public void setGotoWork(String gotoWork) {
		this.gotoWork = gotoWork;
	}
	public String getAfterWork() {
		return afterWork;
	}
	public void setAfterWork(String afterWork) {
		this.afterWork = afterWork;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSettingId() {
		return settingId;
	}
	public void setSettingId(String settingId) {
		this.settingId = settingId;
	}
	public int getIsDefault() {
		return isDefault;
	}
	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	
	/**
	 * Leaves distance at 0, isDefault at 0 and createtime null, since none of them is passed in.
	 */
	public WorkLocationAndTime(String id, String title, String workingDays,
			String gotoWork, String afterWork, String address,
			String longitude, String latitude, String settingId) {
		super();
		this.id = id;
		this.title = title;
		this.workingDays = workingDays;
		this.gotoWork = gotoWork;
		this.afterWork = afterWork;
		this.address = address;
		this.longitude = longitude;
		this.latitude = latitude;
		this.settingId = settingId;
	}
	/**
	 * The constructor CREATOR uses, with its arguments in the same order writeToParcel writes
	 * them.
	 */
	public WorkLocationAndTime(String id, String title, String workingDays,
							   String gotoWork, String afterWork, String address,String longitude, String latitude,
							   String settingId,  float distance,int isDefault,String createtime) {
		super();
		this.id = id;
		this.title = title;
		this.workingDays = workingDays;
		this.gotoWork = gotoWork;
		this.afterWork = afterWork;
		this.address = address;
		this.longitude = longitude;
		this.latitude = latitude;
		this.settingId = settingId;
		this.distance = distance;
		this.isDefault=isDefault;
		this.createtime=createtime;
	}
	
	/**
	 * Java evaluates arguments left to right, so the twelve reads below run in the same order as
	 * the twelve writes in writeToParcel. Reordering either side would put values into the wrong
	 * fields.
	 */
	public static final Parcelable.Creator<WorkLocationAndTime> CREATOR = new Creator<WorkLocationAndTime>() {

		@Override
		public WorkLocationAndTime createFromParcel(Parcel parcel) {
			return new WorkLocationAndTime(parcel.readString(), parcel.readString(),
					parcel.readString(), parcel.readString(), parcel.readString(),parcel.readString(),parcel.readString(),parcel.readString(),parcel.readString(),parcel.readFloat(),parcel.readInt(),parcel.readString());
		}

		@Override
		public WorkLocationAndTime[] newArray(int size) {
			return new WorkLocationAndTime[size];
		}
	}; 
	
	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries only strings and numbers, with no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The write order here (nine strings, then distance, isDefault and createtime) must stay
		// in step with the reads in CREATOR.
		parcel.writeString(id);
		parcel.writeString(title);
		parcel.writeString(workingDays);
		parcel.writeString(gotoWork);
		parcel.writeString(afterWork);
		parcel.writeString(address);
		parcel.writeString(longitude);
		parcel.writeString(latitude);
		parcel.writeString(settingId);
		parcel.writeFloat(this.distance);
		parcel.writeInt(this.isDefault);
		parcel.writeString(this.createtime);
	}
}
