/*
 * Reports an image pick's outcome: the picked ImageInfo list, a cancel, or a failure.
 */
package com.selvetix.htkjtrip.model.protocol;

import com.selvetix.htkjtrip.model.component.ImagePicker;

import java.util.ArrayList;

public interface ImagePickerCallback {
    void onPickSuccess(ArrayList<ImagePicker.ImageInfo> images);

    void onPickCancel();

    void onPickFailed();
}
