/*
 * Renders a CategoryDefinitionNode from the diff tree by passing its change and its
 * CategoryDiffPath contents to a CategoryChangeSummaryGenerator. The constructor builds that
 * generator once from the labels section. It takes the section's property registry and generates a
 * PathEntryTree over the registry's paths, rooted at RootUniquePath. That tree lets each
 * category's child label changes be looked up later. The same registry and tree serve every
 * generateReport call.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.label;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntryTree;
import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.label.CategoryDefinitionNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.NodeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.snapshot.RootUniquePath;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.providers.ProjectComparisonSection;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.label.CategoryDiffPath;
import com.mathworks.toolbox.slproject.project.snapshot.label.changetypes.CategoryChange;

public class CategoryDefinitionNodeChangeSummaryGenerator implements NodeSummaryGenerator
{
    private final CategoryChangeSummaryGenerator fCategoryChangeSummaryGenerator;

    public CategoryDefinitionNodeChangeSummaryGenerator(ProjectComparisonSection<Unique> aLabelsSection)
    {
        PropertyRegistry<ProjectChange, Unique> lPropertyRegistry = aLabelsSection.getPropertyRegistry();

        // Built once per instance and shared by every generateReport call, so the tree reflects
        // the registry's paths as they were at construction.
        PathEntryTree<Unique> lPathEntryTree = PathEntryTree.generateFor(lPropertyRegistry.getPaths(), RootUniquePath.getInstance());
        fCategoryChangeSummaryGenerator = new CategoryChangeSummaryGenerator(lPropertyRegistry,
                lPathEntryTree);
    }

    @Override
    public boolean canHandle(HierarchicalNode<?, ProjectException> aDiffNode)
    {
        return aDiffNode instanceof CategoryDefinitionNode;
    }

    @Override
    public String generateReport(HierarchicalNode<?, ProjectException> aCategoryDiffNode)
    {
        CategoryDefinitionNode lChangeNode = (CategoryDefinitionNode) aCategoryDiffNode;
        CategoryDiffPath lContents = lChangeNode.getContents();
        // If getChange returns null, CategoryChangeSummaryGenerator falls back to the name held in
        // lContents, which is why the path is passed alongside the change.
        CategoryChange lChange = lChangeNode.getChange();
        return fCategoryChangeSummaryGenerator.generateReport(lChange, lContents);
    }
}
