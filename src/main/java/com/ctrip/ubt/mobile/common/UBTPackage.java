/*
 * Holds one protobuf Package together with a list of long ids and a Flag that starts as Delete.
 * The setters replace the package and the flag, addId appends an id, and getIds returns the live
 * list itself.
 */
package com.ctrip.ubt.mobile.common;

import java.util.ArrayList;
import java.util.List;

public class UBTPackage {
    private List<Long> ids = new ArrayList<Long>();
    private com.ctrip.ubt.protobuf.Package ubtPackage = null;
    private Flag flag = Flag.Delete;

    public void addId(long id) {
        if (ids != null) {
            ids.add(id);
        }
    }

    public void clearIds() {
        if (ids != null) {
            ids.clear();
        }
    }

    public Flag getFlag() {
        return flag;
    }

    public List<Long> getIds() {
        return ids;
    }

    public com.ctrip.ubt.protobuf.Package getPackage() {
        return ubtPackage;
    }

    public void setFlag(Flag flag) {
        this.flag = flag;
    }

    public void setUbtPackage(com.ctrip.ubt.protobuf.Package ubtPackage) {
        this.ubtPackage = ubtPackage;
    }
}
