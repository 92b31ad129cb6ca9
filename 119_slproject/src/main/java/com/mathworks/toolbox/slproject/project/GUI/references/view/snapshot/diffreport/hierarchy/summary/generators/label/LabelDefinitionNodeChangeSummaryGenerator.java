/*
 * Adapts a LabelDefinitionNode from the diff tree to LabelDefinitionChangeSummaryGenerator.
 * canHandle accepts only that node type, and generateReport unwraps the node's change and
 * delegates. It passes a null path, which that generator does not read. The no-argument
 * constructor is used, so the line shows getLabelName.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.label;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.label.LabelDefinitionNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.NodeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.snapshot.label.changetypes.LabelDefinitionChange;

public class LabelDefinitionNodeChangeSummaryGenerator implements NodeSummaryGenerator
{

    @Override
    public boolean canHandle(HierarchicalNode<?, ProjectException> aDiffNode)
    {
        return aDiffNode instanceof LabelDefinitionNode;
    }

    @Override
    public String generateReport(HierarchicalNode<?, ProjectException> aLabelDefinitionNode)
    {
        LabelDefinitionChange lChange = ((LabelDefinitionNode) aLabelDefinitionNode).getChange();
        return new LabelDefinitionChangeSummaryGenerator().generateReport(lChange, null);
    }
}
