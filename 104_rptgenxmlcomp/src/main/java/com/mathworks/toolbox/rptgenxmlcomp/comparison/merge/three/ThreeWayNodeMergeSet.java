/*
 * Bundles the merge machinery for one three-way diff result: a conflict detector, a merge
 * controller, an unmergeable-node detector, an automatic-merge detector and an auto-resolve
 * predicate. Every piece that needs structure reads the same difference graph model from that
 * result. The constructor builds them in dependency order, because the controller takes the
 * conflict detector and the unmergeable detector takes the controller. The getters return those
 * constructor-made instances.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.three;

import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.compare.HierarchyMovePredicate;
import com.mathworks.comparisons.compare.three.ThreeWayConflictPredicate;
import com.mathworks.comparisons.compare.three.ThreeWayMergeHierarchyMove;
import com.mathworks.comparisons.difference.HierarchicalDiffUtil;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.difference.three.ThreeMergeHierarchyUtil;
import com.mathworks.comparisons.difference.three.ThreeWayMergeChoice;
import com.mathworks.comparisons.difference.three.ThreeWayMergeDifference;
import com.mathworks.comparisons.merge.AutoResolvePredicate;
import com.mathworks.comparisons.merge.AutomaticMergeDetector;
import com.mathworks.comparisons.merge.ConflictDetector;
import com.mathworks.comparisons.merge.MergeController;
import com.mathworks.comparisons.merge.MergeSet;
import com.mathworks.comparisons.merge.Resolvable;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.NodeMergeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.UnMergeableNodeDetector;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;
import com.mathworks.toolbox.shared.computils.types.Retriever;

public class ThreeWayNodeMergeSet implements MergeSet<LightweightNode, ThreeWayMergeDifference<LightweightNode>> {
    /**
     * Marks differences as conflicts through ThreeWayConflictPredicate; it is both exposed as a
     * Resolvable and handed to the merge controller.
     */
    private final ConflictDetector<LightweightNode, ThreeWayMergeDifference<LightweightNode>> fNodeConflictDetector;
    /**
     * Built by NodeMergeUtils; ThreeWayMergeComparison registers its notification listener on this
     * instance.
     */
    private final MergeController<LightweightNode, ThreeWayMergeDifference<LightweightNode>> fNodeMergeController;
    private final UnMergeableNodeDetector<ThreeWayMergeDifference<LightweightNode>> fUnMergeableNodeDetector;
    private final AutomaticMergeDetector<LightweightNode, ThreeWayMergeDifference<LightweightNode>> fAutomaticMergeDetector;
    private final AutoResolvePredicate<ThreeWayMergeDifference<LightweightNode>> fAutoResolvePredicate;

    public ThreeWayNodeMergeSet(final DiffResult<LightweightNode, ThreeWayMergeDifference<LightweightNode>> result,
                                final CustomizationHandler customiztionHandler,
                                final AutoResolvePredicate<ThreeWayMergeDifference<LightweightNode>> autoResolvePredicate) {
        // Must be created before the controller below, which takes this detector as its first
        // argument.
        fNodeConflictDetector = new ConflictDetector<>(new ThreeWayConflictPredicate(
                result.getDifferenceGraphModel()));


        // The controller receives the conflict detector, the diff result, a three-way hierarchy
        // helper, the customization handler, three-way move detection and
        // ThreeWayMergeChoice.TARGET. The hierarchy helper and move detection are both bound to
        // the result's graph model.
        fNodeMergeController = NodeMergeUtils.createNodeMergeController(
                fNodeConflictDetector, result,
                new ThreeMergeHierarchyUtil(result.getDifferenceGraphModel()),
                customiztionHandler,
                new ThreeWayMergeHierarchyMove<>(result.getDifferenceGraphModel()),
                ThreeWayMergeChoice.TARGET);

        // Depends on the controller built just above, so this step cannot move earlier.
        fUnMergeableNodeDetector = new UnMergeableNodeDetector<>(
                fNodeMergeController,
                new Retriever<HierarchicalSideGraphModel<ThreeWayMergeDifference<LightweightNode>>>() {
                    public HierarchicalSideGraphModel<ThreeWayMergeDifference<LightweightNode>> get() {
                        return result.getDifferenceGraphModel();
                    }
                },
                SideUtil.THREE_CHOICE_SIDES);
        // Created with no arguments, so unlike the other detectors it is not tied to this diff
        // result.
        fAutomaticMergeDetector = new AutomaticMergeDetector<>();
        // Stored as given; in ThreeWayMergeComparison it is produced from the same diff result
        // passed to this constructor.
        fAutoResolvePredicate = autoResolvePredicate;
    }

    @Override
    public MergeController<LightweightNode, ThreeWayMergeDifference<LightweightNode>> getMergeController() {
        return fNodeMergeController;
    }

    /**
     * The detectors are returned through the Resolvable interface, so callers do not depend on
     * their concrete types.
     */
    @Override
    public Resolvable<ThreeWayMergeDifference<LightweightNode>> getConflictDetector() {
        return fNodeConflictDetector;
    }

    @Override
    public Resolvable<ThreeWayMergeDifference<LightweightNode>> getUnMergeableDetector() {
        return fUnMergeableNodeDetector;
    }

    @Override
    public Resolvable<ThreeWayMergeDifference<LightweightNode>> getAutomaticMergeDetector() {
        return fAutomaticMergeDetector;
    }

    @Override
    public AutoResolvePredicate<ThreeWayMergeDifference<LightweightNode>> getAutoResolvePredicate() {
        return fAutoResolvePredicate;
    }
}
