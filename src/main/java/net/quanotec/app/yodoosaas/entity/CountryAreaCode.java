/*
 * Holds one country's calling code with its names and ISO code. The class and all its accessors
 * are final, so no subclass can change how values are read or set. toString joins these values for
 * display.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 国家区号实体类
 */
public final class CountryAreaCode extends BaseModel {
    /** 唯一ID */
    private int id;

    /** 中文名称 */
    private String name;

    /** ISO国家编码 */
    private String codeIso;

    /** 国家区号（如：86） */
    private String countryAreaCode;

    /**
     * An int unlike the neighbouring String fields; it is stored as given and reads 0 until set.
     */
    private int codeOpen;

    /** 英文名称 */
    private String enName;

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getCodeIso() {
        return codeIso;
    }

    public final void setCodeIso(String codeIso) {
        this.codeIso = codeIso;
    }

    public final String getCountryAreaCode() {
        return countryAreaCode;
    }

    public final void setCountryAreaCode(String countryAreaCode) {
        this.countryAreaCode = countryAreaCode;
    }

    public final int getCodeOpen() {
        return codeOpen;
    }

    public final void setCodeOpen(int codeOpen) {
        this.codeOpen = codeOpen;
    }

    public final String getEnName() {
        return enName;
    }

    public final void setEnName(String enName) {
        this.enName = enName;
    }

    @Override
    public String toString() {
		// Example: enName "China", name "中国" and countryAreaCode "86" give "China（中国）86". Any null
		// field prints as the text "null".
		return enName + "（" + name + "）" + countryAreaCode;
	}
}
