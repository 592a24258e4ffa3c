/*
 * An expense record with two roles. ORMLite stores its annotated fields as one table row keyed by
 * id, and Android's Parcelable lets it pass between components as a flat sequence of sixteen
 * values. The Parcel constructor and writeToParcel must handle the fields in the same order and
 * with the same types. CREATOR calls that constructor when a parcel is unmarshalled, and clone
 * gives a field-by-field copy.
 */
package net.quanotec.app.yodoosaas.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ExpensesList implements Parcelable, Cloneable {
	private int _id;
	/**
	 * id = true makes this the primary key, and ORMLite does not generate it, so the caller must
	 * set it before the row is written.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private int status;
	@DatabaseField
	private double amount;
	@DatabaseField
	private String remark;
	@DatabaseField
	private String currencyCode;
	@DatabaseField
	private int tempType;
	@DatabaseField
	private long createdOn;
	@DatabaseField
	private long updateOn;
	/**
	 * The default of 1 applies only to objects built by the no-arg constructor. Both other
	 * constructors overwrite it with the argument or with the parceled value.
	 */
	@DatabaseField
	private int saveStatus = 1;
	@DatabaseField
	private String costProjectName;
	@DatabaseField
	private String tempName;
	@DatabaseField
	private String standard;
	@DatabaseField
	private String tempTravelid;
	@DatabaseField
	private int ditchType;
	@DatabaseField
	private long startDate;

	/**
	 * ORMLite needs this no-argument constructor to create an instance before it copies column
	 * values into the fields.
	 */
	public ExpensesList() {
		super();
	}

	/**
	 * This constructor sets eleven fields. _id, standard, tempTravelid, ditchType and startDate
	 * keep their defaults of 0 or null, and saveStatus takes the argument instead of 1.
	 */
	public ExpensesList(int id, int status, double amount, String remark,
			String currencyCode, int tempType, long createdOn, long updateOn,
			int saveStatus, String costProjectName, String tempName) {
		super();
		this.id = id;
		this.status = status;
		this.amount = amount;
		this.remark = remark;
		this.currencyCode = currencyCode;
		this.tempType = tempType;
		this.createdOn = createdOn;
		this.updateOn = updateOn;
		this.saveStatus = saveStatus;
		this.costProjectName = costProjectName;
		this.tempName = tempName;
	}

	/**
	 * Android finds this static CREATOR field by name to rebuild instances from a Parcel. newArray
	 * returns a typed array whose slots are all null.
	 */
	public static final Creator<ExpensesList> CREATOR = new Creator<ExpensesList>() {
		@Override
		public ExpensesList createFromParcel(Parcel source) {
			return new ExpensesList(source);
		}

		@Override
		public ExpensesList[] newArray(int size) {
			return new ExpensesList[size];
		}
	};

	/**
	 * Reads the sixteen values in exactly the order that writeToParcel writes them. Changing the
	 * order on one side only shifts every later read: swapping remark and currencyCode here would
	 * put each string into the other's field.
	 */
	protected ExpensesList(Parcel in) {
		_id = in.readInt();
		id = in.readInt();
		status = in.readInt();
		amount = in.readDouble();
		remark = in.readString();
		currencyCode = in.readString();
		tempType = in.readInt();
		createdOn = in.readLong();
		updateOn = in.readLong();
		saveStatus = in.readInt();
		costProjectName = in.readString();
		tempName = in.readString();
		standard = in.readString();
		tempTravelid = in.readString();
		ditchType=in.readInt();
		startDate=in.readLong();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public int getTempType() {
		return tempType;
	}

	public void setTempType(int tempType) {
		this.tempType = tempType;
	}

	public long getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(long createdOn) {
		this.createdOn = createdOn;
	}

	public long getUpdateOn() {
		return updateOn;
	}

	public void setUpdateOn(long updateOn) {
		this.updateOn = updateOn;
	}

	public int getSaveStatus() {
		return saveStatus;
	}

	public void setSaveStatus(int saveStatus) {
		this.saveStatus = saveStatus;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getCostProjectName() {
		return costProjectName;
	}

	public void setCostProjectName(String costProjectName) {
		this.costProjectName = costProjectName;
	}

	public String getTempName() {
		return tempName;
	}

	public void setTempName(String tempName) {
		this.tempName = tempName;
	}

	public String getStandard() {
		return standard;
	}

	public void setStandard(String standard) {
		this.standard = standard;
	}

	public String getTempTravelid() {
		return tempTravelid;
	}

	public void setTempTravelid(String tempTravelid) {
		this.tempTravelid = tempTravelid;
	}

	public int getDitchType() {
		return ditchType;
	}

	public void setDitchType(int ditchType) {
		this.ditchType = ditchType;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	/**
	 * Makes a shallow copy through Object.clone, which works because the class implements
	 * Cloneable. Every field is a primitive or an immutable String, so the copy and the original
	 * share no mutable state. The method is protected, so only this package and subclasses can
	 * call it.
	 */
	@Override
	protected ExpensesList clone() throws CloneNotSupportedException {
		return (ExpensesList) super.clone();
	}

	/**
	 * Returns 0 because the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the Parcel constructor exactly. Null Strings come back as null
	 * through readString, and flags is never read.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this._id);
		dest.writeInt(this.id);
		dest.writeInt(this.status);
		dest.writeDouble(this.amount);
		dest.writeString(this.remark);
		dest.writeString(this.currencyCode);
		dest.writeInt(this.tempType);
		dest.writeLong(this.createdOn);
		dest.writeLong(this.updateOn);
		dest.writeInt(this.saveStatus);
		dest.writeString(this.costProjectName);
		dest.writeString(this.tempName);
		dest.writeString(this.standard);
		dest.writeString(this.tempTravelid);
		dest.writeInt(this.ditchType);
		dest.writeLong(this.startDate);
	}
}
