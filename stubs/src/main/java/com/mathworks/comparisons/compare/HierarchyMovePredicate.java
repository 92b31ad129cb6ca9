/*
 * Stand-in for the host comparison tool's test that a difference moved in the hierarchy
 * (com.mathworks.comparisons.compare.HierarchyMovePredicate).
 */
package com.mathworks.comparisons.compare;

public interface HierarchyMovePredicate<D> {
    boolean isHierarchyMove(D difference);
}
