/*
 * Wraps only the target-side renderer in a ConflictIconCellRenderer, so conflicted parameter
 * differences show a conflict icon in the target column. The test is IsConflictedPredicate. On
 * every evaluation it reads the current comparison from the change notifier and takes its result
 * through ComparisonUtils.getResultOrEmpty. From that result it rebuilds the conflict predicate
 * from the difference graph model, and re-reads the conflict and automatic-merge detectors from
 * the merge set. A difference counts as conflicted only when the predicate says so and neither
 * detector reports it resolved. Because all of this is refreshed on each call, the icon follows
 * whichever comparison the notifier currently holds.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.table;

import com.mathworks.comparisons.compare.ComparisonUtils;
import com.mathworks.comparisons.compare.ConflictPredicate;
import com.mathworks.comparisons.compare.ConflictPredicateFactory;
import com.mathworks.comparisons.compare.MergeDiffResult;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.gui.hierarchical.merge.MergeUISideCustomization;
import com.mathworks.comparisons.gui.hierarchical.sub.SubUIInstanceData;
import com.mathworks.comparisons.gui.hierarchical.table.CellRendererTransformer;
import com.mathworks.comparisons.gui.util.UIChangeNotifier;
import com.mathworks.comparisons.merge.MergeDiffComparison;
import com.mathworks.comparisons.merge.MergeSet;
import com.mathworks.comparisons.merge.Resolvable;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.HasParent;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import javax.swing.table.TableCellRenderer;

import org.apache.commons.collections15.Predicate;

public class ConflictOverrideCellRendererTransformer<T extends Difference<LightweightParameter> & Mergeable<LightweightParameter> & HasParent<? extends Difference<LightweightNode>>> implements CellRendererTransformer {
    private final UIChangeNotifier<SubUIInstanceData<MergeDiffComparison<LightweightParameter, T>>> fChangeNotifier;
    private final ComparisonSide fTargetSide;
    private final ConflictPredicateFactory<T> fConflictPredicateFactory;

    public ConflictOverrideCellRendererTransformer(MergeUISideCustomization<LightweightParameter, T> uiCustomization,
                                                   UIChangeNotifier<SubUIInstanceData<MergeDiffComparison<LightweightParameter, T>>> changeNotifier) {
        // The target side and the predicate factory are read from the customization once, here,
        // and kept for the transformer's lifetime.
        fTargetSide = uiCustomization.getTargetSide();
        fConflictPredicateFactory = uiCustomization.getConflictPredicateFactory();
        fChangeNotifier = changeNotifier;
    }

    @Override
    public TableCellRenderer transform(TableCellRenderer key, ComparisonSide side) {
        // This is the reverse of CompareParameterCellTransformer: only the target side is
        // decorated, and source sides pass through untouched.
        if (!side.equals(fTargetSide)) {
            return key;
        }

        // Each transform call creates its own predicate instance, and each instance caches its own
        // detectors.
        return new ConflictIconCellRenderer<>(key, new IsConflictedPredicate<T>(fConflictPredicateFactory, fChangeNotifier));
    }

    /**
     * A predicate which tests if a particular difference is conflicting.
     */
    private static class IsConflictedPredicate<T extends Difference<LightweightParameter> & Mergeable<LightweightParameter>> implements Predicate<T> {
        private final ConflictPredicateFactory<T> fConflictPredicateFactory;
        private final UIChangeNotifier<SubUIInstanceData<MergeDiffComparison<LightweightParameter, T>>> fChangeNotifier;
        /**
         * This field and the two below it stay null until update() first runs. Any use of them
         * must therefore come after update().
         */
        private Resolvable<T> fConflictDetector;
        private Resolvable<T> fAutomaticMergeDetector;
        private ConflictPredicate<T> fConflictPredicate;

        /**
         * Construct an IsConflictedPredicate.
         *
         * @param conflictPredicateFactory The factory used to create the conflict predicate.
         * @param changeNotifier The notifier used to update this predicate on result update.
         */
        private IsConflictedPredicate(ConflictPredicateFactory<T> conflictPredicateFactory,
                                      UIChangeNotifier<SubUIInstanceData<MergeDiffComparison<LightweightParameter, T>>> changeNotifier) {
            fConflictPredicateFactory = conflictPredicateFactory;
            fChangeNotifier = changeNotifier;
        }

        @Override
        public boolean evaluate(T difference) {
            // Must run before the test: on the first call the three fields are still null, and
            // later calls need the latest comparison result.
            update();
            // For example, a difference the predicate flags as conflicted still gives false once
            // the conflict detector or the automatic-merge detector reports it resolved.
            return fConflictPredicate.isConflicted(difference) && !fConflictDetector.isResolved(difference) && !fAutomaticMergeDetector.isResolved(difference);
        }

        private void update() {
            MergeDiffResult<LightweightParameter, T> mergeResult = getResult();
            HierarchicalSideGraphModel model = mergeResult.getDifferenceGraphModel();
            fConflictPredicate = this.fConflictPredicateFactory.create(model);

            // The conflict and automatic-merge detectors both come from the same merge set, so the
            // two checks in evaluate see one consistent result.
            MergeSet<LightweightParameter, T> mergeSet = mergeResult.getMergeSet();
            fConflictDetector = mergeSet.getConflictDetector();
            fAutomaticMergeDetector = mergeSet.getAutomaticMergeDetector();
        }

        private MergeDiffResult<LightweightParameter, T> getResult() {
            // Reads the notifier's current instance data on every call, so a replaced comparison
            // is picked up on the next evaluate.
            MergeDiffComparison<LightweightParameter, T> comparison = fChangeNotifier.get().getComparison();
            return ComparisonUtils.getResultOrEmpty(comparison);
        }

    }
}
