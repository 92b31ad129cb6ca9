/*
 * Wraps a delegate comparison that produces a three-way diff, and turns its result into a merge
 * result once that result is available. The constructor chains a transform onto the delegate's
 * future. When the diff result arrives, the transform builds a ThreeWayNodeMergeSet and attaches
 * the notification adapter to its merge controller. It then computes per-difference merge metrics,
 * combines them with the sub-comparisons, and wraps everything in a BasicMergeDiffResult.
 * getResult hands out that chained future, while type lookup and disposal go to the delegate.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.three;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.mathworks.comparisons.compare.BasicMergeDiffResult;
import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.compare.DifferenceChangesPredicate;
import com.mathworks.comparisons.compare.HierarchyMovePredicate;
import com.mathworks.comparisons.compare.MergeDiffResult;
import com.mathworks.comparisons.compare.three.ThreeWayConflictPredicate;
import com.mathworks.comparisons.compare.three.ThreeWayMergeHierarchyMove;
import com.mathworks.comparisons.difference.HierarchicalDiffUtil;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.difference.three.ThreeMergeHierarchyUtil;
import com.mathworks.comparisons.difference.three.ThreeWayMergeDifference;
import com.mathworks.comparisons.log.LogUtils;
import com.mathworks.comparisons.log.Logger;
import com.mathworks.comparisons.merge.AggregatingMergeMetrics;
import com.mathworks.comparisons.merge.AutoMergeAction;
import com.mathworks.comparisons.merge.AutoResolvePredicate;
import com.mathworks.comparisons.merge.DifferenceMergeMetrics;
import com.mathworks.comparisons.merge.MergeComparison;
import com.mathworks.comparisons.merge.MergeDiffComparison;
import com.mathworks.comparisons.merge.MergeSet;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;

import java.util.Map;
import java.util.function.Function;

public class ThreeWayMergeComparison implements MergeDiffComparison<LightweightNode, ThreeWayMergeDifference<LightweightNode>> {

    /**
     * Source of the three-way diff: its future feeds fMergeResult, and it also supplies the
     * comparison type and is what dispose acts on.
     */
    private final Comparison<DiffResult<LightweightNode, ThreeWayMergeDifference<LightweightNode>>> fDelegate;
    /**
     * Built once in the constructor; it completes only after the delegate's diff future does, and
     * it fails if that future fails or the transform throws.
     */
    private final ListenableFuture<MergeDiffResult<LightweightNode, ThreeWayMergeDifference<LightweightNode>>> fMergeResult;
    private final CustomizationHandler fCustomizationHandler;

    /**
     * Only the delegate is used straight away, through getResult. Everything else is captured for
     * the transform, and subComparisons goes into both the metrics aggregate and the final result.
     */
    public ThreeWayMergeComparison(
            final Comparison<DiffResult<LightweightNode, ThreeWayMergeDifference<LightweightNode>>> delegate,
            final Map<ThreeWayMergeDifference<LightweightNode>, ? extends MergeComparison<?>> subComparisons,
            final CustomizationHandler customizationHandler,
            final AutoMergeAction<LightweightNode, ThreeWayMergeDifference<LightweightNode>> autoMergeAction,
            final MergeNotificationAdapter mergeNotificationAdapter,
            final Logger logger,
            final Function<DiffResult<LightweightNode, ThreeWayMergeDifference<LightweightNode>>, AutoResolvePredicate<ThreeWayMergeDifference<LightweightNode>>> autoResolvePredicateFactory) {
        fDelegate = delegate;
        fCustomizationHandler = customizationHandler;
        // With directExecutor the transform runs on the thread that completes the delegate's
        // future, or on this constructor's thread if that future is already done.
        fMergeResult = Futures.transform(
                delegate.getResult(),
                new com.google.common.base.Function<DiffResult<LightweightNode, ThreeWayMergeDifference<LightweightNode>>, MergeDiffResult<LightweightNode, ThreeWayMergeDifference<LightweightNode>>>() {
                    public MergeDiffResult<LightweightNode, ThreeWayMergeDifference<LightweightNode>> apply(final DiffResult<LightweightNode, ThreeWayMergeDifference<LightweightNode>> diffResult) {
                        // A fresh merge set is built for each diff result, and
                        // autoResolvePredicateFactory is applied to that same result to make its
                        // auto-resolve predicate.
                        final MergeSet<LightweightNode, ThreeWayMergeDifference<LightweightNode>> mergeSet = new ThreeWayNodeMergeSet(diffResult,
                                fCustomizationHandler,
                                autoResolvePredicateFactory.apply(diffResult));

                        // The adapter is registered before the result is returned, so it is in
                        // place for any merge made through this controller by callers of
                        // getResult.
                        mergeSet.getMergeController().addListener(mergeNotificationAdapter);

                        // Metrics cover the diff's differences using three-way conflict detection,
                        // change detection that takes hierarchy moves into account, and the three
                        // choice sides. All of these read the same difference graph model as the
                        // merge set.
                        final DifferenceMergeMetrics<ThreeWayMergeDifference<LightweightNode>, LightweightNode> mergeMetrics = new DifferenceMergeMetrics<>(mergeSet,
                                diffResult.getDifferences(),
                                new ThreeWayConflictPredicate(diffResult.getDifferenceGraphModel()),
                                new DifferenceChangesPredicate<>(new ThreeWayMergeHierarchyMove<>(diffResult.getDifferenceGraphModel()), SideUtil.THREE_CHOICE_SIDES),
                                new ThreeMergeHierarchyUtil(diffResult.getDifferenceGraphModel()),
                                SideUtil.THREE_CHOICE_SIDES);

                        // Pairs this level's metrics with the sub-comparison map so one metrics
                        // object spans the top-level differences and the nested comparisons.
                        AggregatingMergeMetrics fullMetrics = new AggregatingMergeMetrics<>(subComparisons, mergeMetrics);

                        return new BasicMergeDiffResult<>(diffResult,
                                subComparisons,
                                fullMetrics,
                                mergeSet,
                                autoMergeAction,
                                logger);
                    }
                },
                MoreExecutors.directExecutor());

        // Hands the chained future and the logger to LogUtils.logFutureException; the future
        // watched is the transformed one, so a failure in the delegate or in the transform above
        // both end there.
        LogUtils.logFutureException(fMergeResult, logger);
    }

    @Override
    public ListenableFuture<MergeDiffResult<LightweightNode, ThreeWayMergeDifference<LightweightNode>>> getResult() {
        // Always the same future instance, so every caller shares one merge result and one merge
        // set.
        return fMergeResult;
    }

    @Override
    public ComparisonType getType() {
        return fDelegate.getType();
    }

    @Override
    public void completeMerge(boolean approved) {
        //No-op
    }

    @Override
    public void dispose() {
        fDelegate.dispose();
    }
}
