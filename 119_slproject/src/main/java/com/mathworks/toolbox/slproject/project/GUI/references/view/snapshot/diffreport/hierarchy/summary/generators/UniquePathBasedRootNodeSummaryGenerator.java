/*
 * Summarises a root diff node by walking its direct children and handing each child that the
 * delegate generator accepts to that delegate. Subclasses supply only the root check in canHandle
 * and the child generator. Rejected children are skipped without output. Each accepted child's
 * text is followed by a newline, so a root with no accepted children yields an empty string.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.generic.UniquePathBasedRootHierarchicalNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.NodeSummaryGenerator;

public abstract class UniquePathBasedRootNodeSummaryGenerator implements NodeSummaryGenerator
{
    /**
     * The delegate both decides which children count, through canHandle, and renders them; it is
     * fixed at construction.
     */
    private final NodeSummaryGenerator fChildNodeSummaryGenerator;

    protected UniquePathBasedRootNodeSummaryGenerator(NodeSummaryGenerator aChildNodeGenerator)
    {
        fChildNodeSummaryGenerator = aChildNodeGenerator;
    }

    @Override
    public String generateReport(HierarchicalNode<?, ProjectException> aDiffNode)
    {
        // The cast assumes canHandle was checked first; a node of any other type throws
        // ClassCastException here.
        UniquePathBasedRootHierarchicalNode lNodeForRoot = (UniquePathBasedRootHierarchicalNode)aDiffNode;
        StringBuilder lStringBuilder = new StringBuilder();

        for(HierarchicalNode lNode : lNodeForRoot.getChildren())
        {
            if(fChildNodeSummaryGenerator.canHandle(lNode))
            {
                lStringBuilder
                    .append(fChildNodeSummaryGenerator.generateReport(lNode))
                    .append("\n")
                ;
            }
        }
        return lStringBuilder.toString();
    }
}
