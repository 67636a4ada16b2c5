// Stand-in for the RongCloud IM SDK's event bus (io.rong.eventbus): it hands on to greenrobot
// EventBus 2.4.0, so onEvent/onEventMainThread subscribers are delivered as there.
package io.rong.eventbus;

public class EventBus extends de.greenrobot.event.EventBus {

    private static volatile EventBus defaultInstance;

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }
}
