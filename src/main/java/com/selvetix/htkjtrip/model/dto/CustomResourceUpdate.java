/*
 * Holds a Bar settings object, a Loading string and a flag for deleting native resources, each set
 * and read through plain accessors.
 */
package com.selvetix.htkjtrip.model.dto;

public class CustomResourceUpdate {
    /**
     * This field has the same name as its type; in setBar, the assignment Bar = bar writes this
     * field.
     */
    private Bar Bar;
    private String Loading;
    private boolean deleteNativeResource;

    public Bar getBar() {
        return Bar;
    }

    public String getLoading() {
        return Loading;
    }

    public boolean isDeleteNativeResource() {
        return deleteNativeResource;
    }

    public void setBar(Bar bar) {
        Bar = bar;
    }

    public void setDeleteNativeResource(boolean deleteNativeResource) {
        this.deleteNativeResource = deleteNativeResource;
    }

    public void setLoading(String loading) {
        Loading = loading;
    }
}
