/*
 * Stand-in for the host comparison tool's listener to a change of one item
 * (com.mathworks.comparisons.util.ChangeListener).
 */
package com.mathworks.comparisons.util;

public interface ChangeListener<T> {
    void stateChanged(T changed);
}
