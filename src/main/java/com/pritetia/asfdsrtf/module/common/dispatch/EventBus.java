package com.pritetia.asfdsrtf.module.common.dispatch;

import android.util.SparseArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One registry of listeners per event id for the whole app. post() calls every listener of the
 * id at once, on the posting thread.
 * Event ids: 6 package changed (arg1 1 = add, 2 = remove, 3 = update; arg2 package), 7 frozen flag
 * (package, flag), 8 permission op changed (package, op entry), 9 permission result (permission,
 * granted), 10 package removed (null, package), 11 cache item removed (null, item id).
 */
public class EventBus {

    public interface EventListener<A, B> {
        void onEvent(int eventId, A arg1, B arg2);
    }

    private static class InstanceHolder {
        static final EventBus instance = new EventBus();
    }

    public static EventBus getInstance() {
        return InstanceHolder.instance;
    }

    private final SparseArray<List<EventListener>> listeners = new SparseArray<>();

    public synchronized void register(int eventId, EventListener listener) {
        List<EventListener> list = listeners.get(eventId);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(eventId, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unregister(int eventId, EventListener listener) {
        List<EventListener> list = listeners.get(eventId);
        if (list != null) {
            list.remove(listener);
        }
    }

    public <A, B> void post(int eventId, A arg1, B arg2) {
        List<EventListener> list;
        synchronized (this) {
            list = listeners.get(eventId);
        }
        if (list != null) {
            for (EventListener listener : list) {
                listener.onEvent(eventId, arg1, arg2);
            }
        }
    }
}
