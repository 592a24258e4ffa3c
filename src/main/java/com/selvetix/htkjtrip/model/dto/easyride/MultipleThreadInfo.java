/*
 * Holds an integer switch, an integer time and an update URL string, with plain accessors and no
 * validation.
 */
package com.selvetix.htkjtrip.model.dto.easyride;

public class MultipleThreadInfo {
    /**
     * Both ints default to 0, so a caller cannot tell a stored 0 from a value that was never set.
     * The URL defaults to null.
     */
    private int supportMultipleThread;
    private int time;
    private String updateProductUrl;

    public int getSupportMultipleThread() {
        return supportMultipleThread;
    }

    public int getTime() {
        return time;
    }

    public String getUpdateProductUrl() {
        return updateProductUrl;
    }

    public void setSupportMultipleThread(int supportMultipleThread) {
        this.supportMultipleThread = supportMultipleThread;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setUpdateProductUrl(String updateProductUrl) {
        this.updateProductUrl = updateProductUrl;
    }

    @Override
    public String toString() {
        return "MultipleThreadInfo{" +
                "supportMultipleThread=" + supportMultipleThread +
                ", time=" + time +
                ", updateProductUrl='" + updateProductUrl + '\'' +
                '}';
    }
}
