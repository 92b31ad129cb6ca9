/*
 * Stand-in for the host comparison tool's hierarchy helper of a merge
 * (com.mathworks.comparisons.difference.HierarchicalDiffUtil).
 */
package com.mathworks.comparisons.difference;

public interface HierarchicalDiffUtil<D> extends TargetDifferenceUtil<D> {
}
