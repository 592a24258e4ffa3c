/*
 * Represents a city for selection lists and is mapped to a table by ORMLite through its
 * annotations. Only fields marked with DatabaseField are persisted, so cityCode, citySpell,
 * cityName and cityHotelId live in memory only. getCode and getName fall back to those in-memory
 * fields when their stored counterpart is empty, so a model filled from either source still yields
 * a code and a name.
 */
package net.quanotec.app.yodoosaas.entity;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 城市排序模型类，用于城市选择
 */
@DatabaseTable
public class CitySortModel extends BaseModel {

    @DatabaseField
    private int id;
    @DatabaseField
    private String code;
    /**
     * Not annotated, so ORMLite does not store it; it serves as getCode's fallback.
     */
    private String cityCode;
    @DatabaseField
    private String name;

    private String citySpell;
    /**
     * Not annotated, so ORMLite does not store it; it serves as getName's fallback.
     */
    private String cityName;
    @DatabaseField
    private String spellHead;
    @DatabaseField
    private String pellHead;
    /**
     * Persisted like the other annotated fields, and false when never set.
     */
    @DatabaseField
    private boolean isCommonCity;
    @DatabaseField
    private int categoryId;
    @DatabaseField
    private String tempName;// 机票城市名称
    @DatabaseField
    private String cityAirportCode;// 机票城市编码
    private String cityHotelId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        // Example: code null and cityCode "X" gives "X", while a non-empty code always wins. If
        // both are empty, cityCode is returned, possibly null.
        return TextUtils.isEmpty(code) ? getCityCode() : code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        // Same one-way fallback as getCode: a stored name that is null or empty yields cityName.
        return TextUtils.isEmpty(name) ? getCityName() : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpellHead() {
        return spellHead;
    }

    public void setSpellHead(String spellHead) {
        this.spellHead = spellHead;
    }

    public boolean isCommonCity() {
        return isCommonCity;
    }

    public void setCommonCity(boolean isCommonCity) {
        this.isCommonCity = isCommonCity;
    }

    public String getPellHead() {
        return pellHead;
    }

    public void setPellHead(String pellHead) {
        this.pellHead = pellHead;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public String getCityAirportCode() {
        return cityAirportCode;
    }

    public void setCityAirportCode(String cityAirportCode) {
        this.cityAirportCode = cityAirportCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityHotelId() {
        return cityHotelId;
    }

    public void setCityHotelId(String cityHotelId) {
        this.cityHotelId = cityHotelId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCitySpell() {
        return citySpell;
    }

    public void setCitySpell(String citySpell) {
        this.citySpell = citySpell;
    }
}
