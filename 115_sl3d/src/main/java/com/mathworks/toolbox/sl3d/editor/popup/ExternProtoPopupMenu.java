/*
 * Builds the right-click menu for an external prototype declaration in the scene tree: an
 * expand-subtree item, a separator, then Edit Name and Delete. The constructor stores the tree and
 * item before it calls setName and populate, because both read them. Subclasses can override
 * either hook.
 */
package com.mathworks.toolbox.sl3d.editor.popup;

import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItem;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemExternProto;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.TreePath;

/**
 * ExternProto popup menu
 * 
 *
 */
public class ExternProtoPopupMenu extends MJPopupMenu {
    
    SceneTree fTree;
    TreeItem fItem;
    
    public ExternProtoPopupMenu(SceneTree tree, TreeItem item) {
        fTree = tree;
        fItem = item;
        setName();
        populate();
    }
    
    protected void setName() {
        setName(fItem.getName() + "_ExternProtoPopupMenu");
    }
    
    protected void populate() {
        MJMenuItem editName = new MJMenuItem("Edit Name");
        editName.setName("EditName_MenuItem");
        editName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Starts in-place label editing on this item in the tree, using the item's own
                // path from the root.
                fTree.startEditingAtPath(new TreePath(fItem.getPath()));
            }
        });
        
        MJMenuItem deleteNode = new MJMenuItem("Delete");
        deleteNode.setName("DeleteNodeType_MenmuItem");
        deleteNode.addActionListener(new ActionListener() {
            // Assumes the item passed to the constructor is a TreeItemExternProto; deletion is
            // handed to that item's MATLAB-side handler.
            public void actionPerformed(ActionEvent e) {
                ((TreeItemExternProto)fItem).matlabDelete();
            }
        });
        
        add(PopUpMenuUtils.createExpandSubTreeMenuItem(fTree, fItem));
        addSeparator();
        add(editName);
        add(deleteNode);
    }
}
