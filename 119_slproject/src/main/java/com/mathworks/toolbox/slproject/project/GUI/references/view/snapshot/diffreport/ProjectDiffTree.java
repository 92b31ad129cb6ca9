/*
 * Shows the comparison as a tree view. The tree is built from a root node over the
 * ProjectComparison, with plain menu and drag providers, a double-click provider that does
 * nothing, the diff icon producer and the project executor. Sibling order comes from a comparator
 * that sorts file nodes and project-change nodes by a text key. All other nodes fall back to the
 * library's default node order. The tree is named and fully expanded once built.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeConditionallySelectableJTreeNodeFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.NodeComparator;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.NullHierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.AugmentedHierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.BasicHierarchicalNodeMenuProvider;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.ProjectDiffRootNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.UniqueProjectChange;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.file.FileDiffPathHierarchicalNode;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectComparison;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.util.Comparator;

/**
 * Shows the differences between two snapshots
 */
public class ProjectDiffTree extends HierarchicalNodeTreeView<ProjectException> {
    public static final String NAME = "ProjectDiffTree";

    public ProjectDiffTree(ProjectComparison diff, ViewContext context) {

        super(
                new HierarchicalNodeConditionallySelectableJTreeNodeFactory(),
                new ProjectDiffRootNode(diff),
                new BasicHierarchicalNodeMenuProvider(),
                new AugmentedHierarchicalNodeTransferableProvider(),
                new NullHierarchicalNodeDoubleClickActionProvider(),
                ProjectDiffTreeIconProducer.newInstance(),
                context,
                ProjectExecutor.getInstance(),
                new DiffTreeNodeComparator()
        );

        setName(NAME);
        // Every level is opened at construction, so all differences are visible without the user
        // expanding nodes.
        expandAll();
    }

    //orders file nodes and project changes by a key built from their type and name, other nodes by the default order
    private static class DiffTreeNodeComparator implements Comparator<HierarchicalNode<?, ProjectException>> {

        private NodeComparator<ProjectException> fDefaultBehaviour = new NodeComparator<>();

        @Override
        public int compare(HierarchicalNode<?, ProjectException> node1, HierarchicalNode<?, ProjectException> node2) {
            String name1 = getFor(node1);
            String name2 = getFor(node2);
            // Only when both nodes yield a key are they compared as plain strings; if either key
            // is null, the whole pair goes to the default comparator.
            if (name1 != null && name2 != null) {
                return name1.compareTo(name2);
            }
            return fDefaultBehaviour.compare(node1, node2);
        }

        /**
         * Returns the sort key, or null when the node is neither a file node nor holds a
         * UniqueProjectChange. A file key is "0", then "0" for a directory or "1" for a file, then
         * the undecorated name and the display name. For example, a folder src gives "00src..."
         * and a file a.m gives "01a.m...", so folders sort before files and each group is
         * alphabetical.
         */
        private <T extends Unique, E extends Exception> String getFor(HierarchicalNode<T, E> node) {
            if (node instanceof FileDiffPathHierarchicalNode) {
                return "0" + (((FileDiffPathHierarchicalNode)node).isDir() ? "0" : "1") + ((FileDiffPathHierarchicalNode)node).getUndecoratedName() + node.getName();
            }

            T contents = node.getContents();
            if (!(contents instanceof UniqueProjectChange)) {
                return null;
            }

            // The contents are read as a ProjectChange, and the key is its type ID followed by its
            // name, so changes group by type first and by name within a type.
            ProjectChange change = (ProjectChange) contents;
            return change.getTypeID() + change.getName();
        }
    }
}
