/*
 * Builds the parameter table for one comparison side and keeps it in step with the filtered
 * comparison. A listener on the notifier runs on the event thread. It refreshes the table from the
 * current comparison, using an empty result when there is none, and then revalidates the
 * scroll-pane container so its preferred height follows the new rows. The listener is also fired
 * once during construction, so the table is filled before the component is first shown.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.node;

import com.mathworks.comparisons.compare.ComparisonUtils;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.gui.hierarchical.sub.SubUIInstanceData;
import com.mathworks.comparisons.gui.hierarchical.table.ColumnCellSet;
import com.mathworks.comparisons.gui.report.GUIUtil;
import com.mathworks.comparisons.gui.util.OnlyEDTUIDataChangeListener;
import com.mathworks.comparisons.gui.util.UIChangeNotifier;
import com.mathworks.comparisons.gui.util.UIDataChangeListener;
import com.mathworks.comparisons.merge.MergeDiffComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.JComponent;

/**
 * UI for the view showing the (source) parameters of the currently selected difference(s).
 */
public class SourceParameterTableUI<T extends Difference<LightweightParameter> & Mergeable<LightweightParameter>> implements ComponentBuilder {

    private final DiffTreeParameterTable<T> fDiffTreeParameterTable;
    private final ParameterTableContainer fParameterTableContainer;

    public SourceParameterTableUI(ComparisonSide side,
                                  UIChangeNotifier<SubUIInstanceData<MergeDiffComparison<LightweightParameter,T>>> filteredComparisonNotifier,
                                  ColumnCellSet diffColumnCellSet) {
        fDiffTreeParameterTable = new DiffTreeParameterTable<T>(side,diffColumnCellSet);
        // The container's component name is the side's component ID followed by "TableContainer".
        fParameterTableContainer = new ParameterTableContainer(fDiffTreeParameterTable, GUIUtil.getComponentIDForSide(side) + "TableContainer");

        // The parameter table is updated on the EDT when the filtered comparison changes.
        final UIDataChangeListener listener = new OnlyEDTUIDataChangeListener() {

            protected void changed() {
                    // The table is updated before the container is validated, so validate()
                    // measures the new rows' heights.
                    fDiffTreeParameterTable.update(ComparisonUtils.getResultOrEmpty(filteredComparisonNotifier.get().getComparison()));
                fParameterTableContainer.getComponent().validate();
            }
        };
        filteredComparisonNotifier.addListener(listener);
        // initial update on EDT.
        listener.updateOnEDT(null);
    }

    public JComponent getComponent() {
        return fParameterTableContainer.getComponent();
    }
}
