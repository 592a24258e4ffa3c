// Stand-in for the chat SDK's EMEventListener (the chat cloud can't be had): receives chat events.
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
