/*
 * Collects nine values tied to one order: the order number, map type, pay type, language, site,
 * token, cache version and two strings named pu and GE. Each is set one at a time through a plain
 * setter with no checks.
 */
package com.selvetix.htkjtrip.model.dto.easyride;

public class ProgressData {
    /**
     * Several fields start with a capital letter while their accessors use conventional names; for
     * example, the field OrderNumber is read by getOrderNumber.
     */
    private String OrderNumber;
    /**
     * MapType and Site are ints defaulting to 0, while every other field is a String defaulting to
     * null, so an unset map type looks the same as an explicit 0.
     */
    private int MapType;
    private String CorpPayType;
    private String pu;
    private String language;
    private String GE;
    private int Site;
    private String token;
    private String cacheVersion;

    public String getCacheVersion() {
        return cacheVersion;
    }

    public String getCorpPayType() {
        return CorpPayType;
    }

    public String getGE() {
        return GE;
    }

    public String getLanguage() {
        return language;
    }

    public int getMapType() {
        return MapType;
    }

    public String getOrderNumber() {
        return OrderNumber;
    }

    public String getPu() {
        return pu;
    }

    public int getSite() {
        return Site;
    }

    public String getToken() {
        return token;
    }

    public void setCacheVersion(String cacheVersion) {
        this.cacheVersion = cacheVersion;
    }

    public void setCorpPayType(String corpPayType) {
        CorpPayType = corpPayType;
    }

    public void setGE(String GE) {
        this.GE = GE;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMapType(int mapType) {
        MapType = mapType;
    }

    public void setOrderNumber(String orderNumber) {
        OrderNumber = orderNumber;
    }

    public void setPu(String pu) {
        this.pu = pu;
    }

    public void setSite(int site) {
        Site = site;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Writes all nine fields in declaration order, quoting the strings. An object with only
        // the order number A1 set prints OrderNumber='A1', MapType=0, CorpPayType='null', and so
        // on.
        return "ProgressData{" +
                "OrderNumber='" + OrderNumber + '\'' +
                ", MapType=" + MapType +
                ", CorpPayType='" + CorpPayType + '\'' +
                ", pu='" + pu + '\'' +
                ", language='" + language + '\'' +
                ", GE='" + GE + '\'' +
                ", Site=" + Site +
                ", token='" + token + '\'' +
                ", cacheVersion='" + cacheVersion + '\'' +
                '}';
    }
}
