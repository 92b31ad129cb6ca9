/*
 * Builds the root of the references section of a comparison tree. It hands the generic unique-path
 * root a resource key for its label, the section's property registry and path tree, and a child
 * generator. The generator turns each path entry it receives into a ReferenceDiffNode when the
 * entry is a ReferenceDiffPath, and into null otherwise. The same registry goes to both the base
 * and the generator, so every child looks up its change in the registry the root itself uses.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.reference;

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
import com.mathworks.toolbox.slproject.project.snapshot.reference.ReferenceDiffPath;
import org.jetbrains.annotations.NotNull;

public class ReferencesRootNode extends UniquePathBasedRootHierarchicalNode {
    public ReferencesRootNode(@NotNull final ProjectComparisonSection<Unique> section) {
        // The registry and the path tree are read from the section once and kept by the base
        // class, not re-read from the section later.
        this(section.getPropertyRegistry(), section.getPathTree());
    }

    private ReferencesRootNode(@NotNull final PropertyRegistry<ProjectChange, Unique> propertyRegistry,
                               @NotNull final PathEntryTree<Unique> pathTree) {
        // The label argument is a resource key of the same form PathRootNode passes to
        // SlProjectResources, not display text.
        super("view.references.snapshot.compare.diffTree.references.name",
                propertyRegistry,
                pathTree,
                new ChildGenerator(propertyRegistry)
        );
    }


    /**
     * Being static, the generator keeps only the registry and holds no reference to the enclosing
     * root.
     */
    private static class ChildGenerator implements SafeTransformer<PathEntry<Unique>, HierarchicalNode<?, ProjectException>> {
        private final PropertyRegistry<ProjectChange, Unique> iPropertyRegistry;

        private ChildGenerator(PropertyRegistry<ProjectChange, Unique> propertyRegistry) {
            iPropertyRegistry = propertyRegistry;
        }

        @Override
        public HierarchicalNode<?, ProjectException> transform(PathEntry<Unique> uniquePathEntry) {
            // Only ReferenceDiffPath entries become nodes; an entry of any other type yields null.
            if (uniquePathEntry instanceof ReferenceDiffPath) {
                return new ReferenceDiffNode((ReferenceDiffPath) uniquePathEntry, iPropertyRegistry);
            } else {
                return null;
            }
        }
    }
}
