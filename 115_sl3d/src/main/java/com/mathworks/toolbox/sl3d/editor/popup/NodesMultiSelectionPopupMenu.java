/*
 * Builds the context menu shown when several nodes are selected, offering Wrap By and Delete for
 * the whole selection. fItem supplies the menu name and receives the calls, while fNodes is the
 * selection passed to both handlers. The listeners hold the same list reference the constructor
 * received and read it at click time.
 */
package com.mathworks.toolbox.sl3d.editor.popup;

import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItem;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * 
 * Popup menu for multiple selection
 * 
 *
 */
public class NodesMultiSelectionPopupMenu extends MJPopupMenu {
    
    protected SceneTree fTree;
    protected TreeItem fItem;
    protected ArrayList<TreeItemNode> fNodes;
    
    public NodesMultiSelectionPopupMenu(SceneTree tree, TreeItem item, ArrayList<TreeItemNode> nodes) {
        fTree = tree;
        fNodes = nodes;
        fItem = item;
        setName();
        populate();
    }
    
    protected void setName() {
        setName(fItem.getName() + "_NodesMultiselectionPopupMenu");
    }
    
    protected void populate() {
        
        MJMenu wrapBy = new MJMenu("Wrap By");
        wrapBy.setName("WrapBy_Menu");
        // The tree decides whether this selection can be wrapped; when it can't, the submenu is
        // shown but disabled.
        wrapBy.setEnabled(fTree.isNodesMultiSelectionValid(fNodes));
        
                
        int rowIndex = 0;
        
        // Find the "Group" nodeType
        while (rowIndex < SceneTree.GUI_NODES_STRUCTURE.length) {
            // Same lookup as in the single-node menu: the row keyed "Group" lists wrapper types
            // from column 1 on, with nulls as separators.
            if (SceneTree.GUI_NODES_STRUCTURE[rowIndex][0].equals("Group")) {
                break;
            }
            rowIndex++;
        }
        
        // Add node types
        final String wrapperType = null;
        for (int i=1; i<SceneTree.GUI_NODES_STRUCTURE[rowIndex].length; i++) {
            String nodeType = SceneTree.GUI_NODES_STRUCTURE[rowIndex][i];
            if (nodeType == null) {
                wrapBy.addSeparator();
                continue;
            }
            final String wrapperTypeLocal = nodeType;
            MJMenuItem wrappedNode = new MJMenuItem(nodeType);
            wrappedNode.setName("WrapBy_" + nodeType + "_MenuItem");
            // Every wrapper item passes the whole selection to the handler on fItem, which wraps
            // all the nodes in one call.
            wrappedNode.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                   ((TreeItemNode)fItem).matlabWrapNodesBy(wrapperTypeLocal, fNodes);
                }
            });
            wrapBy.add(wrappedNode);
        }
        
        MJMenuItem delete = new MJMenuItem("Delete");
        delete.setName("DeleteNode_MenuItem");
        // Delete hands the full selection to fItem's handler in one call instead of deleting each
        // node separately.
        delete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((TreeItemNode)fItem).matlabDeleteNodes(fNodes);
            }
        });
        
        add(wrapBy);
        addSeparator();
        add(delete);
        
    }
}
