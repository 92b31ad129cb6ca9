/*
 * Stand-in for the host comparison tool's settable deferred value holder
 * (com.mathworks.comparisons.gui.util.SettableDeferredChangeNotifier): each set tells every listener
 * of the new value through the given executor.
 */
package com.mathworks.comparisons.gui.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class SettableDeferredChangeNotifier<T> implements DeferredChangeNotifier<T> {
    private final List<Listener<? super T>> fListeners = new CopyOnWriteArrayList<>();
    private final Executor fExecutor;
    private volatile T fValue;

    public SettableDeferredChangeNotifier(T value, Executor executor) {
        fValue = value;
        fExecutor = executor;
    }

    @Override
    public T get() {
        return fValue;
    }

    public void set(T value) {
        fValue = value;
        for (Listener<? super T> listener : fListeners) {
            fExecutor.execute(() -> listener.changed(value));
        }
    }

    @Override
    public void addListener(Listener<? super T> listener) {
        fListeners.add(listener);
    }

    @Override
    public void removeListener(Listener<? super T> listener) {
        fListeners.remove(listener);
    }
}
