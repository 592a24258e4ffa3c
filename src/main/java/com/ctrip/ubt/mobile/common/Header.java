/*
 * Serializable header for a group of uploaded records: a type string, a version and a list of
 * common values whose content depends on the type. Headers with equal type, version and common
 * list are equal. hashCode hashes the concatenation of the same three parts, so it agrees with
 * equals and a Header can serve as a grouping key.
 */
package com.ctrip.ubt.mobile.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Header implements Serializable {

    private static final long serialVersionUID = 3951824078127639173L;
    /**
     * m_metric／m_action／m_pageview
     */
    private String type;

    /**
     * metric／action／pageview 版本号
     */
    private String version;

    /**
     * 公用字段，不同类型数据，这个字段内容不同
     */
    private List<Object> common;

    /**
     * Leaves common null, so setCommon must be called before addCommon, equals or hashCode, which
     * all dereference it.
     */
    public Header() {
    }

    public Header(String type, String version) {
        this.type = type;
        this.version = version;
        this.common = new ArrayList<Object>();
    }

    public void addCommon(Object o) {
        this.common.add(o);
    }

    @Override
    public boolean equals(Object obj) {
        // A null type or version makes even a header compared with itself unequal.
        if (obj == null || !(obj instanceof Header)) {
            return false;
        }
        Header header = (Header) obj;
        if (type == null || !type.equals(header.type)) {
            return false;
        }
        if (version == null || !version.equals(header.version)) {
            return false;

        }
        return common.equals(header.common);
    }

    public List<Object> getCommon() {
        return common;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        // Hashes a string such as "m_trace3[a, b]"; equal headers build the same string and so the
        // same hash.
        StringBuffer buffer = new StringBuffer();
        buffer.append(type).append(version).append(common.toString());
        return buffer.toString().hashCode();
    }

    public void setCommon(List<Object> common) {
        this.common = common;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
