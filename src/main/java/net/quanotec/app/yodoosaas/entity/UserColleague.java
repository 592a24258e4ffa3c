/*
 * Read-only record of another account: id, name, contact and id-card data, avatar, company, org
 * code and a token of its own. Only getters exist, so instances come from deserialization. Each
 * colleague's token and company are held per instance and are separate from any User object.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** A colleague account found for a login (error data of the login call). */
public class UserColleague implements Serializable {
    private int id;
    private String nickname;
    private String mobile;
    private String email;
    private String idCard;
    private String avatarSmall;
    private String token;
    private String orgCode;
    private Company company;

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getAvatarSmall() {
        return avatarSmall;
    }

    public String getToken() {
        return token;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public Company getCompany() {
        return company;
    }
}
