/*
 * Stand-in for the host comparison tool's customization of a report table's cells
 * (com.mathworks.comparisons.gui.hierarchical.table.TableCellCustomization): makes the renderer layer of
 * the table for a comparison shown there.
 */
package com.mathworks.comparisons.gui.hierarchical.table;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.gui.hierarchical.TableRepaintNotifier;
import com.mathworks.comparisons.gui.hierarchical.color.ColorHandlersStore;
import com.mathworks.comparisons.gui.hierarchical.sub.SubUIInstanceData;
import com.mathworks.comparisons.gui.util.UIChangeNotifier;
import com.mathworks.comparisons.merge.MergeDiffComparison;

public interface TableCellCustomization<S, T extends Difference<S>> {
    CellRendererTransformer create(UIChangeNotifier<SubUIInstanceData<MergeDiffComparison<S, T>>> comparisonNotifier,
                                   ColorHandlersStore<S, T, MergeDiffComparison<S, T>> colorHandlers,
                                   TableRepaintNotifier repaintNotifier);
}
