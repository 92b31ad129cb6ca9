/*
 * Builds the root of the shortcuts section of a comparison tree. It hands the generic unique-path
 * root a resource key for its label, the section's property registry and path tree, and a child
 * generator. The generator turns each path entry it receives into a ShortcutDiffNode when the
 * entry is a ShortcutDiffPath, and into null otherwise. It follows the same pattern as
 * ReferencesRootNode, differing only in the label key and in the path and node types.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.shortcut;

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
import com.mathworks.toolbox.slproject.project.snapshot.shortcut.ShortcutDiffPath;
import org.jetbrains.annotations.NotNull;

public class ShortcutDiffRootNode extends UniquePathBasedRootHierarchicalNode {

    public ShortcutDiffRootNode(@NotNull final ProjectComparisonSection<Unique> section) {
        // The registry and the path tree are read from the section once and kept by the base
        // class.
        this(section.getPropertyRegistry(), section.getPathTree());
    }

    private ShortcutDiffRootNode(@NotNull final PropertyRegistry<ProjectChange, Unique> propertyRegistry,
                                 @NotNull final PathEntryTree<Unique> pathTree) {
        // Unlike the references key, this resource key has no trailing ".name" segment.
        super("view.references.snapshot.compare.diffTree.shortcuts",
                propertyRegistry,
                pathTree,
                new ChildGenerator(propertyRegistry)
        );
    }


    /**
     * Being static, the generator keeps only the registry, the same one given to the base class,
     * so each child looks up its change where the root does.
     */
    private static class ChildGenerator implements SafeTransformer<PathEntry<Unique>, HierarchicalNode<?, ProjectException>> {
        private final PropertyRegistry<ProjectChange, Unique> iPropertyRegistry;

        private ChildGenerator(final PropertyRegistry<ProjectChange, Unique> propertyRegistry) {
            iPropertyRegistry = propertyRegistry;
        }

        @Override public HierarchicalNode<?, ProjectException> transform(final PathEntry<Unique> uniquePathEntry) {
            // Only ShortcutDiffPath entries become nodes; an entry of any other type yields null.
            if (uniquePathEntry instanceof ShortcutDiffPath) {
                return new ShortcutDiffNode((ShortcutDiffPath) uniquePathEntry, iPropertyRegistry);
            } else {
                return null;
            }
        }
    }
}
