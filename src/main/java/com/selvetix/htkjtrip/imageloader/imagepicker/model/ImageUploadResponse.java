/*
 * Parsed upload answer whose only value, data, is read back as the uploaded file's URL.
 */
package com.selvetix.htkjtrip.imageloader.imagepicker.model;

/** Answer of an image upload URL; data is the uploaded file's URL. */
public class ImageUploadResponse {
    private String data;

    public String getData() {
        return data;
    }
}
