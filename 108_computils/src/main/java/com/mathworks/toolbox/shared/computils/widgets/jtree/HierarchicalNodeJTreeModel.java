package com.mathworks.toolbox.shared.computils.widgets.jtree;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Model for a tree of {@link HierarchicalNodeJTreeNode}s
 */
public class HierarchicalNodeJTreeModel extends DefaultTreeModel {

    private final ModelEditResponse fModelEditResponse;

    public HierarchicalNodeJTreeModel(final TreeNode rootTreeNode, final ModelEditResponse modelEditResponse) {
        super(rootTreeNode);
        this.fModelEditResponse = modelEditResponse;
    }

    @Override
    public void valueForPathChanged(final TreePath path, final Object newValue) {
        // A null edit is ignored. Any other value is cast to String, so editors must supply
        // Strings.
        if(newValue == null) {
            return;
        }
        //TODO We can't just cast to a string blindly as behaviour in this method is not define if the edit fails.
        fModelEditResponse.onEdit(path, (String) newValue);
    }

    public void fireNodeChangedEvent(final TreeNode parent) {
        // Null indices and children make listeners treat the node at the end of the path as the
        // node that changed.
        super.fireTreeNodesChanged(parent, getPathToRoot(parent), null, null);
    }

    public void fireTreeNodesRemoved(final TreeNode parent, HierarchicalNodeJTreeNode removedChild, final int insertionIndex) {
        // Reports one child per event. The index must be the position the child held before it was
        // removed.
        super.fireTreeNodesRemoved(parent, getPathToRoot(parent), new int[]{insertionIndex}, new HierarchicalNodeJTreeNode[]{removedChild});
    }

    public void fireTreeNodesInserted(final TreeNode parent, HierarchicalNodeJTreeNode newChild, final int insertionIndex) {
        // The index must be the child's position after insertion.
        super.fireTreeNodesInserted(parent, getPathToRoot(parent), new int[]{insertionIndex}, new HierarchicalNodeJTreeNode[]{newChild});
    }

    /**
     * Callback to handle any edit in the {@link JTree} that may want to effect any model objects backing the tree
     */
    public interface ModelEditResponse {

        public void onEdit(TreePath path, String newValue);
    }

}
