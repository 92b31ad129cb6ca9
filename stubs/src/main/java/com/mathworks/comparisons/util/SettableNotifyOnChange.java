/*
 * Stand-in for the host comparison tool's value holder that tells its listeners only of a value that
 * differs from the one it held (com.mathworks.comparisons.util.SettableNotifyOnChange).
 */
package com.mathworks.comparisons.util;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class SettableNotifyOnChange<T> implements SettableChangeNotifier<T> {
    private final List<ChangeListener> fListeners = new CopyOnWriteArrayList<>();
    private volatile T fValue;

    public SettableNotifyOnChange(T value) {
        fValue = value;
    }

    @Override
    public T get() {
        return fValue;
    }

    @Override
    public void set(T value) {
        if (Objects.equals(fValue, value)) {
            return;
        }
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
