/*
 * Mutable record of one organisation: a code, two names, four int flags and a parent code, each
 * with a getter and setter and no validation.
 */
package net.quanotec.app.yodoosaas.entity;

public class OrgInfo extends BaseModel {

	private String orgCode;
	private String orgName;
	private String orgName2;
	/**
	 * The four flag fields default to 0; nothing here limits their values or keeps them consistent
	 * with each other.
	 */
	private int companyFlag;
	private int deptFlag;
	private int virtualFlag;
	private int leafFlag;
	/**
	 * Only the code string is kept, not an OrgInfo reference.
	 */
	private String parentCode;

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrgName2() {
		return orgName2;
	}

	public void setOrgName2(String orgName2) {
		this.orgName2 = orgName2;
	}

	public int getCompanyFlag() {
		return companyFlag;
	}

	public void setCompanyFlag(int companyFlag) {
		this.companyFlag = companyFlag;
	}

	public int getDeptFlag() {
		return deptFlag;
	}

	public void setDeptFlag(int deptFlag) {
		this.deptFlag = deptFlag;
	}

	public int getVirtualFlag() {
		return virtualFlag;
	}

	public void setVirtualFlag(int virtualFlag) {
		this.virtualFlag = virtualFlag;
	}

	public int getLeafFlag() {
		return leafFlag;
	}

	public void setLeafFlag(int leafFlag) {
		this.leafFlag = leafFlag;
	}

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

}
