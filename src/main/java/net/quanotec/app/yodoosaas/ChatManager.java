/*
 * Singleton that only forwards a chat callback to YodooApplication's setChatCallback and keeps no
 * state of its own.
 */
package net.quanotec.app.yodoosaas;

import com.easemob.EMCallBack;

/** The chat session: who is told how the chat login ends. */
public class ChatManager {

    private static final ChatManager instance = new ChatManager();

    public static ChatManager getInstance() {
        return instance;
    }

    public void setChatCallback(EMCallBack callback) {
        YodooApplication.getInstance().setChatCallback(callback);
    }
}
