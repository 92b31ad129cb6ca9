/*
 * Stand-in for the host comparison tool's settable value that tells its listeners of every set
 * (com.mathworks.comparisons.util.SettableAlwaysNotify).
 */
package com.mathworks.comparisons.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SettableAlwaysNotify<T> implements SettableChangeNotifier<T> {
    private final List<ChangeListener> fListeners = new CopyOnWriteArrayList<>();
    private volatile T fValue;

    public SettableAlwaysNotify(T value) {
        fValue = value;
    }

    @Override
    public T get() {
        return fValue;
    }

    @Override
    public void set(T value) {
        fValue = value;
        for (ChangeListener listener : fListeners) {
            listener.changed();
        }
    }

    @Override
    public void addListener(ChangeListener listener) {
        fListeners.add(listener);
    }

    @Override
    public void removeListener(ChangeListener listener) {
        fListeners.remove(listener);
    }
}
