// Stand-in for the chat SDK's EMContact (the chat cloud can't be had): a chat contact's name and nick.
package com.easemob.chat;

public class EMContact {
    protected String username;
    protected String nick;

    public String getUsername() {
        return username;
    }
}
