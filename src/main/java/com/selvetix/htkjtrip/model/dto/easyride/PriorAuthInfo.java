/*
 * Holds three strings, a status and two tip texts, through plain accessors.
 */
package com.selvetix.htkjtrip.model.dto.easyride;

public class PriorAuthInfo {
    /**
     * status is text rather than a number or enum, so comparisons need string equality, and any
     * value, null included, is accepted.
     */
    private String status;
    private String authTip;
    private String amountTip;

    public String getAmountTip() {
        return amountTip;
    }

    public String getAuthTip() {
        return authTip;
    }

    public String getStatus() {
        return status;
    }

    public void setAmountTip(String amountTip) {
        this.amountTip = amountTip;
    }

    public void setAuthTip(String authTip) {
        this.authTip = authTip;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "PriorAuthInfo{" +
                "status='" + status + '\'' +
                ", authTip='" + authTip + '\'' +
                ", amountTip='" + amountTip + '\'' +
                '}';
    }
}
