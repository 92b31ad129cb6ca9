/*
 * Presents the adder's unmanaged files under the project root as a checkbox tree. create builds a
 * MutableFileTree rooted at the adder's root directory. That tree listens to the adder and, after
 * each refresh, is updated from getUnmanagedFiles. The tree is wrapped in an UnmanagedFolderNode
 * for the root and handed to the HierarchicalNodeTreeView superclass. The superclass is configured
 * with checkbox nodes, a basic menu, no drag or double-click behaviour, file icons, and the
 * ProjectExecutor for background work.
 */
package com.mathworks.toolbox.slproject.project.GUI.integrity.file;

import com.mathworks.toolbox.cmlinkutils.util.UniqueFile;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeSelectedCheckboxesNodeFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.NullHierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.NullHierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.IconProducer;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.BasicHierarchicalNodeMenuProvider;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.file.MutableFileTree;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.integrity.file.node.UnmanagedFolderNode;
import com.mathworks.toolbox.slproject.project.util.file.ProjectFileAdder;
import com.mathworks.toolbox.slproject.project.util.icon.ExplorerFileIconProvider;
import com.mathworks.toolbox.slproject.project.util.icon.FileIconProvider;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.io.File;

import javax.swing.Icon;

public class UnmanagedFileSelector extends HierarchicalNodeTreeView <ProjectException> {

    /**
     * Used as the component name, so the view can be found by name.
     */
    public static final String NAME = "UnmanagedFileSelector";

    private UnmanagedFileSelector(UnmanagedFolderNode oldFolder, ViewContext viewContext) {
        super(new HierarchicalNodeSelectedCheckboxesNodeFactory(),
                oldFolder,
                new BasicHierarchicalNodeMenuProvider(),
                new NullHierarchicalNodeTransferableProvider(),
                new NullHierarchicalNodeDoubleClickActionProvider(),
                new FilePaletteIconProvider(),
                viewContext,
                ProjectExecutor.getInstance()
        );
        setName(NAME);
    }

    /**
     * Wires the root node to the adder's root path, the listening file tree and the model itself,
     * then builds the view around that node.
     */
    public static UnmanagedFileSelector create(ProjectFileAdder model, ViewContext viewContext) {
        UnmanagedFolderNode root = UnmanagedFolderNode.newInstance(
                new UniqueFile(model.getRoot().getAbsolutePath(), true),
                createTreeFor(model),
                model);
        return new UnmanagedFileSelector(root, viewContext);
    }

    /**
     * The returned tree starts empty of unmanaged entries and only gains them once a refresh
     * completes.
     */
    private static MutableFileTree createTreeFor(ProjectFileAdder projectFileAdder) {
        final File root = projectFileAdder.getRoot();
        final MutableFileTree fileTree = new MutableFileTree(root);
        projectFileAdder.add(new ProjectFileAdder.Listener(){

            // Nothing is cleared when a refresh begins, so the tree keeps its previous contents
            // until refreshEnded replaces them.
            public void refreshStarted(){}

            public void refreshEnded(){
                // Replaces the tree's contents with the latest scan result each time a refresh
                // finishes.
                fileTree.update(projectFileAdder.getUnmanagedFiles());
            }
        });
        return fileTree;
    }

    /**
     * Supplies icons for tree nodes from ExplorerFileIconProvider.
     */
    private static class FilePaletteIconProvider implements IconProducer {

        private final FileIconProvider fFileIconProvider = new ExplorerFileIconProvider();

        /**
         * Converts the given node into an icon. Returns null if there is no associated icon.
         */
        public Icon convert(HierarchicalNode<? extends Unique, ? extends Exception> node) {
            final Unique contents = node.getContents();
            // Only file-backed nodes get an icon. Any other content, or a file for which the
            // provider has no icon, yields null.
            if (contents instanceof UniqueFile) {
                Icon icon = fFileIconProvider.getIcon(((UniqueFile) contents));
                if (icon != null) {
                    return icon;
                }
            }
            return null;
        }
    }
}
