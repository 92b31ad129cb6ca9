/*
 * Stand-in for the host comparison tool's cursor over no places
 * (com.mathworks.comparisons.gui.hierarchical.find.EmptyNextPrevious).
 */
package com.mathworks.comparisons.gui.hierarchical.find;

import java.util.NoSuchElementException;

public class EmptyNextPrevious<T> implements NextPrevious<T> {
    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public T next() {
        throw new NoSuchElementException();
    }

    @Override
    public boolean hasPrevious() {
        return false;
    }

    @Override
    public T previous() {
        throw new NoSuchElementException();
    }

    @Override
    public T get() {
        return null;
    }
}
