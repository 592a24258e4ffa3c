/*
 * Serializable options passed to the picker screen in a Bundle by ImagePicker.startMediaEngine.
 * They cover quality, size, whether editing is allowed, and coded choices for encoding, source and
 * camera device. The setters do no range checks, so codes outside the documented ones pass through
 * unchanged.
 */
package com.selvetix.htkjtrip.model.dto;

import java.io.Serializable;

public class CameraOption implements Serializable {

    private int quality;
    private int width;
    private int height;
    private boolean allowEdit;
    /**
     * 0：JPEG格式
     * 1：PNG格式
     */
    private int encoding;
    /**
     * 0：相册和拍摄
     * 1：相册
     * 2：拍摄
     */
    private int source;
    /**
     * 0：背面和正面
     * 1：背面
     * 2：正面
     */
    private int device;
    /**
     * A plain string, null until set.
     */
    private String upload;

    /**
     * The defaults are quality 40, JPEG, album plus camera, and both cameras. width and height
     * stay 0 and allowEdit stays false unless set.
     */
    public CameraOption() {
        quality = 40;
        source = 0;
        device = 0;
        encoding = 0;
    }

    public int getDevice() {
        return device;
    }

    public int getEncoding() {
        return encoding;
    }

    public int getHeight() {
        return height;
    }

    public int getQuality() {
        return quality;
    }

    public int getSource() {
        return source;
    }

    public String getUpload() {
        return upload;
    }

    public int getWidth() {
        return width;
    }

    public boolean isAllowEdit() {
        return allowEdit;
    }

    public void setAllowEdit(boolean allowEdit) {
        this.allowEdit = allowEdit;
    }

    public void setDevice(int device) {
        this.device = device;
    }

    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
