/*
 * Builds the target parameter table in choice mode and keeps it in step with a comparison
 * notifier. The table is created from the current comparison result, or from an empty result when
 * there is none. It is then placed in a ParameterTableContainer, whose component is what
 * getComponent returns. A listener on the notifier pushes each new result into the table through
 * update and then revalidates the container.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.node;

import com.mathworks.comparisons.compare.ComparisonUtils;
import com.mathworks.comparisons.compare.MergeDiffResult;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.gui.hierarchical.merge.MergeUISideCustomization;
import com.mathworks.comparisons.gui.hierarchical.sub.SubUIInstanceData;
import com.mathworks.comparisons.gui.hierarchical.table.ColumnCellSet;
import com.mathworks.comparisons.gui.util.OnlyEDTUIDataChangeListener;
import com.mathworks.comparisons.gui.util.UIChangeNotifier;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.merge.MergeDiffComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.JComponent;

public class ChoiceParameterTableUI<T extends Difference<LightweightParameter> & Mergeable<LightweightParameter>>
        implements ComponentBuilder {

    private final ChoiceParameterTable<T> fChoiceParameterTable;
    private final ParameterTableContainer fParameterTableContainer;
    
    public ChoiceParameterTableUI(ComparisonServiceSet comparisonServiceSet,
                                  final UIChangeNotifier<SubUIInstanceData<MergeDiffComparison<LightweightParameter, T>>> comparisonNotifier,
                                  MergeUISideCustomization<LightweightParameter, T> sideCustomization,
                                  ColumnCellSet cellSet) {
        // getResultOrEmpty means construction does not depend on a comparison result existing yet;
        // the merge controller is taken from whichever result comes back.
        MergeDiffResult<LightweightParameter, T> result = ComparisonUtils.getResultOrEmpty(comparisonNotifier.get().getComparison());
        fChoiceParameterTable = new ChoiceParameterTable<T>(sideCustomization.getColors(), result.getMergeSet().getMergeController(), sideCustomization, comparisonServiceSet, cellSet);
        fChoiceParameterTable.setName("targetParameterTable");
        fParameterTableContainer = new ParameterTableContainer(fChoiceParameterTable, "targetTableContainer");
        OnlyEDTUIDataChangeListener listener = new OnlyEDTUIDataChangeListener() {
            // Runs on the EDT, and validate follows the update so the container lays out again
            // around the refreshed table.
            protected void changed() {
                fChoiceParameterTable.update(ComparisonUtils.getResultOrEmpty(comparisonNotifier.get().getComparison()));
                fParameterTableContainer.getComponent().validate();
            }
        };
        comparisonNotifier.addListener(listener);
        // Called once right away so the table shows the current result without waiting for the
        // first notification.
        listener.updateOnEDT(null);
    }

    @Override
    public JComponent getComponent() {
        return fParameterTableContainer.getComponent();
    }
    
}
