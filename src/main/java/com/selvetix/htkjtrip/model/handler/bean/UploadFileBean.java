/*
 * Holds four string fields describing a file upload (file type, upload URL, upload parameters and
 * local file path), exposed through getters only. toString prints all four quoted, with null
 * fields shown as null.
 */
package com.selvetix.htkjtrip.model.handler.bean;

public class UploadFileBean {

    private String fileType;
    private String uploadUrl;
    private String uploadParams;
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public String getFileType() {
        return fileType;
    }

    public String getUploadParams() {
        return uploadParams;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    @Override
    public String toString() {
        return "UploadFileBean{" +
                "fileType='" + fileType + '\'' +
                ", uploadUrl='" + uploadUrl + '\'' +
                ", uploadParams='" + uploadParams + '\'' +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
