// Stand-in for the chat SDK's NormalFileMessageBody (the chat cloud can't be had): a plain file on this device.
package com.easemob.chat;

import java.io.File;

public class NormalFileMessageBody extends FileMessageBody {
    public NormalFileMessageBody(File file) {
        super(file);
    }
}
