/*
 * Toolbar action that opens every node of both the left and right trees of a comparison report.
 * The trees are fetched from the stored report decoration on each click, not at construction.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.action;

import com.mathworks.comparisons.decorator.impl.AbstractComparisonAction;
import com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid.XMLCompActionIDExpand;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.DeltaMJTree;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.XMLComparisonReportDecoration;

import java.awt.event.ActionEvent;

/**
 * Expands all nodes in the left and right trees.
 * 
 */
public class ExpandAllAction extends AbstractComparisonAction
{
    private final transient XMLComparisonReportDecoration fReportDecoration;

    public ExpandAllAction(XMLComparisonReportDecoration reportDecoration)
    {
        super(XMLCompActionIDExpand.getInstance());
        fReportDecoration = reportDecoration;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        expandTree(fReportDecoration.getLeftTree());
        expandTree(fReportDecoration.getRightTree());
    }

    private static void expandTree(DeltaMJTree tree)
    {
        // Expanding from the model root covers the whole tree; a null tree is not checked and
        // would fail here.
        tree.expandFrom(tree.getModel().getRoot());
    }
}
