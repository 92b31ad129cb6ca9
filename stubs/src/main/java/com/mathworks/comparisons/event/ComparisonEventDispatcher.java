/*
 * Stand-in for the host comparison tool's event dispatcher
 * (com.mathworks.comparisons.event.ComparisonEventDispatcher): hands each event to its listeners.
 */
package com.mathworks.comparisons.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ComparisonEventDispatcher {
    private final List<ComparisonEventListener> fListeners = new CopyOnWriteArrayList<>();

    public void addComparisonEventListener(ComparisonEventListener listener) {
        fListeners.add(listener);
    }

    public void removeComparisonEventListener(ComparisonEventListener listener) {
        fListeners.remove(listener);
    }

    public void removeAllComparisonEventListeners() {
        fListeners.clear();
    }

    public void fireComparisonEvent(ComparisonEvent event) {
        for (ComparisonEventListener listener : fListeners) {
            listener.processEvent(event);
        }
    }
}
