/*
 * Creates the root of the label definitions section of the difference tree from a comparison
 * section. It passes the section's registry and path tree to the base class and also to a
 * transformer. That transformer turns each CategoryDiffPath directly under the root into a
 * CategoryDefinitionNode, which can in turn expand from the same tree, and maps every other entry
 * to null. The title follows the base class: the resource string plus the number of paths in the
 * registry.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.label;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntryTree;
import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.generic.UniquePathBasedRootHierarchicalNode;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.providers.ProjectComparisonSection;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.label.CategoryDiffPath;

public class CategoryDiffRootNode extends UniquePathBasedRootHierarchicalNode {

    public CategoryDiffRootNode(ProjectComparisonSection<Unique> projectComparisonSection) {
        // This delegates so that the registry and tree are read from the section once, and the
        // same instances reach both the base class and the transformer.
        this(projectComparisonSection.getPropertyRegistry(), projectComparisonSection.getPathTree());
    }

    private CategoryDiffRootNode(PropertyRegistry<ProjectChange, Unique> propRegistry, PathEntryTree<Unique> pathTree) {
        super("view.references.snapshot.compare.diffTree.labelDefinitions.name",propRegistry, pathTree, new ChildGenerator(propRegistry, pathTree));
    }

    private static class ChildGenerator implements SafeTransformer<PathEntry<Unique>, HierarchicalNode<?, ProjectException>> {

        private final PropertyRegistry<ProjectChange, Unique> iPropertyRegistry;
        /**
         * The tree is passed to each category node, which needs it to find its label children.
         */
        private final PathEntryTree<Unique> iPathTree;

        private ChildGenerator(PropertyRegistry<ProjectChange, Unique> propertyRegistry, PathEntryTree<Unique> pathTree) {
            iPropertyRegistry = propertyRegistry;
            iPathTree = pathTree;
        }

        public HierarchicalNode<?, ProjectException> transform(PathEntry<Unique> input) {
            // The instanceof check guards the cast, and any other entry gives null.
            if( input instanceof CategoryDiffPath){
                return new CategoryDefinitionNode((CategoryDiffPath)input, iPathTree, iPropertyRegistry);
            }
            return null;
        }
    }
}
