/*
 * Stand-in for the host comparison tool's data of a child merge: the parent's difference that it
 * merges into, the target and the parent merge (com.mathworks.comparisons.merge.MergeModeData).
 */
package com.mathworks.comparisons.merge;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.source.ComparisonSource;

public class MergeModeData<S, D extends Difference<S>> {
    private final D fDifference;
    private final ComparisonSource fTargetSource;
    private final MergeDiffComparison<S, D> fParent;

    MergeModeData(D difference, ComparisonSource targetSource, MergeDiffComparison<S, D> parent) {
        fDifference = difference;
        fTargetSource = targetSource;
        fParent = parent;
    }

    public D getDifference() {
        return fDifference;
    }

    public ComparisonSource getTargetSource() {
        return fTargetSource;
    }

    public MergeDiffComparison<S, D> getParent() {
        return fParent;
    }
}
