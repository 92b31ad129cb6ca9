/*
 * Stand-in for the host comparison tool's report data notifier
 * (com.mathworks.comparisons.gui.util.UIChangeNotifier): the report's data, and the listeners it tells
 * when that data changes.
 */
package com.mathworks.comparisons.gui.util;

import java.util.concurrent.CopyOnWriteArrayList;

public class UIChangeNotifier<T> {
    private final CopyOnWriteArrayList<UIDataChangeListener> fListeners = new CopyOnWriteArrayList<UIDataChangeListener>();
    private volatile T fData;

    public UIChangeNotifier(T data) {
        fData = data;
    }

    public T get() {
        return fData;
    }

    public void set(T data) {
        fData = data;
        for (UIDataChangeListener listener : fListeners) {
            listener.dataChanged();
        }
    }

    public void addListener(UIDataChangeListener listener) {
        fListeners.add(listener);
    }

    public void removeListener(UIDataChangeListener listener) {
        fListeners.remove(listener);
    }
}
