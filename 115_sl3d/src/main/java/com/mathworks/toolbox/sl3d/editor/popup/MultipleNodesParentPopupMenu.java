/*
 * Builds the menu for a prototype body or the scene root by reusing the MFNode menu and appending
 * Add Route. The name postfix depends on whether the item is the root.
 */
package com.mathworks.toolbox.sl3d.editor.popup;

import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemField;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemRoot;

/**
 * SF/SFMFNode
 * 
 *
 */
public class MultipleNodesParentPopupMenu extends MFNodePopupMenu {
    
    public MultipleNodesParentPopupMenu(SceneTree tree, TreeItemField item) {
        super(tree, item);
    }
    
    protected void populate() {
        String postfix = "_ProtoBodyPopupMenu";
        if (fItem instanceof TreeItemRoot) {
            postfix = "_RootPopupMenu";
        }
        setName(fItem.getName() + postfix);
        super.populate();
        
        // Add route menu
        MJMenuItem addRoute = new MJMenuItem("Add Route");
        addRoute.setName("AddRoute_MenuItem");
        
        int namedCount = 1;
        // Add Route stays disabled until at least namedCount (1) named child node is counted,
        // since a route connects named nodes.
        if (PopUpMenuUtils.countNamedChildNodes(fItem, 0, namedCount) < namedCount) {
            addRoute.setEnabled(false);
        }
        
        addRoute.addActionListener(this);
        addRoute.setActionCommand("#ADDROUTE");
        addSeparator();
        add(addRoute);
    }
}
