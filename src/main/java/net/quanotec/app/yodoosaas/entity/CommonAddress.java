/*
 * Write-only, serializable address payload: company name, detail address, province and city text,
 * and a code.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** Common address added by the user. */
public class CommonAddress implements Serializable {
    private String companyName;
    private String detailAddress;
    private String provincialCity;
    /**
     * A plain String set as given; nothing here checks its form.
     */
    private String code;

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public void setProvincialCity(String provincialCity) {
        this.provincialCity = provincialCity;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
