/*
 * Read-only name and mobile number pair; both fields stay null unless filled from outside this
 * class.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** Contact person of an organisation. */
public class LinkPerson implements Serializable {
    private String personName;
    private String mobileNo;

    public String getPersonName() {
        return personName;
    }

    public String getMobileNo() {
        return mobileNo;
    }
}
