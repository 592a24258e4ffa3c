/*
 * Holds one organization unit as plain getters and setters over BaseModel. Its fields are a
 * numeric id, an org code and path, two names, a parent code, four integer flags and an attached
 * TmcSupplierBean. No logic links the fields, so parentCode is never checked against any other
 * Company, and the flags are stored as given ints rather than booleans.
 */
package net.quanotec.app.yodoosaas.entity;

public class Company extends BaseModel {
    private int id;
    private String orgCode;
    /**
     * Stored as a String exactly as given; this class never splits or checks it.
     */
    private String path;
    private String orgName;
    private String orgName2;
    private String parentCode;
    /**
     * All four flags are ints with no range enforced here, and an unset flag reads 0.
     */
    private int companyFlag;
    private int deptFlag;
    private int profitCenterFlag;
    private int costCenterFlag;
    /**
     * The getter returns the stored reference, which is null until setTmc is called.
     */
    private TmcSupplierBean tmc;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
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

    public int getProfitCenterFlag() {
        return profitCenterFlag;
    }

    public void setProfitCenterFlag(int profitCenterFlag) {
        this.profitCenterFlag = profitCenterFlag;
    }

    public int getCostCenterFlag() {
        return costCenterFlag;
    }

    public void setCostCenterFlag(int costCenterFlag) {
        this.costCenterFlag = costCenterFlag;
    }

    public TmcSupplierBean getTmc() {
        return tmc;
    }

    public void setTmc(TmcSupplierBean tmc) {
        this.tmc = tmc;
    }
}
