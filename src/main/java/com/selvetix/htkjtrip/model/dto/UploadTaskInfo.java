/*
 * Tracks one upload by its UID and an integer status; the status starts at 0 until setUploadStatus
 * changes it.
 */
package com.selvetix.htkjtrip.model.dto;

public class UploadTaskInfo {
    private int uploadStatus = 0;
    private String UID;

    public String getUID() {
        return UID;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
}
