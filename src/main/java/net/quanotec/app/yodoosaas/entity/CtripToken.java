/*
 * A plain data holder for a login, an app key, a token, an approval order number and an int named
 * ctrip, with getters and setters that neither check nor change values. With Gson, the JSON keys
 * "appKey" and "token" fill appkey and token, and by default the other fields match keys that
 * share their names.
 */
package net.quanotec.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

public class CtripToken extends BaseModel {

    private String login;
    /**
     * The JSON key is spelled appKey with a capital K, while the field and its accessors use the
     * lowercase appkey, so renaming the field leaves the mapping intact.
     */
    @SerializedName("appKey")
    private String appkey;
    @SerializedName("token")
    private String token;
    private String approvalOrderNo;
    /**
     * This is a primitive int, so it reads 0 when no value is supplied.
     */
    private int ctrip;

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getApprovalOrderNo() {
        return approvalOrderNo;
    }

    public void setApprovalOrderNo(String approvalOrderNo) {
        this.approvalOrderNo = approvalOrderNo;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public int getCtrip() {
        return ctrip;
    }

    public void setCtrip(int ctrip) {
        this.ctrip = ctrip;
    }
}
