/*
 * Adds the resolved-unmergeable icon decorator to renderers for the merge target side only; other
 * sides get the base renderer back unchanged. The predicate it installs reads the comparison held
 * by the change notifier on every evaluation. The icon therefore follows the current merge state
 * without the renderer being rebuilt.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.table;

import com.mathworks.comparisons.compare.ComparisonUtils;
import com.mathworks.comparisons.compare.MergeDiffResult;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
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

public class ResolvedUnmergeableIconOverrideCellRendererTransformer<T extends Difference<LightweightParameter> & Mergeable<LightweightParameter> & HasParent<? extends Difference<LightweightNode>>>
    implements CellRendererTransformer
{
    private final UIChangeNotifier<SubUIInstanceData<MergeDiffComparison<LightweightParameter, T>>> fChangeNotifier;
    private final ComparisonSide fTargetSide;

    public ResolvedUnmergeableIconOverrideCellRendererTransformer(
        MergeUISideCustomization<LightweightParameter, T> uiCustomization,
        UIChangeNotifier<SubUIInstanceData<MergeDiffComparison<LightweightParameter, T>>> changeNotifier)
    {
        fChangeNotifier = changeNotifier;
        // The target side is read once here, and transform compares every requested side against
        // it.
        fTargetSide = uiCustomization.getTargetSide();
    }

    public TableCellRenderer transform(TableCellRenderer baseRenderer, ComparisonSide side)
    {
        return side.equals(fTargetSide)
            ? new ResolvedUnMergeableIconCellRenderer(baseRenderer, new IsResolvedUnmergeablePredicate<T>(fChangeNotifier))
            : baseRenderer;
    }

    /**
     * The two detector fields hold state that update overwrites before every test, so they reflect
     * the comparison current at paint time rather than the one present when the predicate was
     * made.
     */
    private static class IsResolvedUnmergeablePredicate<T extends Difference<LightweightParameter> & Mergeable<LightweightParameter>>
        implements Predicate<T>
    {
        private final UIChangeNotifier<SubUIInstanceData<MergeDiffComparison<LightweightParameter, T>>> fChangeNotifier;
        private Resolvable<T> fUnMergeableDetector;
        private Resolvable<T> fAutomaticMergeDetector;

        private IsResolvedUnmergeablePredicate(
            UIChangeNotifier<SubUIInstanceData<MergeDiffComparison<LightweightParameter, T>>> changeNotifier)
        {
            fChangeNotifier = changeNotifier;
        }

        public boolean evaluate(T object)
        {
            update();
            // True only when the unmergeable detector reports the difference resolved and the
            // automatic-merge detector does not.
            return fUnMergeableDetector.isResolved(object) && !fAutomaticMergeDetector.isResolved(object);
        }

        private void update()
        {
            // Refetched on each call because the notifier's comparison can change between paints.
            MergeSet result = getResult().getMergeSet();
            fUnMergeableDetector = result.getUnMergeableDetector();
            fAutomaticMergeDetector = result.getAutomaticMergeDetector();
        }

        private MergeDiffResult<LightweightParameter, T> getResult()
        {
            // Reads whichever comparison the notifier holds at this moment.
            return ComparisonUtils.getResultOrEmpty(fChangeNotifier.get().getComparison());
        }
    }
}
