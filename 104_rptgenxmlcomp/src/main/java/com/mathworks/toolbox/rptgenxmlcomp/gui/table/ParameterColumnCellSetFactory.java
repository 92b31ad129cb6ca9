/*
 * Creates the column cell set for each side of a parameter merge table. The constructor builds one
 * colour handler store covering every side the UI customization reports. It passes that store,
 * with the change notifier and repaint notifier, to the base cell customization to obtain a
 * renderer transformer. Every call to create shares that store and transformer, and the cell set
 * class it returns depends on whether the requested side is the merge target.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.table;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.gui.hierarchical.TableRepaintNotifier;
import com.mathworks.comparisons.gui.hierarchical.color.ColorHandlersStore;
import com.mathworks.comparisons.gui.hierarchical.merge.MergeUISideCustomization;
import com.mathworks.comparisons.gui.hierarchical.sub.SubUIInstanceData;
import com.mathworks.comparisons.gui.hierarchical.table.CellRendererTransformer;
import com.mathworks.comparisons.gui.hierarchical.table.ColumnCellSet;
import com.mathworks.comparisons.gui.hierarchical.table.ColumnCellSetFactory;
import com.mathworks.comparisons.gui.hierarchical.table.TableCellCustomization;
import com.mathworks.comparisons.gui.hierarchical.util.UIServiceSet;
import com.mathworks.comparisons.gui.util.UIChangeNotifier;
import com.mathworks.comparisons.merge.AttachableMetricsListener;
import com.mathworks.comparisons.merge.MergeDiffComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

public class ParameterColumnCellSetFactory<T extends Difference<LightweightParameter> & Mergeable<LightweightParameter>>
    implements ColumnCellSetFactory
{
    private final CellRendererTransformer fCellDecoratorCustomization;
    private final ColorHandlersStore<LightweightParameter, T, MergeDiffComparison<LightweightParameter, T>> fColorHandlersStore;
    private final MergeUISideCustomization<LightweightParameter, T> fUICustomization;
    private final UIServiceSet fUIServiceSet;

    public ParameterColumnCellSetFactory(
        UIServiceSet uiServiceSet,
        TableCellCustomization<LightweightParameter, T> baseTableCellCustomization,
        MergeUISideCustomization<LightweightParameter, T> uiCustomization,
        UIChangeNotifier<SubUIInstanceData<MergeDiffComparison<LightweightParameter, T>>> changeNotifier,
        AttachableMetricsListener mergePerformanceListener,
        TableRepaintNotifier tableRepaintNotifier)
    {
        fUIServiceSet = uiServiceSet;
        fUICustomization = uiCustomization;
        // A single store spans all sides, so the cell sets that create returns for different sides
        // draw their colours from the same handlers.
        fColorHandlersStore = new ColorHandlersStore<LightweightParameter, T,
            MergeDiffComparison<LightweightParameter, T>>(fUICustomization.getColorHandlersFactory(), changeNotifier,
                SideUtil.getAllSides(fUICustomization), mergePerformanceListener);
        // The transformer must be built after the store because it takes the store as an argument.
        fCellDecoratorCustomization = baseTableCellCustomization.create(changeNotifier, fColorHandlersStore,
            tableRepaintNotifier);
    }

    public ColumnCellSet create(ComparisonSide side)
    {
        // The target side gets the choice cell set, which is given no side; every other side gets
        // a diff-tree cell set bound to that side.
        return fUICustomization.getTargetSide().equals(side)
            ? new ChoiceParameterColumnCellSet<T>(fUIServiceSet.getFindAppSet(), fCellDecoratorCustomization, fColorHandlersStore,
                                                  fUICustomization)
            : new DiffTreeParameterColumnCellSet<T>(fUIServiceSet.getFindAppSet(), fCellDecoratorCustomization,
                                                    fColorHandlersStore, fUICustomization, side);
    }
}
