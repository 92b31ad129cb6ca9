/*
 * Connects the comparison framework's merge controller to this package's merge action generators.
 * For each difference, it fetches the generator from the customization handler and describes the
 * merge as MergeActionData, with the chosen side as the source and the fixed target side as the
 * target. canMerge applies structural checks before asking the generator. mergeDifference builds
 * the action, runs it, and turns any message the action sends into a MergeMessageException.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge;

import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.compare.HierarchyMovePredicate;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.difference.TargetDifferenceUtil;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.merge.BaseMergeController;
import com.mathworks.comparisons.merge.ConflictDetector;
import com.mathworks.comparisons.merge.MergeMessageException;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;

import java.util.concurrent.atomic.AtomicReference;

public class NodeMergeController<T extends Difference<LightweightNode> & Mergeable<LightweightNode>> 
        extends BaseMergeController<LightweightNode, T> {

    private final DiffResult<LightweightNode, T> fComparisonResult;
    private final CustomizationHandler fCustomizationHandler;
    /**
     * The side that receives merges. It stays the same for the life of this controller and is used
     * as the target source of every MergeActionData.
     */
    private final ComparisonSide fTargetSide;
    private final TargetDifferenceUtil<T> fTargetDifferenceUtil;
    private final HierarchyMovePredicate<T> fHierarchyMovePredicate;
    
    public NodeMergeController(ConflictDetector<LightweightNode, T> conflictDetector,
            DiffResult<LightweightNode, T> comparisonResult,
            TargetDifferenceUtil<T> targetDifferenceUtil,
            CustomizationHandler customizationHandler,
            HierarchyMovePredicate<T> hierarchyMovePredicate,
            ComparisonSide targetSide) {
        super(conflictDetector);
        fComparisonResult = comparisonResult;
        fTargetDifferenceUtil = targetDifferenceUtil;
        fCustomizationHandler = customizationHandler;
        fTargetSide = targetSide;
        fHierarchyMovePredicate = hierarchyMovePredicate;
    }

    public void dispose() {
        //nothing to do here.
    }

    /**
     * The generator is fetched before any early return, even when it ends up unused.
     */
    public boolean canMerge(T difference, ComparisonSide comparisonSide) {
        MergeActionGenerator<T> mergeActionGenerator = fCustomizationHandler
                .getMergeActionGenerator(difference);
        // When the parent difference has no target-side node, a child cannot be merged, because
        // there is nothing in the target to hold it.
        if (fTargetDifferenceUtil.getParent(difference) != null
                && fTargetDifferenceUtil.getParent(difference).getTargetSnippet() == null) {
            return false;
        }
        // When the chosen side is already the difference's target choice, the answer is true
        // without asking the generator.
        if (difference.getTargetSnippetChoice().equals(comparisonSide)) {
            return true;
        }
        // Hierarchy moves are always refused. Otherwise the generator decides, for example
        // treating a left choice with a right target as source=LEFT, target=RIGHT.
        return !fHierarchyMovePredicate.isHierarchyMove(difference)
                && mergeActionGenerator.canMerge(createMergeActionData(difference, comparisonSide,
                        fTargetSide));
    }

    /**
     * Exceptions thrown by execute propagate directly and skip the message check below.
     */
    protected void mergeDifference(T difference, ComparisonSide comparisonSide)
            throws ComparisonException {
        MergeActionGenerator<T> mergeActionGenerator = fCustomizationHandler
                .getMergeActionGenerator(difference);
        MergeAction mergeAction = mergeActionGenerator.generateMergeNodeAction(
                createMergeActionData(difference, comparisonSide, fTargetSide), fComparisonResult);
        // AtomicReference acts as a mutable holder that the anonymous listener can write to. Each
        // new message overwrites the previous one, so only the last one survives.
        final AtomicReference<String> message = new AtomicReference<String>();
        mergeAction.addListener(new MergeActionListener() {

            @Override
            public void mergeActionFinished() {
            }

            @Override
            public void mergeActionStarted() {
            }

            @Override
            public void sendMessage(String mesg) {
                message.set(mesg);
            }
            
        });
        mergeAction.execute();
        // Any message counts as a failure. Execution has already finished, so whatever the action
        // changed stays in place when the exception is thrown.
        if (message.get() != null) {
            throw new MergeMessageException(message.get());
        }
    }
    
    /**
     * The anonymous data reads difference.getSource on every call rather than caching the result.
     */
    private MergeActionData<T> createMergeActionData(final T difference,
            final ComparisonSide choice, final ComparisonSide targetSide) {
        return new MergeActionData<T>() {

            @Override
            public ComparisonSide getSourceComparisonSide() {
                return choice;
            }

            @Override
            public ComparisonSource getSourceComparisonSource() {
                return difference.getSource(choice);
            }

            @Override
            public ComparisonSource getTargetComparisonSource() {
                return difference.getSource(targetSide);
            }

            @Override
            public T getDifference() {
                return difference;
            }
            
        };
    }
}
