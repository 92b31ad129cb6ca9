/*
 * Provides Edit Name and Delete items for an optional interface field of the root prototype. The
 * static populatePopupMenu lets other menus, such as the MFNode menu, put the same two items on
 * themselves, and the constructor applies it to its own new instance.
 */
package com.mathworks.toolbox.sl3d.editor.popup;

import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.TreePath;

/**
 * Popup menu for optional interface fields in the sub-tree of the root proto
 * 
 *
 */
public class InterfaceOptionalFieldPopupMenu extends MJPopupMenu {
    protected SceneTree fTree;
    protected TreeItemField fItem;

    public InterfaceOptionalFieldPopupMenu(SceneTree tree, TreeItemField item) {
        this.fTree = tree;
        this.fItem = item;
        setName(fItem.getName() + "_InterfaceOptionalFieldPopupMenu_PopupMenu");
        populatePopupMenu(this, fTree, fItem);
    }
    
    /**
     * Populate the given popup menu with proper components
     * @param menu
     */
    public static void populatePopupMenu(MJPopupMenu menu, final SceneTree tree, final TreeItemField item) {
        
        MJMenuItem rename = new MJMenuItem("Edit Name");
        rename.setName("RenameField_PopupMenuItem");
        rename.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The tree and item are captured from the method parameters, so the listener works
                // on whichever menu received the items.
                tree.startEditingAtPath(new TreePath(item.getPath()));
            }
        });
        
        MJMenuItem delete = new MJMenuItem("Delete");
        delete.setName("DeleteField_PopupMenuItem");
        delete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Deletion is delegated to the field item; the menu itself removes or refreshes
                // nothing.
                item.matlabDelete();
            }
        });
        
        // The two items are appended after whatever the menu already holds; callers that want a
        // divider after them add their own separator.
        menu.add(rename);
        menu.add(delete);
    }
}
