// Stand-in for the WeCom SDK (the WeCom app is not on this device): a shared picture.
package com.tencent.wework.api.model;

import android.graphics.Bitmap;

public class WWMediaImage extends WWBaseMessage {
    public String fileName;
    private final Bitmap bitmap;

    public WWMediaImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
