/*
 * Stand-in for the host comparison tool's value holder whose listeners are told of a new value
 * later, with the value (com.mathworks.comparisons.gui.util.DeferredChangeNotifier).
 */
package com.mathworks.comparisons.gui.util;

public interface DeferredChangeNotifier<T> {
    interface Listener<T> {
        void changed(T value);
    }

    T get();

    void addListener(Listener<? super T> listener);

    void removeListener(Listener<? super T> listener);
}
