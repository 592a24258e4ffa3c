package com.cyvelix.config.api;

/** The two ways a custom attachment picker can choose a picture for a ticket. */
public interface ChoiceAttachmentItemClickCallBack {
    void choicePicturFromFile();

    void capturePictureFromCamera();
}
