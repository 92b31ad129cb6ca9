/*
 * Stand-in for the host comparison tool's copy contract (com.mathworks.comparisons.util.Copyable).
 */
package com.mathworks.comparisons.util;

public interface Copyable<T> {
    T copy();
}
