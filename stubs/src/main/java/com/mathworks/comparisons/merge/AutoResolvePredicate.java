/*
 * Stand-in for the host comparison tool's test that a difference resolves itself
 * (com.mathworks.comparisons.merge.AutoResolvePredicate).
 */
package com.mathworks.comparisons.merge;

public interface AutoResolvePredicate<D> {
    boolean isAutoResolved(D difference);
}
