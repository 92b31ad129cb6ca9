/*
 * Stand-in for the host engine's event manager (com.mathworks.mvm.eventmgr.EventMgr). No engine runs here, so
 * no event arrives; it keeps the listeners by the event name they were added for.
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
}
