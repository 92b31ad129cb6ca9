package com.mathworks.toolbox.control.explorer;

import com.mathworks.toolbox.control.util.ExplorerUtilities;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * This class is the tree model that is custom implemented to work for the
 * Explorer. It can send the tree model change events manually, always
 * from the event thread.
 */  
public class ExplorerTreeModel extends DefaultTreeModel {
        
    /**
     * An instance of the ExplorerUtilities class for doing fun stuff.
     */
    private final ExplorerUtilities utils = ExplorerUtilities.getInstance();
        
    /**
     * Creates the tree model with the specified node as the root node,
     * asking the nodes whether they allow children to decide which are leaves.
     */
    public ExplorerTreeModel(TreeNode node) {
        // A node counts as a leaf only when it does not allow children. A childless folder node
        // therefore still shows as a folder.
        super(node,true);
    }
    
    /**
     * Manually sends the nodes inserted event so the tree will
     * repaint.
     */
	public void insertNodes(final TreeNode parent,final int[] childIndices){
        // The caller must have already changed the children. This method only notifies listeners.
        // DefaultTreeModel fires nothing for a null parent or for null or empty indices.
        Runnable task = new Runnable() {
            public void run(){
                nodesWereInserted(parent,childIndices);
            }
        };
        utils.invokeInEventThread(task);
    }
    
    /**
     * Manually sends the nodes removed event so the tree will
     * repaint.
     */
    public void removeNodes(final TreeNode parent,final int[] childIndices,
    final Object[] removedChildren){
        // The indices must be in ascending order. removedChildren must line up with them one to
        // one.
        Runnable task = new Runnable() {
            public void run() {
                nodesWereRemoved(parent,childIndices, removedChildren);
            }
        };
        utils.invokeInEventThread(task);
    }
    
    /**
     * Manually sends the change events so the tree will repaint.
     */
	public void changeNode(final TreeNode parent){
        Runnable task = new Runnable() {
            public void run() {
                // Only the given node is reported as changed. Its children are not.
                nodeChanged(parent);
            }
        };
        utils.invokeInEventThread(task);
    }
}
