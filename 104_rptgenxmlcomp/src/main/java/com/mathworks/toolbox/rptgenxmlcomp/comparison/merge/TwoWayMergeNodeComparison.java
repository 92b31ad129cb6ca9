/*
 * Turns the parameter comparison of one node-level two-way merge difference into parameter
 * differences that can be merged into the target document. newInstance builds the object and then
 * runs transformComparisonResults, which is inherited from TwoWayComparisonMergeDecorator; the
 * overrides here supply the wrapped differences, the merge set and the target source. Each raw
 * parameter difference is wrapped in a TwoWayMergeParameterDiff whose target snippet is replaced
 * by the parameter with the same name in the node difference's target snippet. createMergeSet
 * builds a parameter merge controller through NodeMergeUtils and keeps it so that dispose can
 * release it. fMergeModeData supplies the node difference, its target choice and its parent
 * result, and most methods read from it.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge;

import com.google.common.collect.ImmutableBiMap;
import com.mathworks.comparisons.compare.ComparisonUtils;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.compare.two.TwoWayConflictPredicate;
import com.mathworks.comparisons.difference.ArrayBackedDifferenceSet;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.side.TwoWayMergeChoice;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.difference.two.TwoWayMergeDifference;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.merge.ConflictDetector;
import com.mathworks.comparisons.merge.MergeController;
import com.mathworks.comparisons.merge.MergeModeData;
import com.mathworks.comparisons.merge.MergeModeDataBuilder;
import com.mathworks.comparisons.merge.MergeSet;
import com.mathworks.comparisons.merge.TwoWayComparisonMergeDecorator;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.TwoWayMergeParameterDiff;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.parameter.ParamDiffMergeVeto;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.TwoNodeComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.compare.NodeComparisonUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.compare.TwoWayParameterMergeSet;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;
import com.mathworks.toolbox.shared.computils.types.Retriever;
import com.mathworks.util.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  Used when differences that support two way merge are present.
 */
