/*
 * Stand-in for the host comparison tool's report places where there are none
 * (com.mathworks.comparisons.gui.hierarchical.find.EmptyNavigable).
 */
package com.mathworks.comparisons.gui.hierarchical.find;

public class EmptyNavigable<T> implements Navigable<T> {
    @Override
    public NextPrevious<T> newAtStart() {
        return new EmptyNextPrevious<T>();
    }

    @Override
    public NextPrevious<T> newAt(T current) {
        return new EmptyNextPrevious<T>();
    }

    @Override
    public NextPrevious<T> newAtEnd() {
        return new EmptyNextPrevious<T>();
    }
}
