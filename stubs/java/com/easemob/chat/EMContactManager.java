// Stand-in for the chat SDK's EMContactManager (the chat cloud can't be had): contacts kept on this device.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
    private static final EMContactManager INSTANCE = new EMContactManager();

    public static EMContactManager getInstance() {
        return INSTANCE;
    }

    /** Nobody is blacklisted on this device. */
    public List<String> getBlackListUsernames() {
        return new ArrayList<String>();
    }

    /** With no cloud to carry the request, it is taken as sent once the name is valid. */
    public void addContact(String username, String reason) throws EaseMobException {
        if (username == null || username.trim().isEmpty()) {
            throw new EaseMobException("no username");
        }
    }
}
