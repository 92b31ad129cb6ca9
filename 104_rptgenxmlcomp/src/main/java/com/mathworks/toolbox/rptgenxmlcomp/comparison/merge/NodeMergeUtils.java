/*
 * Builds the merge controllers for node differences and for parameter differences, passing each
 * new controller through a decorator before returning it. Node controllers and parameter
 * controllers each have their own decorator, held in a static AtomicReference that starts as a
 * DoNothingMergeControllerDecorator. The getAndSet methods swap in a new decorator and hand back
 * the old one, so a caller can restore it afterwards. The decorator is read when a controller is
 * created, so a swap only affects controllers created after it.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge;

import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.compare.HierarchyMovePredicate;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.HierarchicalDiffUtil;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.merge.ConflictDetector;
import com.mathworks.comparisons.merge.DoNothingMergeControllerDecorator;
import com.mathworks.comparisons.merge.MergeController;
import com.mathworks.comparisons.merge.MergeControllerDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.HasParent;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.parameter.ParamDiffMergeVeto;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.parameter.ParameterMergeController;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;
import com.mathworks.toolbox.shared.computils.types.Retriever;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Creates {@linkplain NodeMergeController}s and {@linkplain ParameterMergeController}s
 */
public class NodeMergeUtils {

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private NodeMergeUtils(){}

    /**
     * Public, so code can also reach the reference directly, not only through
     * getAndSetNodeMergeControllerDecorator; whatever it holds when createNodeMergeController runs
     * is the decorator that gets applied.
     */
    public static final AtomicReference<MergeControllerDecorator> NODE_MERGE_CONTROLLER_DECORATOR =
            new AtomicReference<MergeControllerDecorator>(new DoNothingMergeControllerDecorator());

    /**
     * Private, so the only way to replace this decorator is
     * getAndSetParameterMergeControllerDecorator.
     */
    private static final AtomicReference<MergeControllerDecorator> PARAMETER_MERGE_CONTROLLER_DECORATOR =
            new AtomicReference<MergeControllerDecorator>(new DoNothingMergeControllerDecorator());

    /**
     * Read afresh on each create call rather than cached, so a decorator swapped in later is
     * picked up by the next controller.
     */
    private static MergeControllerDecorator getNodeMergeControllerDecorator() {
        return NODE_MERGE_CONTROLLER_DECORATOR.get();
    }

    private static MergeControllerDecorator getParameterMergeControllerDecorator() {
        return PARAMETER_MERGE_CONTROLLER_DECORATOR.get();
    }

    /**
     * T must be both a Difference and Mergeable over LightweightNode, which is what
     * NodeMergeController needs in order to read and apply node differences.
     */
    public static <T extends Difference<LightweightNode> & Mergeable<LightweightNode>>
    MergeController<LightweightNode, T> createNodeMergeController(final ConflictDetector<LightweightNode, T> conflictsDetector,
                                                                 final DiffResult<LightweightNode, T> comparisonResult,
                                                                 final HierarchicalDiffUtil<T> hierarchicalDiffUtil,
                                                                 final CustomizationHandler customizationHandler,
                                                                 final HierarchyMovePredicate<T> hierarchyMovePredicate,
                                                                 final ComparisonSide targetSide) {

        // The caller receives whatever decorate returns, which may be a wrapper around the
        // NodeMergeController and not the controller itself.
        return getNodeMergeControllerDecorator().decorate(new NodeMergeController<T>(
                conflictsDetector,
                comparisonResult,
                hierarchicalDiffUtil,
                customizationHandler,
                hierarchyMovePredicate,
                targetSide));
    }

    /**
     * T is tied to its node-level difference type U through HasParent<U>, so each parameter
     * difference can refer back to the node difference it belongs to, the same type as parentDiff.
     */
    public static <T extends Difference<LightweightParameter> & Mergeable<LightweightParameter> & HasParent<U>,
                   U extends Difference<LightweightNode> & Mergeable<LightweightNode>>
    MergeController<LightweightParameter, T> createParameterMergeController(final U parentDiff,
                                                                            final DiffResult<LightweightParameter, T> parameterComparison,
                                                                            final ConflictDetector<LightweightParameter, T> conflictDetector,
                                                                            final Retriever<DiffResult<LightweightNode, U>> parentParameterDiff,
                                                                            final CustomizationHandler customizationHandler,
                                                                            final ComparisonServiceSet comparisonServiceSet,
                                                                            final ComparisonSide targetSide,
                                                                            final ParamDiffMergeVeto<T, U> paramDiffMergeVeto) {
        // Every argument goes to the ParameterMergeController unchanged; only the decorator is
        // chosen here.
        return getParameterMergeControllerDecorator().decorate(new ParameterMergeController<T, U>(
                parentDiff,
                parameterComparison,
                conflictDetector,
                parentParameterDiff,
                customizationHandler,
                comparisonServiceSet,
                targetSide,
                paramDiffMergeVeto));
    }

    /**
     * AtomicReference.getAndSet swaps and returns the previous decorator in one atomic step; keep
     * the returned value to put it back later.
     */
    public static MergeControllerDecorator getAndSetNodeMergeControllerDecorator(final MergeControllerDecorator decorator) {
        return NODE_MERGE_CONTROLLER_DECORATOR.getAndSet(decorator);
    }

    /**
     * Same swap-and-return for parameter controllers; it is independent of the node decorator.
     */
    public static MergeControllerDecorator getAndSetParameterMergeControllerDecorator(final MergeControllerDecorator decorator) {
        return PARAMETER_MERGE_CONTROLLER_DECORATOR.getAndSet(decorator);
    }
}
