/*
 * Keeps, per event type, callbacks sorted by priority and calls them in that order on dispatch
 * until one stops the event. One shared instance is used; adding and copying lists happen under
 * its lock, while callbacks run outside it.
 */
package cn.norrovia.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 事件派发器：同一事件的监听者按优先级从高到低收到事件
 */
public class ULEventDispatcher {
    private static final ULEventDispatcher instance = new ULEventDispatcher();
    private final Map<String, List<Listener>> listeners = new HashMap<>();

    public static ULEventDispatcher getInstance() {
        return instance;
    }

    public synchronized void addEventListener(String type, int priority, ULEvent.EventCallBack callBack) {
        List<Listener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        int i = 0;
        // The insertion point passes every listener of equal or higher priority, so ties keep
        // adding order: adding 1, 5, 1 gives 5, 1, 1.
        while (i < list.size() && list.get(i).priority >= priority) {
            i++;
        }
        list.add(i, new Listener(priority, callBack));
    }

    /**
     * @return 是否有监听者收到了事件
     */
    public boolean dispatchEventWith(String type, Object data) {
        List<Listener> list;
        synchronized (this) {
            // Copying under the lock lets a callback add listeners safely; one added during a
            // dispatch is first called on the next dispatch.
            list = listeners.containsKey(type) ? new ArrayList<>(listeners.get(type)) : new ArrayList<Listener>();
        }
        ULEvent event = new ULEvent(data);
        for (Listener listener : list) {
            listener.callBack.callEvent(event);
            if (event.stopped) {
                break;
            }
        }
        // True whenever the type had listeners, even if the first one stopped the event.
        return !list.isEmpty();
    }

    private static class Listener {
        final int priority;
        final ULEvent.EventCallBack callBack;

        Listener(int priority, ULEvent.EventCallBack callBack) {
            this.priority = priority;
            this.callBack = callBack;
        }
    }
}
