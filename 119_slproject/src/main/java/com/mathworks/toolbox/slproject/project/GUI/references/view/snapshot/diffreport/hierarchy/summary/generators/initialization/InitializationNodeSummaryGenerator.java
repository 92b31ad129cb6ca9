/*
 * Adapts a tree node holding an initialization change to InitializationChangeSummaryGenerator.
 * canHandle accepts only InitializationDiffNode, and generateReport unwraps that node's
 * InitFileChange and delegates. The path is passed as null, which is fine because that generator
 * never reads it. A fresh generator is created on each call; it holds no state.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.initialization;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.initialization.InitializationDiffNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.NodeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.snapshot.iniitialization.changetypes.InitFileChange;

public class InitializationNodeSummaryGenerator implements NodeSummaryGenerator
{

    @Override
    public boolean canHandle(HierarchicalNode<?, ProjectException> aInit)
    {
        return aInit instanceof InitializationDiffNode;
    }

    @Override
    public String generateReport(HierarchicalNode<?, ProjectException> aDiffInit)
    {
        InitFileChange lInitChange = ((InitializationDiffNode) aDiffInit).getChange();
        return new InitializationChangeSummaryGenerator().generateReport( lInitChange, null);
    }


}
