/*
 * Carries one person's profile for both the signed-in user and contacts. It covers identity and a
 * login token, names, avatars in three sizes, contact data, organisation and cost-center links,
 * bank data, a document status, and several travel document numbers. Most fields are read-only and
 * come from deserialization. Setters exist only for the fields the app changes locally, such as
 * avatars, remark, passports and country. getRemark is the one accessor with logic.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;
import java.util.List;

/** The logged-in user or a contact. */
public class User implements Serializable {
    private int id;
    private String easemobId;
    private String account;
    /**
     * Has no setter, so the token changes only when a new User instance is filled.
     */
    private String token;
    private int status;
    private int type;
    private String nickname;
    private String remark;
    /**
     * Separate from nickname and remark and never derived from them; it changes only through its
     * own setter.
     */
    private String showNickname;
    private String header;
    private String mobile;
    private String email;
    private String countryAreaCode;
    private int sex;
    private String idCard;
    /**
     * The three avatar sizes are independent strings; setting one does not update the others.
     */
    private String avatarSmall;
    private String avatarMid;
    private String avatarOriginal;
    private String department;
    private String position;
    private String positionName;
    private String stepName;
    /**
     * orgId, orgCode and orgName describe one organisation. Only orgName has a setter, so a local
     * rename leaves the id and code as received.
     */
    private int orgId;
    private String orgCode;
    private String orgName;
    /**
     * company, costCenter and orgs are nested objects with getters only. The orgs list is not
     * initialized here and stays null unless supplied.
     */
    private Company company;
    private OrgDto costCenter;
    private List<OrgInfo> orgs;
    private String bankName;
    private String bankNo;
    /**
     * docStatus is an int code and docMsg its text. Only docStatus has a setter, so a local status
     * change leaves the received message in place.
     */
    private int docStatus;
    private String docMsg;
    private String enUserName;
    /**
     * passport and passportWork are separate strings, each with its own setter.
     */
    private String passport;
    private String passportWork;
    private int defaultPassport;
    /**
     * countryCode and countryName are set independently, so a caller that changes one must also
     * set the other to keep them matching.
     */
    private String countryCode;
    private String countryName;
    /**
     * Plain settable strings; no format check is made here.
     */
    private String homeReturnNo;
    private String mtpNo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEasemobId() {
        return easemobId;
    }

    public void setEasemobId(String easemobId) {
        this.easemobId = easemobId;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getNickname() {
        return nickname;
    }

    /** The name shown for the user: the remark, else the nickname. */
    public String getRemark() {
        // Only null falls back, not an empty string. Remark null with nickname "n1" gives "n1",
        // but remark "" gives "". Calling setRemark(null) brings the fallback back.
        return remark == null ? nickname : remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getShowNickname() {
        return showNickname;
    }

    public void setShowNickname(String showNickname) {
        this.showNickname = showNickname;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getCountryAreaCode() {
        return countryAreaCode;
    }

    public int getSex() {
        return sex;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getAvatarSmall() {
        return avatarSmall;
    }

    public void setAvatarSmall(String avatarSmall) {
        this.avatarSmall = avatarSmall;
    }

    public String getAvatarMid() {
        return avatarMid;
    }

    public void setAvatarMid(String avatarMid) {
        this.avatarMid = avatarMid;
    }

    public String getAvatarOriginal() {
        return avatarOriginal;
    }

    public void setAvatarOriginal(String avatarOriginal) {
        this.avatarOriginal = avatarOriginal;
    }

    public String getDepartment() {
        return department;
    }

    public String getPosition() {
        return position;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getStepName() {
        return stepName;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public Company getCompany() {
        return company;
    }

    public OrgDto getCostCenter() {
        return costCenter;
    }

    public List<OrgInfo> getOrgs() {
        return orgs;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankNo() {
        return bankNo;
    }

    public int getDocStatus() {
        return docStatus;
    }

    public void setDocStatus(int docStatus) {
        this.docStatus = docStatus;
    }

    public String getDocMsg() {
        return docMsg;
    }

    public String getEnUserName() {
        return enUserName;
    }

    public void setEnUserName(String enUserName) {
        this.enUserName = enUserName;
    }

    public String getPassport() {
        return passport;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public String getPassportWork() {
        return passportWork;
    }

    public void setPassportWork(String passportWork) {
        this.passportWork = passportWork;
    }

    public int getDefaultPassport() {
        return defaultPassport;
    }

    public void setDefaultPassport(int defaultPassport) {
        this.defaultPassport = defaultPassport;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getHomeReturnNo() {
        return homeReturnNo;
    }

    public void setHomeReturnNo(String homeReturnNo) {
        this.homeReturnNo = homeReturnNo;
    }

    public String getMtpNo() {
        return mtpNo;
    }

    public void setMtpNo(String mtpNo) {
        this.mtpNo = mtpNo;
    }
}
