/*
 * Stand-in for the host comparison tool's two-way comparison made mergeable
 * (com.mathworks.comparisons.merge.TwoWayComparisonMergeDecorator): the subclass wraps each
 * difference of the comparison's result in a merge difference and makes the merge set.
 */
package com.mathworks.comparisons.merge;

import com.google.common.collect.ImmutableBiMap;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.mathworks.comparisons.compare.BasicMergeDiffResult;
import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.compare.ImmutableDiffResult;
import com.mathworks.comparisons.compare.MergeDiffResult;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.log.LogUtils;
import com.mathworks.comparisons.log.Logger;
import com.mathworks.comparisons.register.ComparisonType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class TwoWayComparisonMergeDecorator<S, D extends Difference<S> & Mergeable<S>, P extends Difference<S>>
        implements MergeDiffComparison<S, D> {
    private final Comparison<DiffResult<S, P>> fDelegate;
    private final Logger fLogger;
    private volatile ListenableFuture<MergeDiffResult<S, D>> fResult;

    protected TwoWayComparisonMergeDecorator(Comparison<DiffResult<S, P>> delegate, Logger logger) {
        fDelegate = delegate;
        fLogger = logger;
    }

    protected abstract MergeSet<S, D> createMergeSet(DiffResult<S, D> result);

    protected abstract void addTargetSource(MergeModeDataBuilder<S, D> mergeModeDataBuilder);

    protected abstract DifferenceSet<S, D> createTargetDocAndWrapDifferences(DiffResult<S, P> result,
                                                                               ImmutableBiMap.Builder<P, D> builder);

    /** Makes the merge result from the comparison's result once that is done. */
    protected void transformComparisonResults() {
        fResult = Futures.transform(fDelegate.getResult(), this::transform, MoreExecutors.directExecutor());
        LogUtils.logFutureException(fResult, fLogger);
    }

    private MergeDiffResult<S, D> transform(DiffResult<S, P> result) {
        ImmutableBiMap.Builder<P, D> builder = ImmutableBiMap.builder();
        DifferenceSet<S, D> differences = createTargetDocAndWrapDifferences(result, builder);
        ImmutableBiMap<P, D> wrapped = builder.build();
        HierarchicalSideGraphModel<P> model = result.getDifferenceGraphModel();
        HierarchicalSideGraphModel<D> wrappedModel = new HierarchicalSideGraphModel<D>() {
            @Override
            public Iterable<D> getRoots() {
                List<D> roots = new ArrayList<>();
                for (P root : model.getRoots()) {
                    roots.add(wrapped.get(root));
                }
                return roots;
            }

            @Override
            public List<D> getChildren(D difference) {
                List<D> children = new ArrayList<>();
                for (P child : model.getChildren(wrapped.inverse().get(difference))) {
                    children.add(wrapped.get(child));
                }
                return children;
            }

            @Override
            public D getParent(D difference) {
                P parent = model.getParent(wrapped.inverse().get(difference));
                return parent == null ? null : wrapped.get(parent);
            }
        };
        Map<D, Comparison<?>> subComparisons = new LinkedHashMap<>();
        for (Map.Entry<P, ? extends Comparison<?>> entry : result.getSubComparisons().entrySet()) {
            subComparisons.put(wrapped.get(entry.getKey()), entry.getValue());
        }
        DiffResult<S, D> wrappedResult = new ImmutableDiffResult<>(differences, wrappedModel, subComparisons, result.getScore());
        MergeSet<S, D> mergeSet = createMergeSet(wrappedResult);
        MergeMetrics metrics = new DifferenceMergeMetrics<S, D>(mergeSet, differences, d -> false, null, null,
                java.util.Collections.emptyList());
        return new BasicMergeDiffResult<>(wrappedResult, subComparisons, metrics, mergeSet, null, fLogger);
    }

    @Override
    public ListenableFuture<MergeDiffResult<S, D>> getResult() {
        return fResult;
    }

    @Override
    public ComparisonType getType() {
        return fDelegate.getType();
    }

    @Override
    public void dispose() {
        fDelegate.dispose();
    }
}
