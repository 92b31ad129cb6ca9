/*
 * Builds the context menu for a VRML MFNode field, which holds child nodes. Optional interface
 * fields first get the rename and delete items from InterfaceOptionalFieldPopupMenu, then the
 * inherited items are added. Insert sources, inline file, optional geometry optimization, paste
 * and delete-all-children follow. Every item here sends an action command to the inherited
 * actionPerformed.
 */
package com.mathworks.toolbox.sl3d.editor.popup;

import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItem;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemField;

import java.util.Arrays;

/**
 * Popup menu item for MFNode
 * 
 *
 */
public class MFNodePopupMenu extends UsableAncestorPopUpMenu {
    public MFNodePopupMenu(SceneTree tree, TreeItemField item) {
        super(tree, item);
    }
    
    protected void populate() {
        // The name is set before super.populate runs, and interface fields get their rename and
        // delete items at the very top of the menu.
        if (fItem.isInterfaceOptionalField()) {
            setName(fItem.getName() + "_InterfaceOptionalFieldPopupMenu_PopupMenu");
            InterfaceOptionalFieldPopupMenu.populatePopupMenu(this, fTree, fItem);
            addSeparator();
        } else {
            setName(fItem.getName() + "_MFNodePopupMenu");
        }
        super.populate();
        
        // The inherited insert menu is enabled unconditionally and extended with the component
        // library, then the other-location item, each group split by separators.
        insert.setEnabled(true);
        MJMenuItem insertFromComponentLibrary = new MJMenuItem("Component Library...");
        insertFromComponentLibrary.setName("InsertFromComponentLibrary_MenuItem");
        insertFromComponentLibrary.setActionCommand("#INSERTCOMPONENT");
        insertFromComponentLibrary.addActionListener(this);
        insert.add(insertFromComponentLibrary);
        insert.addSeparator();
        insert.add(insertFromOtherLoc);
        
        MJMenuItem insertFromSTLFile = new MJMenuItem("STL File...");
        insertFromSTLFile.setName("InsertFromSTLFile_MenuItem");
        // STL and physical modeling XML imports form their own group after a separator.
        insert.addSeparator();
        insert.add(insertFromSTLFile);
        insertFromSTLFile.setActionCommand("#INSERTFROMSTLFILE");
        insertFromSTLFile.addActionListener(this);

        MJMenuItem insertFromXMLFile = new MJMenuItem("Physical Modeling XML File...");
        insertFromXMLFile.setName("InsertFromXMLFile_MenuItem");
        insert.add(insertFromXMLFile);
        insertFromXMLFile.setActionCommand("#INSERTFROMXMLFILE");
        insertFromXMLFile.addActionListener(this);
        
        MJMenuItem inlineFile = new MJMenuItem("Inline VRML File...");
        inlineFile.setName("InlineFile_MenuItem");
        inlineFile.setActionCommand("#INLINEFILE");
        inlineFile.addActionListener(this);
        add(inlineFile);
        addSeparator();
        
        // Add the geometry optimization option if appropriate
        if ((fItem.getParentProto() == null) && (fItem.getParent() == null || ((TreeItem)fItem.getParent()).getType().equals("Transform"))) {
            // Offered only outside prototype bodies and when the field has no parent or a
            // Transform parent. With no children it is shown but disabled, since there is nothing
            // to optimize.
            MJMenuItem optimize = new MJMenuItem("Optimize Child Geometries...");
            optimize.setName("Optimize_MenuItem");
            optimize.setActionCommand("#OPTIMIZE");
            optimize.addActionListener(this);
            if (fItem.getChildCount() == 0) {
                optimize.setEnabled(false);
            }
            
            add(optimize);
            addSeparator();
        }
        
        MJMenu pasteNode = new MJMenu("Paste Node");
        // Pasting needs a positive first element in the tree's clipboard contents ID; otherwise
        // both the submenu and Paste are disabled.
        pasteNode.setEnabled(fTree.getClipboardContentsID()[0] > 0);
        pasteNode.setName("PasteNode_Menu");
        
        MJMenuItem pasteNodeAsCopy = new MJMenuItem("Paste");
        pasteNodeAsCopy.setEnabled(fTree.getClipboardContentsID()[0] > 0);
        pasteNodeAsCopy.setName("PasteNodeAsCopy_MenuItem");
        pasteNodeAsCopy.setActionCommand("#PASTENODEASCOPY");
        pasteNodeAsCopy.addActionListener(this);
        pasteNode.add(pasteNodeAsCopy);
        
        MJMenuItem pasteNodeAsRef = new MJMenuItem("Paste As Reference");
        // USE statement is in the same world
        pasteNodeAsRef.setEnabled(fTree.getClipboardContentsID()[0] > 0 && java.util.Arrays.equals(fTree.getClipboardContentsID(), fItem.getWorldId()));
        // The reference paste also requires the whole clipboard ID array to equal the field's
        // world ID array, element by element.
        pasteNodeAsRef.setName("PasteNodeAsReference_MenuItem");
        pasteNodeAsRef.setActionCommand("#PASTENODEASREF");
        pasteNodeAsRef.addActionListener(this);
        pasteNode.add(pasteNodeAsRef);
        
        add(pasteNode);
        addSeparator();
    
        // Add a delete children menu item
        MJMenuItem deleteChildren = new MJMenuItem("Delete All Children");
        deleteChildren.setName("DeleteChildren_MenuItem");
        // Delete All Children is disabled, not hidden, when the field has no children.
        if (fItem.getChildCount() == 0) {
            deleteChildren.setEnabled(false);
        }
        deleteChildren.setActionCommand("#DELETECHILDREN");
        deleteChildren.addActionListener(this);
        add(deleteChildren);
    }
}
