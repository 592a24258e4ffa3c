/*
 * Holds one TMC supplier score entry: a float score, a description, the supplier it belongs to,
 * two lists of TmcRating, and an int field named unused. All of them are read and written through
 * plain accessors, with no checks.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

public class TmcScoreItem extends BaseModel{

	/**
	 * A float keeps about seven significant digits, and nothing here bounds its range.
	 */
	private float score;
	private String description;
	private TmcSupplierBean tmcSupplierBean;
	private List<TmcRating> tmcScoreSettings;
	private List<TmcRating> tmcScoreDetails;
	private int unused;
	public float getScore() {
		return score;
	}
	public void setScore(float score) {
		this.score = score;
	}
	public TmcSupplierBean getTmcSupplierBean() {
		return tmcSupplierBean;
	}
	public void setTmcSupplierBean(TmcSupplierBean tmcSupplierBean) {
		this.tmcSupplierBean = tmcSupplierBean;
	}
	public List<TmcRating> getTmcScoreSettings() {
		return tmcScoreSettings;
	}
	public void setTmcScoreSettings(List<TmcRating> tmcScoreSettings) {
		this.tmcScoreSettings = tmcScoreSettings;
	}
	public List<TmcRating> getTmcScoreDetails() {
		return tmcScoreDetails;
	}
	public void setTmcScoreDetails(List<TmcRating> tmcScoreDetails) {
		this.tmcScoreDetails = tmcScoreDetails;
	}
	public int getUnused() {
		return unused;
	}
	public void setUnused(int unused) {
		this.unused = unused;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	
}
