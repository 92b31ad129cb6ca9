/*
 * Summarises the category root of the diff tree. It walks the root's direct children and renders
 * each CategoryDefinitionNode through a CategoryDefinitionNodeChangeSummaryGenerator built from
 * the labels section. Each result is followed by a newline. Unlike
 * UniquePathBasedRootNodeSummaryGenerator, an empty result is replaced with the bundle's
 * "category.none" message.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.label;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.label.CategoryDiffRootNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.NodeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.providers.ProjectComparisonSection;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class CategoryRootNodeSummaryGenerator implements NodeSummaryGenerator
{
    private final CategoryDefinitionNodeChangeSummaryGenerator fCategoryNodeSummaryGenerator;

    public CategoryRootNodeSummaryGenerator(ProjectComparisonSection<Unique> aLabelsSection)
    {
        fCategoryNodeSummaryGenerator = new CategoryDefinitionNodeChangeSummaryGenerator(aLabelsSection);
    }

    @Override
    public boolean canHandle(HierarchicalNode<?, ProjectException> aRoot)
    {
        return aRoot instanceof CategoryDiffRootNode;
    }

    @Override
    public String generateReport(HierarchicalNode<?, ProjectException> aDiffRoot)
    {
        StringBuilder lStringBuilder = new StringBuilder();

        CategoryDiffRootNode lRootNode = (CategoryDiffRootNode) aDiffRoot;

        // Children of any other type are skipped.
        for(HierarchicalNode lNode : lRootNode.getChildren())
        {
            if(fCategoryNodeSummaryGenerator.canHandle(lNode))
            {
                lStringBuilder
                    .append(fCategoryNodeSummaryGenerator.generateReport(lNode))
                    .append("\n")
                ;
            }
        }

        // Each accepted child appends at least a newline, so a length of zero means no child was a
        // CategoryDefinitionNode.
        if(lStringBuilder.length() == 0)
        {
            lStringBuilder.append(SlProjectResources.getString("view.references.snapshot.compare.diffTree.category.none"));
        }
        return lStringBuilder.toString();
    }
}
