/*
 * Stand-in for the host comparison tool's listener to a compared item
 * (com.mathworks.comparisons.source.impl.ComparisonSourceListener).
 */
package com.mathworks.comparisons.source.impl;

public interface ComparisonSourceListener {
    void changedOnDisk();

    void dirtyStatusChanged();
}
