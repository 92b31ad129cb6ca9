package com.mathworks.toolbox.testmeas.browser;

import com.mathworks.mwswing.MJFrame;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * What every browser client shares: the treeviews that show its nodes, and the events by which it
 * adds, removes, updates, expands and selects them. A path names the nodes from the client's root
 * down to the parent, by their names.
 */
public abstract class BaseBrowserClient implements BrowserClient {

    /** The frame the client's dialogs belong to; found from the browser once it is in one. */
    protected MJFrame frame;

    /** The treeview that shows the client's nodes. */
    protected JComponent browser;

    private final Vector<TreeView> treeViews = new Vector<TreeView>();

    public void addTreeViewListener(TreeView treeView) {
        if (!treeViews.contains(treeView))
            treeViews.addElement(treeView);
        browser = treeView;
    }

    public void removeTreeViewListener(TreeView treeView) {
        treeViews.removeElement(treeView);
    }

    private DefaultTreeModel model() {
        return treeViews.isEmpty() ? null : treeViews.firstElement().getTreeModel();
    }

    /** The node that path names, or null when one of its names is not found. */
    private BrowserTreeNode find(String[] path) {
        BrowserTreeNode node = getRootNode();
        if (path.length == 0 || !path[0].equals(node.getName()))
            return null;
        for (int i = 1; i < path.length && node != null; i++)
            node = child(node, path[i]);
        return node;
    }

    private static BrowserTreeNode child(BrowserTreeNode parent, String name) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            BrowserTreeNode child = (BrowserTreeNode) parent.getChildAt(i);
            if (name.equals(child.getName()))
                return child;
        }
        return null;
    }

    private void insert(BrowserTreeNode parent, BrowserTreeNode node, int index) {
        if (parent == null)
            return;
        if (index < 0 || index > parent.getChildCount())
            index = parent.getChildCount();
        DefaultTreeModel model = model();
        if (model == null)
            parent.insert(node, index);
        else
            model.insertNodeInto(node, parent, index);
    }

    private void remove(BrowserTreeNode node) {
        if (node == null || node.getParent() == null)
            return;
        DefaultTreeModel model = model();
        if (model == null)
            node.removeFromParent();
        else
            model.removeNodeFromParent(node);
    }

    /** Adds node, named name, at the end of the node that path names. */
    public void postNodeAddedEvent(String name, String[] path, BrowserTreeNode node, int level, boolean select) {
        postNodeAddedEvent(name, path, node, level, select, -1);
    }

    /** Adds node, named name, at location under the node that path names. */
    public void postNodeAddedEvent(String name, String[] path, BrowserTreeNode node, int level, boolean select,
                                   int location) {
        node.setName(name);
        insert(find(path), node, location);
        if (select)
            postNodeSelectedEvent(node);
    }

    /** Puts node back under parent at position. */
    public void postNodeAddedEvent(BrowserTreeNode parent, BrowserTreeNode node, boolean first, int position) {
        insert(parent, node, position);
    }

    public void postNodeRemovedEvent(BrowserTreeNode node) {
        remove(node);
    }

    public void postNodeRemovedEvent(BrowserTreeNode parent, BrowserTreeNode node) {
        if (node.getParent() == parent)
            remove(node);
    }

    /** Removes the node named name under the node that path names. */
    public void postNodeRemovedEvent(String name, String[] path, int level) {
        BrowserTreeNode parent = find(path);
        if (parent != null)
            remove(child(parent, name));
    }

    /** Removes the node under the node that path names whose user data is userData. */
    public void postNodeRemovedEvent(String[] path, Object userData, int level) {
        BrowserTreeNode parent = find(path);
        if (parent == null || userData == null)
            return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            BrowserTreeNode child = (BrowserTreeNode) parent.getChildAt(i);
            if (child.getUserData() == userData) {
                remove(child);
                return;
            }
        }
    }

    public void postNodeUpdatedEvent(BrowserTreeNode node) {
        DefaultTreeModel model = model();
        if (model != null)
            model.nodeChanged(node);
    }

    public void postNodeExpandEvent(BrowserTreeNode node) {
        for (TreeView treeView : treeViews)
            treeView.expandPath(new TreePath(node.getPath()));
    }

    public void postNodeSelectedEvent(BrowserTreeNode node) {
        for (TreeView treeView : treeViews)
            treeView.setSelectionPath(new TreePath(node.getPath()));
    }
}
