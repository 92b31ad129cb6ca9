/*
 * Stand-in for the host comparison tool's listener to a changed difference
 * (com.mathworks.comparisons.difference.DifferenceListener).
 */
package com.mathworks.comparisons.difference;

public interface DifferenceListener {
    void differenceChanged();
}
