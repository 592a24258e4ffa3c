/*
 * Groups a list of TmcSupplierBean detail records with a single TmcRating score; both are stored
 * by reference and stay null until set.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

public class TmcNative extends BaseModel{
	
	private List<TmcSupplierBean> tmcScoreDetails;
	private TmcRating tmcScore;
	
	public List<TmcSupplierBean> getTmcScoreDetails() {
		return tmcScoreDetails;
	}
	public void setTmcScoreDetails(List<TmcSupplierBean> tmcScoreDetails) {
		this.tmcScoreDetails = tmcScoreDetails;
	}
	public TmcRating getTmcScore() {
		return tmcScore;
	}
	public void setTmcScore(TmcRating tmcScore) {
		this.tmcScore = tmcScore;
	}
	
	

}
