/*
 * Stand-in for the host engine's event manager (com.mathworks.mvm.eventmgr.EventMgr): it keeps the listeners
 * by the event name they were added for and hands them the events the engine stand-in fires (the prompt
 * after an evaluation; the current folder's and the path's changes, named events whose tags start with the name).
 */
package com.mathworks.mvm.eventmgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventMgr {
    private final Map<String, List<MvmListener<?>>> fListeners = new HashMap<String, List<MvmListener<?>>>();

    public synchronized void addMvmListener(MvmListener<? extends MvmEvent> listener, String eventName) {
        List<MvmListener<?>> listeners = fListeners.get(eventName);
        if (listeners == null) {
            fListeners.put(eventName, listeners = new ArrayList<MvmListener<?>>());
        }
        listeners.add(listener);
    }

    public void addMvmListener(MvmListener<? extends MvmEvent> listener, Class<? extends MvmEvent> eventClass) {
        addMvmListener(listener, eventClass.getName());
    }

    public synchronized void removeMvmListener(MvmListener<? extends MvmEvent> listener, Class<? extends MvmEvent> eventClass) {
        final List<MvmListener<?>> listeners = fListeners.get(eventClass.getName());
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /** Hands the event to the listeners added for its class (or its tags' name), in the order they were added. */
    @SuppressWarnings("unchecked")
    public void fireMvmEvent(MvmEvent event) {
        final List<MvmListener<?>> listeners;
        synchronized (this) {
            final List<MvmListener<?>> added = fListeners.get(event.getClass().getName());
            listeners = added == null ? new ArrayList<MvmListener<?>>() : new ArrayList<MvmListener<?>>(added);
            for (String tag : event instanceof MvmDynamicEvent ? ((MvmDynamicEvent) event).getTags() : new String[0]) {
                final List<MvmListener<?>> named = fListeners.get(tag.split("\\|\\|")[0]);
                listeners.addAll(named == null ? new ArrayList<MvmListener<?>>() : named);
            }
        }
        for (MvmListener<?> listener : listeners) {
            ((MvmListener<MvmEvent>) listener).mvmChanged(event);
        }
    }
}
