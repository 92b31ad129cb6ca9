package com.mathworks.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*
 * Stand-in for the host's util library (com.mathworks.util.MulticastChangeListener), not served by
 * any registry: a change listener that hands each event on to the listeners added to it.
 */
public class MulticastChangeListener implements ChangeListener {
    private final List<ChangeListener> fListeners = new CopyOnWriteArrayList<>();

    public void addChangeListener(ChangeListener listener) {
        fListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        fListeners.remove(listener);
    }

    /** Drops every listener. */
    public void dispose() {
        fListeners.clear();
    }

    public boolean isEmpty() {
        return fListeners.isEmpty();
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        for (ChangeListener listener : fListeners) {
            listener.stateChanged(event);
        }
    }
}
