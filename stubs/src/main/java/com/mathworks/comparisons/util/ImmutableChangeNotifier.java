/*
 * Stand-in for the host comparison tool's value holder whose value never changes
 * (com.mathworks.comparisons.util.ImmutableChangeNotifier): no listener is ever told of a change.
 */
package com.mathworks.comparisons.util;

public class ImmutableChangeNotifier<T> implements ChangeNotifier<T> {
    private final T fValue;

    public ImmutableChangeNotifier(T value) {
        fValue = value;
    }

    @Override
    public T get() {
        return fValue;
    }

    @Override
    public void addListener(ChangeListener listener) {
    }

    @Override
    public void removeListener(ChangeListener listener) {
    }
}
