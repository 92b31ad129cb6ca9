/*
 * Stand-in for the host comparison tool's conflict test of a two-way merge
 * (com.mathworks.comparisons.compare.two.TwoWayConflictPredicate): a two-way merge has none.
 */
package com.mathworks.comparisons.compare.two;

import com.mathworks.comparisons.compare.ConflictPredicate;

public class TwoWayConflictPredicate<S, D> implements ConflictPredicate<D> {
    @Override
    public boolean isConflicted(D difference) {
        return false;
    }
}
