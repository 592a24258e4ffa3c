/*
 * Describes one approver candidate. The id, display name and avatar have getters and setters; the
 * contact, id-card, org and position fields only have setters. The setters let a caller build an
 * instance locally, and the fields without getters reach other code only through serialization.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** A candidate approver of a bill. */
public class UserApply implements Serializable {
    private int id;
    private String nickname;
    private String avatarSmall;
    private String mobile;
    private String email;
    private String idCard;
    /**
     * A primitive int, so an unset org id is 0 rather than null.
     */
    private int orgId;
    private String position;
    private String positionName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarSmall() {
        return avatarSmall;
    }

    public void setAvatarSmall(String avatarSmall) {
        this.avatarSmall = avatarSmall;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }
}
