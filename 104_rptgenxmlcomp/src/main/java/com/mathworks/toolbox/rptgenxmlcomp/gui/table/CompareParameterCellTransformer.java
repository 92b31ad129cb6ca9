/*
 * Adds compare buttons to parameter cells on the source sides of a merge table and leaves
 * target-side cells as they are. The constructor stores the comparison and UI services. It also
 * builds one CompareButtonVisibilityManager from the change notifier, the repaint notifier and the
 * customization's source sides. Every renderer returned by transform shares that manager. For each
 * non-target side, transform builds a fresh TwoParameterComparisonActionFactory from the
 * comparison services, the UI background executor and the child comparison manager, then wraps the
 * base renderer in a CompareButtonPaintingRenderer.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.table;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.gui.hierarchical.TableRepaintNotifier;
import com.mathworks.comparisons.gui.hierarchical.merge.MergeUISideCustomization;
import com.mathworks.comparisons.gui.hierarchical.sub.SubUIInstanceData;
import com.mathworks.comparisons.gui.hierarchical.table.CellRendererTransformer;
import com.mathworks.comparisons.gui.hierarchical.util.UIServiceSet;
import com.mathworks.comparisons.gui.util.UIChangeNotifier;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.merge.MergeDiffComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.HasParent;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.gui.CompareButtonVisibilityManager;
import com.mathworks.toolbox.rptgenxmlcomp.gui.action.TwoParameterComparisonActionFactory;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.ChildComparisonManager;

import javax.swing.table.TableCellRenderer;

/**
 * T must be a two-source parameter difference that is also mergeable and can reach its parent node
 * difference. The same T ties together the customization, the change notifier and the visibility
 * manager.
 */
public class CompareParameterCellTransformer<T extends TwoSourceDifference<LightweightParameter> & Mergeable<LightweightParameter> & HasParent<? extends TwoSourceDifference<LightweightNode>>> implements CellRendererTransformer {
    private final ComparisonServiceSet fServiceSet;
    private final UIServiceSet fUIServiceSet;
    private final MergeUISideCustomization<LightweightParameter, T> fUICustomization;
    private final ChildComparisonManager<TwoSourceDifference<LightweightNode>> fChildComparisonManager;
    private final CompareButtonVisibilityManager<LightweightParameter, T> fCompareButtonVisibilityManager;

    public CompareParameterCellTransformer(ComparisonServiceSet serviceSet, UIServiceSet uiServiceSet, MergeUISideCustomization<LightweightParameter, T> uiCustomization,
                                            ChildComparisonManager<TwoSourceDifference<LightweightNode>> childComparisonManager,
                                            UIChangeNotifier<SubUIInstanceData<MergeDiffComparison<LightweightParameter, T>>> uiChangeNotifier,
                                            TableRepaintNotifier repaintNotifier) {
        fServiceSet = serviceSet;
        fUIServiceSet = uiServiceSet;
        fUICustomization = uiCustomization;
        fChildComparisonManager = childComparisonManager;
        // Built once per transformer rather than once per transform call, so renderers for
        // different sides share a single visibility state. It is given only the source sides,
        // which matches transform never wrapping the target side.
        fCompareButtonVisibilityManager = new CompareButtonVisibilityManager<LightweightParameter, T>(uiChangeNotifier, repaintNotifier, uiCustomization.getSourceSides());
    }

    @Override
    public TableCellRenderer transform(TableCellRenderer baseRenderer, ComparisonSide side) {
        // The target side gets the base renderer back unwrapped, so cells in that column never
        // show a compare button.
        if (side.equals(fUICustomization.getTargetSide())) {
            return baseRenderer;
        }

        // Each transform call builds its own action factory, so no two returned renderers share
        // one.
        TwoParameterComparisonActionFactory actionFactory = new TwoParameterComparisonActionFactory<>(fServiceSet,
            fUIServiceSet.getBackgroundExecutor(),
            fChildComparisonManager
        );
        return new CompareButtonPaintingRenderer<>(baseRenderer, side, fCompareButtonVisibilityManager, actionFactory);
    }
}
