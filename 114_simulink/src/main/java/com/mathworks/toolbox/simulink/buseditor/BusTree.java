package com.mathworks.toolbox.simulink.buseditor;

import com.mathworks.mwswing.MJTree;

import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Handles tree/hierarchy display of bus objects and reloading of a specific node.
 */
public class BusTree extends MJTree {
    
    /** Associated bus table to display data for a bus. */
    private BusElementTable fTable = null;
    
    // Parent container (Bus Editor).
    public BusEditor fBusEditor  = null;
    
    /**
     * Bus tree constructor. 
     * @param root The root node of the tree.
     * @param editor The associated bus editor.
     */
    public BusTree(DefaultMutableTreeNode root, BusEditor editor) {
        super(root);
        
        fBusEditor = editor;
                  
        // Set up tree.
        setBorder(new BevelBorder(BevelBorder.LOWERED));
        // The root stays hidden, so top-level buses show as separate roots with expand handles.
        setRootVisible(false);
        setShowsRootHandles(true);
        // Single selection, so the table always shows exactly one bus or element.
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        setEditable(false);
        setCellViewerEnabled(true);
        setCellRenderer(new BusTreeCellRenderer());
    }

    /**
     * Set bus element table.
     * @param table The table to use to display data for this tree.
     */
    public void setBusElementTable(BusElementTable table) {
        fTable = table;
    }
    
    private class ReloadRunnable implements Runnable {
    
        private DefaultMutableTreeNode fNodeToReload = null;

        public ReloadRunnable() {
        }

        public ReloadRunnable(DefaultMutableTreeNode node) {
            fNodeToReload = node;
        }

        public void run() {
            // A null node reloads the whole tree model.
            if (fNodeToReload == null) ((DefaultTreeModel) getModel()).reload();
            else                       ((DefaultTreeModel) getModel()).reload(fNodeToReload);     
		}
    }
	 
    /**
     * Reload data associated with a node.
     * @param node The node to reload.
     */
    public void reloadNode(DefaultMutableTreeNode node) {
        // Defers the reload to the event thread, whatever thread the caller is on.
        SwingUtilities.invokeLater(new ReloadRunnable(node));
    }
}
