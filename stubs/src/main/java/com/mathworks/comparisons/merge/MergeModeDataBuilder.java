/*
 * Stand-in for the host comparison tool's builder of child merge data
 * (com.mathworks.comparisons.merge.MergeModeDataBuilder).
 */
package com.mathworks.comparisons.merge;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.source.ComparisonSource;

public class MergeModeDataBuilder<S, D extends Difference<S>> {
    private D fDifference;
    private ComparisonSource fTargetSource;
    private MergeDiffComparison<S, D> fParent;

    public MergeModeDataBuilder<S, D> setDifference(D difference) {
        fDifference = difference;
        return this;
    }

    public MergeModeDataBuilder<S, D> setTargetSource(ComparisonSource targetSource) {
        fTargetSource = targetSource;
        return this;
    }

    public MergeModeDataBuilder<S, D> setParent(MergeDiffComparison<S, D> parent) {
        fParent = parent;
        return this;
    }

    public MergeModeData<S, D> build() {
        return new MergeModeData<>(fDifference, fTargetSource, fParent);
    }
}
