package com.mathworks.toolbox.slproject.project.GUI.createfromfile.widgets;

import com.jidesoft.navigation.BreadcrumbBar;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ContainerListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class DirectoryBrowserBreadcrumbBar implements ComponentBuilder, Disposable {

    private final BreadcrumbBar fBreadcrumbBar;

    private final DirectoryBrowserLinearDirectoryTreeModel fDirectoryBrowserLinearDirectoryTreeModel;

    /**
     * A directory tree model and breadcrumb bar are created for the default directory (for a
     * file, its parent folder), and the leaf file is then selected in it.
     */
    public DirectoryBrowserBreadcrumbBar(File leafFile, File defaultDirectory) throws CoreProjectException {
        // The model covers the root down to defaultDirectory when it is a folder, else down to its
        // parent, so a leaf equal to a default folder is on the model's path.
        fDirectoryBrowserLinearDirectoryTreeModel = DirectoryBrowserLinearDirectoryTreeModel.createFromFile(
                defaultDirectory.isDirectory() ? defaultDirectory : defaultDirectory.getParentFile());
        fBreadcrumbBar = new BreadcrumbBar(fDirectoryBrowserLinearDirectoryTreeModel);
        // Must run after the model and the bar are assigned, since it uses both.
        setLeafFile(leafFile);
        fBreadcrumbBar.setName("DirectorySelectorBreadcrumbBar");
    }

    public File getLeafFile() {
        // Assumes a path is selected and its last node holds a file wrapper.
        final DefaultMutableTreeNode leafFileNode = (DefaultMutableTreeNode) fBreadcrumbBar.getSelectedPath().getLastPathComponent();
        final AbstractDirectoryBrowserBreadcrumbBarFileWrapper file = (AbstractDirectoryBrowserBreadcrumbBarFileWrapper) leafFileNode.getUserObject();

        return file.getFile();
    }

    @Override
    public JComponent getComponent() {
        return fBreadcrumbBar;
    }

    @Override
    public void dispose() {
    }

    public void addContainerListener(ContainerListener containerListener) {
        fBreadcrumbBar.addContainerListener(containerListener);
    }

    /**
     * Selects the path to the given file. The file may lie outside the model's path;
     * the model then supplies a detached node instead of null.
     */
    public void setLeafFile(File leafFile) {
        // If the file is not on the model's path, this path has a single detached node.
        TreePath treePath = new TreePath(fDirectoryBrowserLinearDirectoryTreeModel.getPathToRoot(leafFile));
        fBreadcrumbBar.setSelectedPath(treePath);
    }
}