public class TwoWayMergeNodeComparison extends
        TwoWayComparisonMergeDecorator<LightweightParameter, TwoWayMergeParameterDiff,
                TwoSourceDifference<LightweightParameter>> {

    /**
     * Holds the node-level difference being merged. Its target snippet choice decides which side
     * of every parameter difference is treated as the target.
     */
    private final MergeModeData<LightweightNode, TwoWayMergeDifference<LightweightNode>> fMergeModeData;
    private final ComparisonServiceSet fComparisonServiceSet;
    private final CustomizationHandler<TwoWayMergeDifference<LightweightNode>> fCustomizationHandler;
    /**
     * Null when the node difference has no snippet on its target side. That null is then passed to
     * every wrapper and to the merge mode builder.
     */
    private final ComparisonSource fTargetComparisonSource;
    /**
     * Controllers are added in createMergeSet and released in dispose. Because the list is
     * copy-on-write, the loop in dispose runs over a snapshot even if another controller is added
     * meanwhile.
     */
    private final Collection<Disposable> fDisposables = new CopyOnWriteArrayList<Disposable>();
    private final ParamDiffMergeVeto<TwoWayMergeParameterDiff, TwoWayMergeDifference<LightweightNode>> fParamDiffMergeVeto;
    private final ComparisonType fComparisonType;

    private TwoWayMergeNodeComparison(final TwoNodeComparison nodeComparison,
                                      final MergeModeData<LightweightNode, TwoWayMergeDifference<LightweightNode>> mergeModeData,
                                      final ParamDiffMergeVeto<TwoWayMergeParameterDiff, TwoWayMergeDifference<LightweightNode>> paramMergeVeto,
                                      final ComparisonType comparisonType) {
        // The base class gets the logger from the same service set that is kept in
        // fComparisonServiceSet.
        super(nodeComparison, nodeComparison.getComparisonServiceSet().getLogger());
        fMergeModeData = mergeModeData;
        fComparisonServiceSet = nodeComparison.getComparisonServiceSet();
        fCustomizationHandler = nodeComparison.getCustomizationHandler();
        // Works out the target source once; every wrapper created later shares this value.
        fTargetComparisonSource = getTargetSource(mergeModeData);
        fParamDiffMergeVeto = paramMergeVeto;
        fComparisonType = comparisonType;
    }

    /**
     * Example: if the node exists only on the other side, the target-side snippet is null, so this
     * returns null rather than the target source from mergeModeData.
     */
    private ComparisonSource getTargetSource(final MergeModeData<LightweightNode, TwoWayMergeDifference<LightweightNode>> mergeModeData) {
        final TwoWayMergeDifference<LightweightNode> lightweightNodeDifference = mergeModeData.getDifference();
        if (lightweightNodeDifference.getSnippet(lightweightNodeDifference.getTargetSnippetChoice()) == null) {
            return null;
        }
        return mergeModeData.getTargetSource();
    }

    /**
     * The constructor is private, so this factory is the only way to get an instance, and it
     * always runs the transform before returning.
     */
    public static TwoWayMergeNodeComparison newInstance(final TwoNodeComparison nodeComparison,
                                                        final MergeModeData<LightweightNode, TwoWayMergeDifference<LightweightNode>> mergeModeData,
                                                        final ParamDiffMergeVeto<TwoWayMergeParameterDiff, TwoWayMergeDifference<LightweightNode>> paramDiffMergeVeto,
                                                        final ComparisonType comparisonType) {
        final TwoWayMergeNodeComparison twoWayMergeNodeComparison = new TwoWayMergeNodeComparison(nodeComparison,
                mergeModeData, paramDiffMergeVeto, comparisonType);
        // Transform the results only once the instance is fully constructed
        twoWayMergeNodeComparison.transformComparisonResults();
        return twoWayMergeNodeComparison;
    }

    /**
     * @return the mergeset that will perform writing differences to the target document.
     */
    @Override
    protected MergeSet<LightweightParameter, TwoWayMergeParameterDiff> createMergeSet(final DiffResult<LightweightParameter, TwoWayMergeParameterDiff> parameterComparisonResult) {
        // Builds a controller that detects conflicts with TwoWayConflictPredicate and writes to
        // the TARGET side. The node difference is passed in as the parent of every parameter
        // difference.
        final MergeController<LightweightParameter, TwoWayMergeParameterDiff> mergeController =
                NodeMergeUtils.createParameterMergeController(
                        fMergeModeData.getDifference(),
                        parameterComparisonResult,
                        new ConflictDetector<LightweightParameter, TwoWayMergeParameterDiff>(new TwoWayConflictPredicate<LightweightParameter, TwoWayMergeParameterDiff>()),
                        new Retriever<DiffResult<LightweightNode, TwoWayMergeDifference<LightweightNode>>>() {
                            // The parent result is looked up on each get() call, not captured
                            // here, and getResultOrEmpty is asked for it each time.
                            @Override
                            public DiffResult<LightweightNode, TwoWayMergeDifference<LightweightNode>> get() {
                                return ComparisonUtils.getResultOrEmpty(fMergeModeData.getParent());
                            }
                        },
                        fCustomizationHandler,
                        fComparisonServiceSet,
                        TwoWayMergeChoice.TARGET,
                        fParamDiffMergeVeto);

        // Each call registers one more controller, and all of them are released together in
        // dispose.
        this.fDisposables.add(mergeController);

        return new TwoWayParameterMergeSet(mergeController);
    }

    /**
     * This may set a null target source when the node has no snippet on its target side.
     */
    @Override
    protected void addTargetSource(final MergeModeDataBuilder<LightweightParameter, TwoWayMergeParameterDiff> mergeModeDataBuilder) {
        mergeModeDataBuilder.setTargetSource(fTargetComparisonSource);
    }

    @Override
    protected DifferenceSet<LightweightParameter, TwoWayMergeParameterDiff> createTargetDocAndWrapDifferences(
            final DiffResult<LightweightParameter, TwoSourceDifference<LightweightParameter>> parentComparisonResult,
            final ImmutableBiMap.Builder<TwoSourceDifference<LightweightParameter>, TwoWayMergeParameterDiff> builder) {

        // Each raw difference is mapped to its wrapper in builder and added to the returned set,
        // so the base class can go from a raw difference to its wrapped one. The set keeps the
        // order in which getDifferences returns them.
        final Collection<TwoWayMergeParameterDiff> twoWayMergeParameterDiffs = new ArrayList<TwoWayMergeParameterDiff>();
        for (final TwoSourceDifference<LightweightParameter> d : parentComparisonResult.getDifferences()) {
            final TwoWayMergeParameterDiff wrapperDifference = createWrapperDifference(d);
            // This is the parameter the wrapper holds on the target side of the parameter
            // comparison. Below, it is swapped for the target node's parameter with the same name;
            // for example, a parameter named Gain becomes the target node's Gain, or null if the
            // wrapper has no parameter on that side.
            final LightweightParameter targetParameter = wrapperDifference.getSnippet(fMergeModeData.getDifference().getTargetSnippetChoice());
            wrapperDifference.setTargetSnippetChoice(fMergeModeData.getDifference().getTargetSnippetChoice(), getTargetParameter(targetParameter));
            builder.put(d, wrapperDifference);
            twoWayMergeParameterDiffs.add(wrapperDifference);
        }

        return new ArrayBackedDifferenceSet<>(twoWayMergeParameterDiffs);
    }

    /**
     * Returns null for null input. Otherwise the lookup is by name only, so a same-named parameter
     * in the target node counts as the match.
     */
    private LightweightParameter getTargetParameter(final LightweightParameter parameterFromOurNode) {
        final LightweightNode targetSourceNode = fMergeModeData.getDifference().getTargetSnippet();
        if (parameterFromOurNode == null) {
            return null;
        }
        return NodeComparisonUtils.getParameter(targetSourceNode, parameterFromOurNode.getName());
    }

    /**
     * The node-level difference from fMergeModeData, not the parameter difference, is the one that
     * carries the target choice. Together with fTargetComparisonSource it is shared by every
     * wrapper.
     */
    private TwoWayMergeParameterDiff createWrapperDifference(
            final TwoSourceDifference<LightweightParameter> twoWayMergeParameterDiff) {
        // We use fMergeModeData.getDifference() below because that is the difference that is targeted
        return new TwoWayMergeParameterDiff(twoWayMergeParameterDiff,
                fMergeModeData.getDifference(),
                fTargetComparisonSource
        );
    }

    /**
     * The base class is disposed first, then each registered controller. Clearing the list means a
     * second dispose call will not dispose those controllers again.
     */
    @Override
    public void dispose() {
        super.dispose();
        for (final Disposable disposable : fDisposables) {
            disposable.dispose();
        }
        fDisposables.clear();
    }

    /**
     * Does nothing, whether or not the merge completed.
     */
    @Override
    public void completeMerge(boolean mergeCompleted) {
    }

    /**
     * Returns the comparison type that was given to newInstance.
     */
    public ComparisonType getType() {
        return fComparisonType;
    }
}
