/*
 * Holds a response with a butler-card flag, two RemittanceInfoResponse objects, one for the
 * default card and one for the ICBC card, and a serverEncryptResult string. Fields are set and
 * read through plain accessors. toString composes the nested objects' own toString output.
 */
package com.selvetix.htkjtrip.model.dto;

public class ICBCInfoResponse {
    private boolean hasButlerCard;
    private RemittanceInfoResponse defaultCardInfo;
    private RemittanceInfoResponse ICBCCardInfo;
    private String serverEncryptResult;

    public RemittanceInfoResponse getDefaultCardInfo() {
        return defaultCardInfo;
    }

    public RemittanceInfoResponse getICBCCardInfo() {
        return ICBCCardInfo;
    }

    public String getServerEncryptResult() {
        return serverEncryptResult;
    }

    public boolean isHasButlerCard() {
        return hasButlerCard;
    }

    public void setDefaultCardInfo(RemittanceInfoResponse defaultCardInfo) {
        this.defaultCardInfo = defaultCardInfo;
    }

    public void setHasButlerCard(boolean hasButlerCard) {
        this.hasButlerCard = hasButlerCard;
    }

    public void setICBCCardInfo(RemittanceInfoResponse ICBCCardInfo) {
        this.ICBCCardInfo = ICBCCardInfo;
    }

    public void setServerEncryptResult(String serverEncryptResult) {
        this.serverEncryptResult = serverEncryptResult;
    }

    @Override
    public String toString() {
        // The nested objects print through their own toString, or as null; the serverEncryptResult
        // string is quoted.
        return "ICBCInfoResponse{" +
                "hasButlerCard=" + hasButlerCard +
                ", defaultCardInfo=" + defaultCardInfo +
                ", ICBCCardInfo=" + ICBCCardInfo +
                ", serverEncryptResult='" + serverEncryptResult + '\'' +
                '}';
    }
}
