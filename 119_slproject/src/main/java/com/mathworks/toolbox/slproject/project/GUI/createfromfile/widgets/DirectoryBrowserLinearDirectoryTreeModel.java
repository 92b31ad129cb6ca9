package com.mathworks.toolbox.slproject.project.GUI.createfromfile.widgets;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Model representing a hierarchy tree of nodes which contain a
 * full path of File instances. This model should never allow
 * file insertion via add() or remove() since it represents a
 * single route to the highest directory and the leaf.
 */
public class DirectoryBrowserLinearDirectoryTreeModel extends DefaultTreeModel {

    /**
     * The deepest node, which holds the file passed to createFromFile. Every lookup walks from
     * here up to the root.
     */
    private MutableTreeNode fLeafNode = null;

    private DirectoryBrowserLinearDirectoryTreeModel(DefaultMutableTreeNode root, File pathFrom) throws IOException {
        super(root);
        // The root's user object must be a file wrapper; its file is where the chain of segments
        // starts.
        File pathFromRoot = ((AbstractDirectoryBrowserBreadcrumbBarFileWrapper) root.getUserObject()).getFile();

        fLeafNode = createTreeOfRemainingFilePath(pathFromRoot, pathFrom);
    }

    public static DirectoryBrowserLinearDirectoryTreeModel createFromFile(File file) throws CoreProjectException {
        try {
            DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(new DirectoryBrowserBreadcrumbBarRootFileWrapper(FileUtil.getRoot(file)));
            return new DirectoryBrowserLinearDirectoryTreeModel(rootNode, file);
        } catch (IOException e) {
            // IOException from resolving or splitting the path is rethrown as
            // CoreProjectException.
            throw new CoreProjectException(e);
        }
    }

    /**
     * Each segment becomes the only child of the previous node, so the tree is a single chain in
     * splitPath order. If there are no segments, the root itself is returned as the leaf.
     */
    private MutableTreeNode createTreeOfRemainingFilePath(File pathFromRoot, File pathTo) throws IOException {
        MutableTreeNode result = (DefaultMutableTreeNode) getRoot();

        Collection<File> pathFrom = FileUtil.splitPath(pathFromRoot, pathTo);

        for (File pathSegment : pathFrom) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(new DirectoryBrowserBreadcrumbBarFileWrapperImpl(pathSegment));
            ((DefaultMutableTreeNode) result).add(node);
            result = node;
        }

        return result;
    }

    public MutableTreeNode getNodeOfFile(File file) {
        // Linear walk over the chain. File.equals compares abstract pathnames, so a differently
        // spelled path to the same directory does not match.
        for (TreeNode pathNode : getPathToRoot(fLeafNode))
            if (file.equals(((AbstractDirectoryBrowserBreadcrumbBarFileWrapper) ((DefaultMutableTreeNode) pathNode).getUserObject()).getFile()))
                return (MutableTreeNode) pathNode;

        // Even if the file if not in this model's path
        // to the root node return a new node so we never
        // return null to avoid handling a null reference.
        return new DefaultMutableTreeNode(null);
    }

    /**
     * For a file not in the chain, this returns a one-element array holding the detached node.
     */
    public TreeNode[] getPathToRoot(File file) {
        return getPathToRoot(getNodeOfFile(file));
    }
}
