package com.mathworks.util.event;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the host library class com.mathworks.util.event.GlobalEventManager (not in any
 * part). Called members only. The one event its callers listen for, "shutdown", is fired when
 * the JVM shuts down.
 */
public final class GlobalEventManager {
    private static final List<GlobalEventListener> sShutdownListeners = new ArrayList<GlobalEventListener>();

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                List<GlobalEventListener> listeners;
                synchronized (sShutdownListeners) {
                    listeners = new ArrayList<GlobalEventListener>(sShutdownListeners);
                }
                for (GlobalEventListener listener : listeners) {
                    listener.actionPerformed("shutdown");
                }
            }
        }));
    }

    private GlobalEventManager() {
    }

    public static void addListener(String eventName, GlobalEventListener listener) {
        if ("shutdown".equals(eventName)) {
            synchronized (sShutdownListeners) {
                sShutdownListeners.add(listener);
            }
        }
    }

    public static void removeListener(String eventName, GlobalEventListener listener) {
        if ("shutdown".equals(eventName)) {
            removeListener(listener);
        }
    }

    public static void removeListener(GlobalEventListener listener) {
        synchronized (sShutdownListeners) {
            sShutdownListeners.remove(listener);
        }
    }
}
