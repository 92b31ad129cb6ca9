/*
 * Builds the root of the working-folder branch in a snapshot comparison tree from one comparison
 * section. The public constructor splits the section into its property registry and path tree. It
 * hands both to the shared path-based root node, together with a resource key for the root's label
 * and a child generator. The generator uses the same registry, so each leaf it creates reads its
 * change from the data the tree was built from.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.workingfolder;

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
import com.mathworks.toolbox.slproject.project.snapshot.workingfolder.WorkingFolderDiffPath;

public class WorkingFolderDiffRootNode extends UniquePathBasedRootHierarchicalNode {

    public WorkingFolderDiffRootNode(final ProjectComparisonSection<Unique> sectionToRender) {
        this(sectionToRender.getPropertyRegistry(), sectionToRender.getPathTree());
    }

    private WorkingFolderDiffRootNode(final PropertyRegistry<ProjectChange, Unique> registry,
                                      final PathEntryTree<Unique> pathTree) {
        super("view.references.snapshot.compare.diffTree.workingFolder.name", registry, pathTree,
                new ChildGenerator(registry));
    }

    private static class ChildGenerator implements SafeTransformer<PathEntry<Unique>, HierarchicalNode<?, ProjectException>> {

        /**
         * This is the same registry the root was built with, so each leaf's change lookup matches
         * the section being shown.
         */
        private final PropertyRegistry<ProjectChange, Unique> iPropertyRegistry;

        private ChildGenerator(final PropertyRegistry<ProjectChange, Unique> iPropertyRegistry) {
            this.iPropertyRegistry = iPropertyRegistry;
        }

        @Override
        public HierarchicalNode<?, ProjectException> transform(final PathEntry<Unique> input) {
            // Only WorkingFolderDiffPath entries become WorkingFolderDiffNode leaves; any other
            // kind of entry yields null.
            if (input instanceof WorkingFolderDiffPath) {
                return new WorkingFolderDiffNode((WorkingFolderDiffPath) input, iPropertyRegistry);
            }
            return null;
        }
    }
}
