/*
 * Stand-in for the host comparison tool's settable observable value (com.mathworks.comparisons.util.SetableChangeNotifier).
 */
package com.mathworks.comparisons.util;

public interface SetableChangeNotifier<T> extends ChangeNotifier<T> {
    void set(T value);
}
