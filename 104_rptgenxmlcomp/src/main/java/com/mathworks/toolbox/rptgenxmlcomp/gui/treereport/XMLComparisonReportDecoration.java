/*
 * Gives access to the parts of a two-sided XML comparison report: its left and right trees,
 * difference table, listeners, executor, action manager and child comparison manager, on top of
 * the report customization it extends.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.report.ActionManager;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.gui.XMLComparisonReportCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.gui.node.NodePainter;

import java.util.Collection;
import java.util.concurrent.ExecutorService;

/**
 * Decoration of an XMLComparison report
 */
public interface XMLComparisonReportDecoration<D extends TwoSourceDifference<LightweightNode>>
        extends XMLComparisonReportCustomization<XMLComparison> {

    /**
     * D fixes the difference type that both trees and the painter work with.
     */
    DeltaMJTree<D> getLeftTree();

    Collection<ComparisonReportListener> getListeners();

    DeltaMJTree<D> getRightTree();

    DeltaMJTable getTable();

    XMLComparison getXMLComparison();

    void setNodePainter(NodePainter<D> nodePainter);

    /**
     * Replaces the difference table shown in the report.
     */
    void setTable(DeltaMJTable table);

    ExecutorService getSingleThreadExecutor();

    ActionManager getActionManager();

    ChildComparisonManager getChildComparisonManager();
}
