/*
 * Connects a caller's callback to an image-picking screen opened through ARouter. A static map
 * from string id to picker lets that screen find its picker again with findInstance, because the
 * Bundle it receives holds only the id and the CameraOption. startMediaEngine stores the callback,
 * registers the picker and navigates. Each outcome method removes the picker from the map before
 * calling the callback, so later lookups by that id return null.
 */
package com.selvetix.htkjtrip.model.component;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.model.dto.CameraOption;
import com.selvetix.htkjtrip.model.protocol.ImagePickerCallback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ImagePicker {

    public static final String PARAM_CAMERA_OPTION = "PARAM_CAMERA_OPTION";
    public static final String PARAM_PICKER_ID = "PARAM_PICKER_ID";
    /**
     * Keyed by the id built in the constructor; entries are added here, read by findInstance and
     * removed once a result reaches the picker.
     */
    private static HashMap<String, ImagePicker> instances = new HashMap<>();

    /**
     * Stays null until startMediaEngine sets it; a result that arrives before then is not reported
     * to anyone.
     */
    private ImagePickerCallback callback;

    private String id;

    /**
     * Serializable so a list of these can be put in a Bundle; every path field starts as an empty
     * string rather than null.
     */
    public static class ImageInfo implements Serializable {
        private static final long serialVersionUID = 1323186001744529729L;
        public String imagePath = "";
        public String thumbnailPath = "";
        public String originImagePath = "";
        public String nativePath = "";
        public String servicePath = "";
        public boolean isFromCamera = false;
    }

    public ImagePicker() {
        // The id is the creation time in milliseconds. Two pickers built in the same millisecond
        // share an id, and the later put replaces the earlier entry.
        id = Long.toString(System.currentTimeMillis());
        instances.put(id, this);
    }

    /**
     * Returns null when no picker was created with this id, or once a result has reached it.
     */
    public static ImagePicker findInstance(String id) {
        return instances.get(id);
    }

    public String getTempFolderPath() {
        // Each picker gets its own folder name, e.g. id 12345 gives
        // CACHE_FOLDER/temp/pickertemp12345.
        return CorpConfig.CACHE_FOLDER + File.separator + "temp" + File.separator + "pickertemp" + id;
    }

    public void onImagePickerCanceled() {
        // The entry is removed even when no callback is set.
        instances.remove(id);
        if (callback != null) {
            callback.onPickCancel();
        }
    }

    public void onImagePickerFailed() {
        instances.remove(id);
        if (callback != null) {
            callback.onPickFailed();
        }
    }

    public void onImagePickerSelected(ArrayList<ImageInfo> images) {
        instances.remove(id);
        if (callback != null) {
            callback.onPickSuccess(images);
        }
    }

    public void startMediaEngine(CameraOption option, ImagePickerCallback callback) {
        this.callback = callback;
        // Registers the picker again, because an earlier result removed it; without this a reused
        // picker would not be found by id.
        instances.put(id, this);

        Bundle params = new Bundle();
        // The callback itself is not passed; the opened screen must use this id with findInstance
        // to reach it.
        params.putString(PARAM_PICKER_ID, id);
        params.putSerializable(PARAM_CAMERA_OPTION, option);
        ARouter.getInstance().build("/UIComponent/ImagePickerActivity").with(params).navigation();
    }
}
