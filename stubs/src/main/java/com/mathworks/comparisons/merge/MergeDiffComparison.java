/*
 * Stand-in for the host comparison tool's comparison of differences that can merge
 * (com.mathworks.comparisons.merge.MergeDiffComparison).
 */
package com.mathworks.comparisons.merge;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.compare.MergeDiffResult;

public interface MergeDiffComparison<S, D extends Difference<S>> extends MergeComparison<MergeDiffResult<S, D>> {
}
