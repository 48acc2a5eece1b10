package com.pritetia.asfdsrtf.module.common.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Numbered task queues shared by the whole app: 0 is the main (UI) looper, 1 and 2 are one
 * background thread each. The same number always means the same thread.
 */
public class ThreadUtils {

    private static final Handler[] handlers = {
            new Handler(Looper.getMainLooper()), newHandler("queue-1"), newHandler("queue-2")};

    private static Handler newHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    public static void post(int queue, Runnable task) {
        handlers[queue].post(task);
    }

    public static void postDelayed(int queue, Runnable task, long delay) {
        handlers[queue].postDelayed(task, delay);
    }

    public static void remove(int queue, Runnable task) {
        handlers[queue].removeCallbacks(task);
    }

    /**
     * Throws when the caller is not on the thread of the given queue; the data behind such
     * getters is only touched from that one thread.
     */
    public static void checkThread(int queue) {
        if (Looper.myLooper() != handlers[queue].getLooper()) {
            throw new IllegalStateException("not on queue " + queue + ": " + Thread.currentThread().getName());
        }
    }
}
