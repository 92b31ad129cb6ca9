/*
 * Builds the menu for a field that takes a single child node. If the field is an optional
 * interface field, it first adds the interface optional field entries. It then adds the inherited
 * Expand Subtree, Add Node, USE and Insert From menus, followed by Paste Node and Delete Child.
 * Once a child exists, adding and pasting are turned off and Delete Child is turned on. Most items
 * use this menu as their listener and are told apart by their action commands.
 */
package com.mathworks.toolbox.sl3d.editor.popup;

import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemField;

import java.util.Arrays;

public class SFNodePopupMenu extends UsableAncestorPopUpMenu
{
    public SFNodePopupMenu(SceneTree tree, TreeItemField item)
	{
    	super(tree,item);
	}

    protected void populate()
    {
    	
    	if ( fItem.isInterfaceOptionalField() )
        {
        	// Script or Proto Interface optional elements get the interface
        	// optional field entries first
        	
        	setName(fItem.getName() + "_InterfaceOptionalFieldPopupMenu_PopupMenu");  
        	InterfaceOptionalFieldPopupMenu.populatePopupMenu(this,fTree,fItem);
        	this.addSeparator();
        }
    	else
        	setName(fItem.getName() + "_SFNodePopupMenu");
    	
    	// Add expand subtree, add node, USE, insert from
        super.populate();

        // Add Delete Child and Paste -- single child node	
        MJMenuItem deleteChild = new MJMenuItem("Delete Child");
        deleteChild.setName("DeleteChild_MenuItem");
       
        MJMenu pasteMenu = new MJMenu("Paste Node");
        // A first clipboard ID element above zero is the test for clipboard content, and the whole
        // Paste Node menu also requires the field to have no child.
        pasteMenu.setEnabled(fTree.getClipboardContentsID()[0] > 0 && fItem.getChildCount()==0);
        pasteMenu.setName("PasteNode_Menu");
        
        // paste as copy option
        MJMenuItem pasteCopy = new MJMenuItem("Paste");
        pasteCopy.setEnabled(fTree.getClipboardContentsID()[0] > 0);
        pasteCopy.setName("PasteNodeAsCopy_MenuItem");
        pasteCopy.setActionCommand("#PASTENODEASCOPY");
        pasteCopy.addActionListener(this);
        pasteMenu.add(pasteCopy);
        
        // paste as reference option
        MJMenuItem pasteRef = new MJMenuItem("Paste As Reference");
        // Paste As Reference also requires the clipboard ID array to equal the item's world ID
        // element by element, so a node copied from another world can only be pasted as a copy.
        pasteRef.setEnabled(fTree.getClipboardContentsID()[0] > 0 && Arrays.equals(fTree.getClipboardContentsID(), fItem.getWorldId()));
        pasteRef.setName("PasteNodeAsReference_MenuItem");
        pasteRef.setActionCommand("#PASTENODEASREF");
        pasteRef.addActionListener(this);
        pasteMenu.add(pasteRef);

        if (fItem.getChildCount() != 0)
        {
        	// addNode is created by the super.populate call above, so this line must come after
        	// that call or it throws NullPointerException.
        	this.addNode.setEnabled(false);
            deleteChild.setEnabled(true);

        }
        else
            deleteChild.setEnabled(false);

        deleteChild.setActionCommand("#DELETECHILD");
        deleteChild.addActionListener(this);  
        
        // If this Node Field is a material or texture field, then populate
        // the insert menu accordingly
        if (fItem.getName().equals("material"))
        {
            // The superclass leaves Insert From disabled and empty. Only material and texture
            // fields enable it and fill it with a library item, a separator and the shared Other
            // Location item, so every other field shows it greyed out.
            this.insert.setEnabled(true);
            MJMenuItem materialLibrary = new MJMenuItem("Material Library...");
            materialLibrary.setName("InsertFromMaterialLibrary_MenuItem");
            this.insert.add(materialLibrary);
            this.insert.addSeparator();
            this.insert.add(insertFromOtherLoc);
            materialLibrary.setActionCommand("#INSERTMATERIAL");
            materialLibrary.addActionListener(this); 
        }
        else if (fItem.getName().equals("texture"))
        {
            this.insert.setEnabled(true);
            MJMenuItem textureLibrary = new MJMenuItem("Texture Library...");
            textureLibrary.setName("InsertFromTextureLibrary_MenuItem");
            this.insert.add(textureLibrary);
            this.insert.addSeparator();
            this.insert.add(insertFromOtherLoc);
            textureLibrary.setActionCommand("#INSERTTEXTURE");
            textureLibrary.addActionListener(this);
        }

        this.add(pasteMenu);             
        this.addSeparator();
        this.add(deleteChild);
    }

}
