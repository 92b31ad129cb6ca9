package com.mathworks.util.event;

import com.mathworks.jmi.NativeMatlab;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/*
 * Stand-in for the host library class com.mathworks.util.event.GlobalEventManager (not in any
 * part). Called members only. The one event its callers listen for, "shutdown", is fired when
 * the JVM shuts down, on the engine stand-in's thread as the host fires it (or by the engine stand-in
 * itself when it quits the process).
 */
public final class GlobalEventManager {
    private static final List<GlobalEventListener> sShutdownListeners = new ArrayList<GlobalEventListener>();
    private static boolean sShutdownFired;

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                synchronized (sShutdownListeners) {
                    if (sShutdownFired) {
                        return;
                    }
                }
                try {
                    NativeMatlab.runOnMatlabThread(Executors.callable(GlobalEventManager::fireShutdown)).get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /** Tells each "shutdown" listener, once, on the calling thread. */
    public static void fireShutdown() {
        List<GlobalEventListener> listeners;
        synchronized (sShutdownListeners) {
            if (sShutdownFired) {
                return;
            }
            sShutdownFired = true;
            listeners = new ArrayList<GlobalEventListener>(sShutdownListeners);
        }
        for (GlobalEventListener listener : listeners) {
            listener.actionPerformed("shutdown");
        }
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
