/*
 * Compares the parameters of one node across the base, theirs and mine sides and packages the
 * outcome as a merge diff result. The constructor builds a per-parameter difference factory, wraps
 * the whole computation in a future task and runs it before returning, so getResult hands back a
 * future that is already done. Inside the task the parameter diff result is computed first; the
 * merge set from the injected factory, the merge metrics and the result object are then all built
 * around that same diff result. The nested factory decides for each parameter name whether theirs
 * and mine changed from base, and whether they differ from each other, by matching partnered nodes
 * in the generator's side maps.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.compare;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.mathworks.comparisons.compare.BasicMergeDiffResult;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.compare.DifferenceChangesPredicate;
import com.mathworks.comparisons.compare.MergeDiffResult;
import com.mathworks.comparisons.compare.three.ThreeWayConflictPredicate;
import com.mathworks.comparisons.compare.three.ThreeWayMergeHierarchyMove;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.difference.three.ThreeMergeHierarchyUtil;
import com.mathworks.comparisons.difference.three.ThreeSourceDifferenceState;
import com.mathworks.comparisons.difference.three.ThreeWayDiffStates;
import com.mathworks.comparisons.difference.three.ThreeWayMergeDifference;
import com.mathworks.comparisons.difference.three.ThreeWaySourceChoice;
import com.mathworks.comparisons.difference.two.TwoSourceDifferenceState;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.merge.DifferenceMergeMetrics;
import com.mathworks.comparisons.merge.MergeDiffComparison;
import com.mathworks.comparisons.merge.MergeSet;
import com.mathworks.comparisons.merge.ThreeWayAutoMerge;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node.ThreeTreeNodeDifferenceGenerator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.ParameterDifferenceGenerator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.ThreeParameterDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.ThreeSourceParameterDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.ThreeWayMergeParameterDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

public class ThreeWayMergeNodeComparison implements MergeDiffComparison<LightweightParameter, ThreeWayMergeParameterDifference> {

    private final ThreeWayMergeDifference<LightweightNode> fNodeDifference;
    /**
     * Holds the task created in the constructor, so it is already done by the time any caller can
     * reach it.
     */
    private final ListenableFuture<MergeDiffResult<LightweightParameter, ThreeWayMergeParameterDifference>> fMergeResult;
    private final ThreeParameterMergeSetFactory fThreeParameterMergeSetFactory;
    private final ComparisonServiceSet fComparisonServiceSet;
    private final ComparisonType fComparisonType;

    /**
     * Assigned from inside the task's call method, which runs within the constructor; the same
     * object becomes the future's value.
     */
    private volatile MergeDiffResult<LightweightParameter, ThreeWayMergeParameterDifference> fMergeDiffResult;

    public ThreeWayMergeNodeComparison(final ThreeWayMergeDifference<LightweightNode> nodeDifference,
                                       final ComparisonServiceSet comparisonServiceSet,
                                       final ThreeTreeNodeDifferenceGenerator diffGen,
                                       final DiffResult<LightweightNode, ThreeWayMergeDifference<LightweightNode>> parentResult,
                                       final ThreeParameterMergeSetFactory threeParameterMergeSetFactory,
                                       final ComparisonType comparisonType) {

        fComparisonServiceSet = comparisonServiceSet;
        fNodeDifference = nodeDifference;
        fThreeParameterMergeSetFactory = threeParameterMergeSetFactory;
        fComparisonType = comparisonType;

        // Captures the node difference and the generator so that NodeComparisonUtils.runThreeWay
        // can turn each parameter name into a three-source difference.
        final ParameterDifferenceGenerator.ParameterDifferenceFactory<ThreeSourceParameterDifference> diffFactory = new ThreeParamDiffFactory(fNodeDifference, diffGen);
        final ListenableFutureTask<MergeDiffResult<LightweightParameter, ThreeWayMergeParameterDifference>> task =
                                    ListenableFutureTask.create(
                                new Callable<MergeDiffResult<LightweightParameter, ThreeWayMergeParameterDifference>>() {
                                    public MergeDiffResult<LightweightParameter, ThreeWayMergeParameterDifference> call() throws Exception {

                                        // The task is run synchronously in the constructor, so the result is available straight away.
                                        DiffResult<LightweightParameter, ThreeWayMergeParameterDifference> difference = NodeComparisonUtils.runThreeWay(nodeDifference, diffFactory);

                                        // we create the merge set with the additional diff result
                                        final MergeSet<LightweightParameter, ThreeWayMergeParameterDifference> threeMergeSet =
                                                                fThreeParameterMergeSetFactory.create(fNodeDifference, parentResult, difference, fComparisonServiceSet);

                                        // we create the merge metrics object with the diff result
                                        final DifferenceMergeMetrics<LightweightParameter, ThreeWayMergeParameterDifference> mergeMetrics =
                                                new DifferenceMergeMetrics<LightweightParameter, ThreeWayMergeParameterDifference>(threeMergeSet,
                                                                                                                                  difference.getDifferences(),
                                                                                                                                  new ThreeWayConflictPredicate(difference.getDifferenceGraphModel()),
                                                                                                                                  new DifferenceChangesPredicate(new ThreeWayMergeHierarchyMove(difference.getDifferenceGraphModel()),
                                                                                                                                                                 SideUtil.THREE_CHOICE_SIDES),
                                                                                                                                  new ThreeMergeHierarchyUtil(difference.getDifferenceGraphModel()),
                                                                                                                                  SideUtil.THREE_CHOICE_SIDES);

                                        // The second argument is an empty map, so the result
                                        // carries no extra entries of that kind; the auto-merge
                                        // and logger are fresh or taken from the service set.
                                        fMergeDiffResult =
                                                new BasicMergeDiffResult<LightweightParameter, ThreeWayMergeParameterDifference>(difference,
                                                                                                                                Collections.emptyMap(),
                                                                                                                                mergeMetrics,
                                                                                                                                threeMergeSet,
                                                                                                                                new ThreeWayAutoMerge(),
                                                                                                                                fComparisonServiceSet.getLogger());
                                        return fMergeDiffResult;
                                    }
                                });
        // Because FutureTask.run captures exceptions, a failure in call does not escape the
        // constructor; it is stored in the future and surfaces when the result is read.
        task.run();
        fMergeResult = task;
    }


    /**
     * Does nothing; the flag is ignored.
     */
    public void completeMerge(final boolean isMergeAllowed) {
    }


    /**
     * Does nothing.
     */
    public void dispose() {
    }


    /**
     * Always returns the same future, which is complete once construction has finished.
     */
    public ListenableFuture<MergeDiffResult<LightweightParameter, ThreeWayMergeParameterDifference>> getResult() {
        return fMergeResult;
    }

    public ComparisonType getType() {
        return fComparisonType;
    }

    /**
     * Builds a ThreeParameterDifference for a parameter name using the one node difference and
     * generator given at construction. Each call reads the generator's side maps afresh, so
     * results follow whatever state the generator holds at that time.
     */
    private static class ThreeParamDiffFactory implements ParameterDifferenceGenerator.ParameterDifferenceFactory<ThreeSourceParameterDifference> {

        private final ThreeWayMergeDifference<LightweightNode> fNodeDifference;
        private final ThreeTreeNodeDifferenceGenerator fDiffGen;

        public ThreeParamDiffFactory(ThreeWayMergeDifference<LightweightNode> nodeDifference, ThreeTreeNodeDifferenceGenerator diffGen) {
            fNodeDifference = nodeDifference;
            fDiffGen = diffGen;
        }

        @Override
        public ThreeSourceParameterDifference createDifference(final String parameterName) {

            // A side that lacks the parameter yields null from the map, and that null is passed on
            // unchanged as param1, param2 or param3.
            Map<ThreeWaySourceChoice, LightweightParameter> sideMap = NodeComparisonUtils.getThreeSideParameterMap(fNodeDifference, parameterName);

            // Each flag compares base with one side only; it is false whenever either side's node
            // snippet is null (see isParChanged).
            boolean theirsChanged = isParChanged(parameterName, fDiffGen, ThreeWaySourceChoice.BASE, ThreeWaySourceChoice.THEIRS);
            boolean minesChanged = isParChanged(parameterName, fDiffGen, ThreeWaySourceChoice.BASE, ThreeWaySourceChoice.MINE);

            LightweightParameter param1 = sideMap.get(ThreeWaySourceChoice.BASE);
            LightweightParameter param2 = sideMap.get(ThreeWaySourceChoice.THEIRS);
            LightweightParameter param3 = sideMap.get(ThreeWaySourceChoice.MINE);

            // The two-side states describe base against theirs and base against mine, built from
            // the snippets and the change flags just computed.
            final TwoSourceDifferenceState stateBT =
                    TwoSourceDifferenceState.fromSnippets(param1, param2, theirsChanged);

            final TwoSourceDifferenceState stateBM =
                    TwoSourceDifferenceState.fromSnippets(param1, param3, minesChanged);

            boolean theirsMineModified;
            // if theirs and mine are both INSERTED or both MODIFIED, compare theirs with mine directly
            if ((stateBT.equals(TwoSourceDifferenceState.INSERTED) && stateBM.equals(TwoSourceDifferenceState.INSERTED))
                    || (stateBT.equals(TwoSourceDifferenceState.MODIFIED) && stateBM.equals(TwoSourceDifferenceState.MODIFIED))) {
                // This uses the THEIRS-to-MINE maps of the generator, the same partner test as the
                // base comparisons.
                theirsMineModified = isParChanged(parameterName, fDiffGen, ThreeWaySourceChoice.THEIRS, ThreeWaySourceChoice.MINE);
            } else {
                // In every other combination, the three-way states are derived from the three
                // parameters and both change flags. Theirs and mine count as modified only when
                // the derived THEIRS/MINE state is MODIFIED.
                final Collection<ThreeSourceDifferenceState> states =
                        ThreeWayDiffStates.deriveMineTheirs(param1, param2, param3, theirsChanged, minesChanged);

                // Exactly one derived state is expected. With assertions disabled, only the first
                // element is read.
                assert (states.size() == 1);
                theirsMineModified = states.iterator().next().getTwoSourceState(ThreeWaySourceChoice.THEIRS, ThreeWaySourceChoice.MINE).equals(TwoSourceDifferenceState.MODIFIED);
            }

            // The parameters are passed in base, theirs, mine order, matching the order of the two
            // change flags.
            return new ThreeParameterDifference(fNodeDifference, param1, param2, param3, theirsChanged, minesChanged, theirsMineModified);

        }

        /**
         * Reports whether parameterName differs between the nodes on two sides of this node
         * difference. Each side's node is looked up by cross-comparison ID in the generator map
         * for that direction of comparison, and the result is true only when the two looked-up
         * nodes are partners and their parameters have intrinsic changes.
         */
        private boolean isParChanged(String parameterName, ThreeTreeNodeDifferenceGenerator diffGen, ThreeWaySourceChoice choice1, ThreeWaySourceChoice choice2) {

            LightweightNode node1 = fNodeDifference.getSnippet(choice1);
            if (node1 == null) return false;

            LightweightNode node2 = fNodeDifference.getSnippet(choice2);
            if (node2 == null) return false;

            // There is one map per direction, because the node found for choice1 comes from the
            // choice1-versus-choice2 map and the node for choice2 from the reverse map.
            Map<String, LightweightNode> map1 = diffGen.getNodeTreeMapForSideDiff(choice1, choice2);
            Map<String, LightweightNode> map2 = diffGen.getNodeTreeMapForSideDiff(choice2, choice1);

            LightweightNode nodeEntry1 = map1.get(node1.getCrossComparisonID());
            LightweightNode nodeEntry2 = map2.get(node2.getCrossComparisonID());

            // Either node entry may be null here if its ID is missing from the map; the partner
            // check below then yields false.
            LightweightParameter param1 = NodeComparisonUtils.getParameter(nodeEntry1, parameterName);
            LightweightParameter param2 = NodeComparisonUtils.getParameter(nodeEntry2, parameterName);

            // changed only if the nodes are partners and the parameter has intrinsic changes
            return (nodeEntry1 != null
                    && nodeEntry1.getPartner() != null
                    && nodeEntry1.getPartner().equals(nodeEntry2)
                    && NodeComparisonUtils.hasIntrinsicChanges(param1, param2));

        }


    }


}
