/*
 * Stand-in for the host comparison tool's record in which every difference is resolved
 * (com.mathworks.comparisons.merge.AlwaysResolved).
 */
package com.mathworks.comparisons.merge;

public class AlwaysResolved<D> extends ResolvedSet<D> {
    @Override
    public boolean isResolved(D difference) {
        return true;
    }
}
