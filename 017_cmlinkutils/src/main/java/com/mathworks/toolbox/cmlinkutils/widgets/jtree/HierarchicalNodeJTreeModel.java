/*
 * A Swing tree model whose path edits are passed to a callback instead of being stored in the
 * nodes. It adds single-child insert and remove events and a "this node changed" event, which
 * HierarchicalNodeJTreeNode fires as its children change.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jtree;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class HierarchicalNodeJTreeModel extends DefaultTreeModel
{
    /**
     * Called with the edited path and the editor's new text, which the callback has to apply to
     * the data itself.
     */
    public static interface ModelEditResponse
    {
        void onEdit(TreePath nodeEdited, String newValue);
    }

    private final ModelEditResponse fModelEditResponse;

    public HierarchicalNodeJTreeModel(TreeNode root, ModelEditResponse modelEditResponse)
    {
        super(root);
        this.fModelEditResponse = modelEditResponse;
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue)
    {
        // A null value is ignored, and any other value is cast to String, so the tree's editor
        // must produce strings.
        if (newValue == null)
            return;
        fModelEditResponse.onEdit(path, (String) newValue);
    }

    public void fireNodeChangedEvent(TreeNode node)
    {
        // The path leads to the node itself and the child arrays are null, so listeners treat the
        // node as a whole as changed.
        super.fireTreeNodesChanged(node, getPathToRoot(node), null, null);
    }

    public void fireTreeNodesRemoved(TreeNode parent, HierarchicalNodeJTreeNode node, int index)
    {
        // The index must be the child's position before it was removed, and the path goes to the
        // parent.
        super.fireTreeNodesRemoved(parent, getPathToRoot(parent), new int[] { index }, new HierarchicalNodeJTreeNode[] {
            node });
    }

    public void fireTreeNodesInserted(TreeNode parent, HierarchicalNodeJTreeNode node, int index)
    {
        // The index must be the child's position after insertion, within the parent's sorted
        // children.
        super.fireTreeNodesInserted(parent, getPathToRoot(parent), new int[] { index }, new HierarchicalNodeJTreeNode[] {
            node });
    }
}
