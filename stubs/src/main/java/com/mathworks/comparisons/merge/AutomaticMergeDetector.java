/*
 * Stand-in for the host comparison tool's record of the differences that were merged
 * automatically (com.mathworks.comparisons.merge.AutomaticMergeDetector).
 */
package com.mathworks.comparisons.merge;

public class AutomaticMergeDetector<S, D> extends ResolvedSet<D> {
}
