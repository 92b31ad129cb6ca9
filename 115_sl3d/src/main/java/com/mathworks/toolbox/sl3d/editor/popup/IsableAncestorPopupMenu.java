/*
 * Builds the IS menu for a field inside a prototype body and runs the actions of every item that
 * routes to it. An already mapped field gets only Delete IS Mapping; otherwise the menu lists the
 * enclosing prototype's interface fields whose type matches and whose access passes the mapping
 * rule. The menu is its own ActionListener: each item carries an action command string and
 * actionPerformed dispatches on that string, so subclasses that add items with other commands
 * share this one dispatcher.
 */
package com.mathworks.toolbox.sl3d.editor.popup;

import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemField;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemMultipleNodesParent;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemRoot;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * MenuItem "IS" within the popup menu shown when right click node
 * 
 *
 */
public class IsableAncestorPopupMenu extends MJPopupMenu implements ActionListener {
    
    SceneTree fTree;
    TreeItemField fItem;
    
    public IsableAncestorPopupMenu(SceneTree tree, TreeItemField item) {
        fTree = tree;
        fItem = item;
        populate();
    }
    
    protected void populate() {
        // A field has either a mapping to delete or candidates to map, never both, so the two
        // branches are exclusive.
        if (fItem.hasMappedContents()) {
            MJMenuItem deleteISMapping = new MJMenuItem("Delete IS Mapping");
            deleteISMapping.setName("DeleteISMapping_MenuItem");
            deleteISMapping.setActionCommand("#DELETEISMAPPING");
            deleteISMapping.addActionListener(this);
            add(deleteISMapping);
        } else {
            if ((fItem.getScopeTopParent() instanceof TreeItemRoot) || (fItem instanceof TreeItemMultipleNodesParent)) {
                // Not any prototype scope or non-applicable node, do not show IS popup menu
            } else {
                MJMenu is = new MJMenu("IS");
                is.setName("IS_Menu");
                add(is);

                TreeItemMultipleNodesParent scopeParent = fItem.getScopeTopParent();

                String itemType = fItem.getType();
                String itemAccessType = fItem.getAccess();
                // The scope parent's sibling count bounds the backward walk below.
                int siblings = scopeParent.getSiblingCount();

                TreeItemField sibling = (TreeItemField)scopeParent;
                
                // Offer the preceding siblings of the scope parent that match type and access
                for (int i=0; i<siblings-1; i++) {
                    // The walk starts at the scope parent and steps to the previous sibling
                    // siblings-1 times. Each match is inserted at index 0, so siblings met as C,
                    // B, A end up listed as A, B, C, in tree order.
                    sibling = (TreeItemField)sibling.getPreviousSibling();
                    String siblingType = sibling.getType();
                    String siblingAccessType = sibling.getAccess();
                    // A candidate needs the exact same type string, and
                    // prototypeMappingRuleEnabled must accept the pair, taking the interface
                    // field's access first and the field's access second.
                    if (siblingType.equals(itemType) && TreeItemField.prototypeMappingRuleEnabled(siblingAccessType, itemAccessType)) {
                        MJMenuItem field = new MJMenuItem(sibling.getName());
                        // The item text is the bare interface field name; actionPerformed reads
                        // that text back for #SETISMAPPING, so it must stay the plain name.
                        field.setName("setISMapping_MenuItem_" + sibling.getName());
                        field.setActionCommand("#SETISMAPPING");
                        field.addActionListener(this);
                        is.add(field, 0);
                    }
                }
                // When no field matches, the IS menu is still shown but greyed out.
                is.setEnabled(!(is.getItemCount() == 0));
            }
        }
    }
    
    public void actionPerformed(ActionEvent e) {
        TreeItemField item = fItem;
        // Commands are plain strings checked in turn. For #USE, #SETISMAPPING and
        // #ADDPROTOINSTANCE the argument is the clicked item's label, so those sources must be
        // MJMenuItems whose text is exactly the name.
        String addCommand = e.getActionCommand();
        if (item instanceof TreeItemField) { // Handle actions performed on TreeItemField's
            if (addCommand.equals("#DELETECHILDREN")) {
                item.matlabDeleteChildren();
            } else if (addCommand.equals("#DELETECHILD")) {
                item.matlabDeleteChild();
            } else if (addCommand.equals("#USE")) {
                String defName = ((MJMenuItem)e.getSource()).getText();
                item.matlabAddUsedNode(defName);
            } else if (addCommand.equals("#INSERTCOMPONENT")) {
                item.matlabInsertComponent();
            } else if (addCommand.equals("#INSERTFROMSTLFILE")) {
                item.matlabInsertFromSTLFile();
            } else if (addCommand.equals("#INSERTFROMXMLFILE")) {
                item.matlabInsertFromXMLFile();
            } else if (addCommand.equals("#INSERTMATERIAL")) {
                item.matlabInsertMaterial();
            } else if (addCommand.equals("#INSERTTEXTURE")) {
                item.matlabInsertTexture();
            } else if (addCommand.equals("#INSERTFROMOTHERLOCATION")) {
                item.matlabInsertFromOtherLocation();
            } else if (addCommand.equals("#INLINEFILE")) {
                item.matlabInlineFile();
            } else if (addCommand.equals("#PASTENODEASREF")) {
                // true pastes the clipboard node as a reference, false as a copy.
                item.matlabPasteChild(true);
            } else if (addCommand.equals("#PASTENODEASCOPY")) {
                item.matlabPasteChild(false);
            } else if (addCommand.equals("#ADDROUTE")) {
                item.matlabAddEmptyRoute();
            } else if (addCommand.equals("#DELETEISMAPPING")) {
                item.matlabDeleteISMapping();
            } else if (addCommand.equals("#SETISMAPPING")) {
                String fieldName = ((MJMenuItem)e.getSource()).getText();
                item.matlabSetISMapping(fieldName);
            } else if (addCommand.equals("#ADDPROTOINSTANCE")) {
                String protoName = ((MJMenuItem)e.getSource()).getText();
                item.matlabAddProtoInstance(protoName);
            } else if (addCommand.equals("#ADDPROTODECLARATION")) {
                // false adds a local prototype declaration, true an external one.
                item.matlabAddProtoDeclaration(false);
            } else if (addCommand.equals("#ADDEXTERNPROTODECLARATION")) {
                item.matlabAddProtoDeclaration(true);
            } else if (addCommand.equals("#OPTIMIZE")) {
                item.matlabOptimizeGeometries();
            } else {
                // Any command not listed above is taken as a node type name and added as a child,
                // so a new command string needs its own branch or it will be treated as a node
                // type.
                item.matlabAddChildNode(addCommand);
            }
        }
    }
}
