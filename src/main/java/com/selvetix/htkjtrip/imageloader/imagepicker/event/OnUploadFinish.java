/*
 * Event holding the result of an image upload batch: how many images failed and the list of
 * successful upload responses, both fixed at construction.
 */
package com.selvetix.htkjtrip.imageloader.imagepicker.event;

import com.selvetix.htkjtrip.imageloader.imagepicker.model.ImageUploadResponse;

import java.util.ArrayList;

/** EventBus event: the picked images are uploaded; the uploaded ones and how many failed. */
public class OnUploadFinish {
    private int failCount;
    private ArrayList<ImageUploadResponse> picList;

    public OnUploadFinish(int failCount, ArrayList<ImageUploadResponse> picList) {
        this.failCount = failCount;
        // The list is stored as given, not copied.
        this.picList = picList;
    }

    public int getFailCount() {
        return failCount;
    }

    public ArrayList<ImageUploadResponse> getPicList() {
        return picList;
    }
}
