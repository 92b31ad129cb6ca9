/*
 * Builds tree cell renderers for one comparison result. Every renderer shares the customization
 * handler, child comparison manager, parameters and background executor that were given once at
 * construction. Each renderer gets a retriever that reads the result's differences on every call
 * instead of holding a fixed set. No cell editor is offered: createEditor returns null.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;
import com.mathworks.toolbox.shared.computils.types.Retriever;

import java.util.concurrent.Executor;

import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

public class DeltaMJTreeCellRendererFactory<T extends Difference<LightweightNode>> implements TreeCellDisplayFactory {
    private final DiffResult<LightweightNode, T> fComparisonResult;
    private final ChildComparisonManager<T> fChildComparisonManager;
    private final ComparisonParameterSet fChildComparisonParameters;
    private final CustomizationHandler fCustomizationHandler;
    private final Executor fBackgroundExecutor;

    public DeltaMJTreeCellRendererFactory(DiffResult<LightweightNode, T> comparisonResult,
                                          ChildComparisonManager<T> childComparisonManager,
                                          CustomizationHandler customizationHandler,
                                          ComparisonParameterSet childComparisonParameters,
                                          Executor backgroundExecutor) {
        this.fComparisonResult = comparisonResult;
        this.fChildComparisonManager = childComparisonManager;
        this.fChildComparisonParameters = childComparisonParameters;
        this.fCustomizationHandler = customizationHandler;
        this.fBackgroundExecutor = backgroundExecutor;
    }

    @Override
    public TreeCellRenderer createRenderer() {
        return new DeltaMJTreeCellRenderer<T>(fCustomizationHandler, fChildComparisonManager, fChildComparisonParameters,
                new Retriever<DifferenceSet<LightweightNode, T>>() {
                    @Override
                    public DifferenceSet<LightweightNode, T> get() {
                        return fComparisonResult.getDifferences();
                    }
                }, fBackgroundExecutor);
    }

    @Override
    public TreeCellEditor createEditor() {
        return null;
    }
}
