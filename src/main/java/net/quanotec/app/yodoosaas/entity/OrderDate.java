package net.quanotec.app.yodoosaas.entity;

/**
 * Pairs a count with a start date held as a long.
 */
public class OrderDate extends BaseModel{
	
	private int count;
	private long startDate;

	public int getCount() {
		return count;
	}
	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}
	/**
	 * @return the startDate
	 */
	public long getStartDate() {
		return startDate;
	}
	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}
	
	
}
