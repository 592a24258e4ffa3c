// Stand-in for the help-center SDK's repackaged EventBus 2 (not served): events are posted on
// greenrobot EventBus 3's default bus. No caller registers subscribers here, so only posting is kept.
package org.support.event;

public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }
}
