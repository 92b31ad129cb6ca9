/*
 * Stand-in for the host comparison tool's observable value (com.mathworks.comparisons.util.ChangeNotifier).
 */
package com.mathworks.comparisons.util;

public interface ChangeNotifier<T> {
    interface ChangeListener {
        void changed();
    }

    T get();

    void addListener(ChangeListener listener);

    void removeListener(ChangeListener listener);
}
