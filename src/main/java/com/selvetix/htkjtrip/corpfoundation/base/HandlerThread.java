/*
 * Keeps one named Android looper thread per name in a shared map, so all code asking for the same
 * name posts to the same thread through its Handler.
 */
package com.selvetix.htkjtrip.corpfoundation.base;

import android.os.Handler;

import java.util.HashMap;

/**
 * A named looper thread with its Handler. Looper(name) gives the running thread of that name,
 * starting one when there is none (or the last one quit).
 */
public class HandlerThread {

    private static final HashMap<String, HandlerThread> threads = new HashMap<>();

    private final String name;
    private final android.os.HandlerThread thread;
    private final Handler handler;

    private HandlerThread(String name) {
        this.name = name;
        thread = new android.os.HandlerThread(name);
        // The thread is started before getLooper is called, which waits until the looper exists.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static HandlerThread Looper(String name) {
        synchronized (threads) {
            HandlerThread handlerThread = threads.get(name);
            // A mapped thread that has stopped is replaced by a new one with the same name.
            if (handlerThread == null || !handlerThread.thread.isAlive()) {
                handlerThread = new HandlerThread(name);
                threads.put(name, handlerThread);
            }
            return handlerThread;
        }
    }

    public Handler loopHandler() {
        return handler;
    }

    public void quit() {
        synchronized (threads) {
            // The map entry is removed only while it still points to this instance, so quitting an
            // old instance cannot drop its replacement.
            if (threads.get(name) == this) {
                threads.remove(name);
            }
        }
        // quitSafely lets messages that are already due run before the looper stops.
        thread.quitSafely();
    }
}
