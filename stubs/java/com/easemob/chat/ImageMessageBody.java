// Stand-in for the chat SDK's ImageMessageBody (the chat cloud can't be had): an image file on this device.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {
    private boolean sendOriginalImage;

    public ImageMessageBody(File file) {
        super(file);
    }

    public void setSendOriginalImage(boolean sendOriginalImage) {
        this.sendOriginalImage = sendOriginalImage;
    }
}
