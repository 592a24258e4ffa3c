/*
 * Describes a set of pictures to display. It holds parallel lists of picture URLs and
 * descriptions, upload and delete endpoints, an offset, the current position and an exhibit type,
 * plus a public tag. The accessors hand out and store the live references, so changes a caller
 * makes to a returned list change this object.
 */
package com.selvetix.htkjtrip.model.dto;

import java.util.ArrayList;

public class ExhibitionObject {
    private String key;
    /**
     * Both lists start empty rather than null. Nothing keeps them the same length, so a maintainer
     * pairing them by index must check both sizes.
     */
    private ArrayList<String> picUrls = new ArrayList<>();
    private ArrayList<String> descriptions = new ArrayList<>();
    private String uploadApi;
    private String deleteApi;
    private Rect offset = new Rect();
    /**
     * Not checked against picUrls' size, in the constructor or in setCurrentIndex.
     */
    private int currentIndex = 0;

    /**
     * 类型：
     * 0：证件信息展示
     * 1：事由单展示
     * 2：申请单展示
     */
    private int exhibitType = 0;
    /**
     * Public and without accessors, so callers read and write it directly.
     */
    public String tag;

    public int getCurrentIndex() {
        return currentIndex;
    }

    public String getDeleteApi() {
        return deleteApi;
    }

    public ArrayList<String> getDescriptions() {
        return descriptions;
    }

    public int getExhibitType() {
        return exhibitType;
    }

    public String getKey() {
        return key;
    }

    public Rect getOffset() {
        return offset;
    }

    public ArrayList<String> getPicUrls() {
        return picUrls;
    }

    public String getUploadApi() {
        return uploadApi;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setDeleteApi(String deleteApi) {
        this.deleteApi = deleteApi;
    }

    public void setDescriptions(ArrayList<String> descriptions) {
        // Stores the given reference as is; passing null replaces the initial empty list with
        // null.
        this.descriptions = descriptions;
    }

    public void setExhibitType(int exhibitType) {
        this.exhibitType = exhibitType;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOffset(Rect offset) {
        this.offset = offset;
    }

    public void setPicUrls(ArrayList<String> picUrls) {
        this.picUrls = picUrls;
    }

    public void setUploadApi(String uploadApi) {
        this.uploadApi = uploadApi;
    }
}
