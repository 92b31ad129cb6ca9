/*
 * Toolbar action that folds both the left and right trees of a comparison report back to their
 * roots. It keeps the report decoration given at construction and fetches the two trees from it on
 * each click, so it always acts on the trees the decoration currently holds.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.action;

import com.mathworks.comparisons.decorator.impl.AbstractComparisonAction;
import com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid.XMLCompActionIDCollapse;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.DeltaMJTree;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.XMLComparisonReportDecoration;

import java.awt.event.ActionEvent;

/**
 * Collapse all nodes in both the left and right tree.
 * 
 */
public class CollapseAllAction extends AbstractComparisonAction
{
    private final transient XMLComparisonReportDecoration fReportDecoration;

    public CollapseAllAction(XMLComparisonReportDecoration reportDecoration)
    {
        super(XMLCompActionIDCollapse.getInstance());
        fReportDecoration = reportDecoration;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        collapseTree(fReportDecoration.getLeftTree());
        collapseTree(fReportDecoration.getRightTree());
    }

    private static void collapseTree(DeltaMJTree tree)
    {
        // Collapsing from the model root folds the whole tree.
        tree.collapseFrom(tree.getModel().getRoot());
    }

}
