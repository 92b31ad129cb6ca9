/*
 * Stand-in for the host's preference "start the diff/merge link server with the host"
 * (com.mathworks.comparisons.prefs.DiffLinkAutoStartPref): kept in memory, off at first; each
 * change is told to the listeners.
 */
package com.mathworks.comparisons.prefs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DiffLinkAutoStartPref {
    private static final DiffLinkAutoStartPref INSTANCE = new DiffLinkAutoStartPref();

    private final List<Runnable> fListeners = new CopyOnWriteArrayList<>();
    private volatile boolean fValue;

    private DiffLinkAutoStartPref() {
    }

    public static DiffLinkAutoStartPref getInstance() {
        return INSTANCE;
    }

    public boolean get() {
        return fValue;
    }

    public void set(boolean value) {
        if (fValue != value) {
            fValue = value;
            for (Runnable listener : fListeners) {
                listener.run();
            }
        }
    }

    public void addListener(Runnable listener) {
        fListeners.add(listener);
    }
}
