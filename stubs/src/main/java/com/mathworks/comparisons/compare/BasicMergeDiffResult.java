/*
 * Stand-in for the host comparison tool's result of a comparison that can merge
 * (com.mathworks.comparisons.compare.BasicMergeDiffResult): the comparison's result, its merge
 * set and counts; the automatic merge runs once over its differences when it is made.
 */
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;
import com.mathworks.comparisons.log.Logger;
import com.mathworks.comparisons.merge.AutoMergeAction;
import com.mathworks.comparisons.merge.MergeMetrics;
import com.mathworks.comparisons.merge.MergeSet;

import java.util.Map;

public class BasicMergeDiffResult<S, D extends Difference<S>> implements MergeDiffResult<S, D> {
    private final DiffResult<S, D> fDelegate;
    private final Map<D, ? extends Comparison<?>> fSubComparisons;
    private final MergeMetrics fMergeMetrics;
    private final MergeSet<S, D> fMergeSet;
    private final AutoMergeAction<S, D> fAutoMergeAction;

    public BasicMergeDiffResult(DiffResult<S, D> delegate, Map<D, ? extends Comparison<?>> subComparisons,
                                MergeMetrics mergeMetrics, MergeSet<S, D> mergeSet, AutoMergeAction<S, D> autoMergeAction,
                                Logger logger) {
        fDelegate = delegate;
        fSubComparisons = subComparisons;
        fMergeMetrics = mergeMetrics;
        fMergeSet = mergeSet;
        fAutoMergeAction = autoMergeAction;
        if (autoMergeAction != null) {
            autoMergeAction.autoMerge(mergeSet, delegate.getDifferences());
        }
    }

    /** Takes again what the automatic merge takes (the one side that changed). */
    @Override
    public void doAutoMerge() {
        if (fAutoMergeAction != null) {
            fAutoMergeAction.autoMerge(fMergeSet, fDelegate.getDifferences());
        }
    }

    @Override
    public MergeSet<S, D> getMergeSet() {
        return fMergeSet;
    }

    @Override
    public MergeMetrics getMergeMetrics() {
        return fMergeMetrics;
    }

    @Override
    public DifferenceSet<S, D> getDifferences() {
        return fDelegate.getDifferences();
    }

    @Override
    public HierarchicalSideGraphModel<D> getDifferenceGraphModel() {
        return fDelegate.getDifferenceGraphModel();
    }

    @Override
    public Map<D, ? extends Comparison<?>> getSubComparisons() {
        return fSubComparisons;
    }

    @Override
    public Score getScore() {
        return fDelegate.getScore();
    }
}
