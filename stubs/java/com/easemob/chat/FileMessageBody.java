// Stand-in for the chat SDK's FileMessageBody (the chat cloud can't be had): a file kept on this device.
// Nothing is uploaded, so the remote url and its secret stay null.
package com.easemob.chat;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {
    private final String fileName;
    private final String localUrl;

    protected FileMessageBody(File file) {
        fileName = file.getName();
        localUrl = file.getAbsolutePath();
    }

    public String getFileName() {
        return fileName;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return null;
    }

    public String getSecret() {
        return null;
    }
}
