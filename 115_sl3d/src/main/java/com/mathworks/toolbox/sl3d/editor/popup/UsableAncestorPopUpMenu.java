/*
 * Adds the Add Node, USE and Insert From submenus shared by field menus. populate first runs the
 * parent's populate, then builds the three submenus and appends Expand Subtree and each submenu,
 * each followed by a separator. The submenu fields stay null until populate runs; subclasses such
 * as SFNodePopupMenu read and change them after calling this populate. Every action item uses this
 * menu as its listener and is told apart by its action command.
 */
package com.mathworks.toolbox.sl3d.editor.popup;

import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemField;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemMultipleNodesParent;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemUSE;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/****************************************************
 * Implements functionality needed by different kinds
 * of nodes' pop up menus that are allowed to have 
 * "Add Node", "USE" and "Insert From..." submenus
 */
public class UsableAncestorPopUpMenu extends IsableAncestorPopupMenu
{
   MJMenu addNode = null;
   MJMenu use = null;
   MJMenu insert = null;
   /**
    * Created in populate but not added to any menu here; a subclass decides where it goes.
    */
   MJMenuItem insertFromOtherLoc = null;

   public UsableAncestorPopUpMenu(SceneTree tree, TreeItemField item)
   {
      super(tree, item);
   }

 
   protected void populate()
   {
	  super.populate();
      
      addNode = new MJMenu("Add Node");
      addNode.setName("AddNode_Menu");
      populateAddNodeMenu();

      use = new MJMenu("USE");
      use.setName("Use_Menu");
      
      insert = new MJMenu("Insert From...");
      insert.setName("InsertFrom_Menu");
      // Disabled by default because no entries are added here; a subclass re-enables it when it
      // fills the menu.
      insert.setEnabled(false);
      insertFromOtherLoc = new MJMenuItem("Other Location...");
      insertFromOtherLoc.setName("InsertFromOtherLocation_MenuItem");
      insertFromOtherLoc.setActionCommand("#INSERTFROMOTHERLOCATION");
      insertFromOtherLoc.addActionListener(this);
      
      // use menu items have sequential names USEMenu_#, starting at number 1
      int USEmenuName = 1;
      // The candidates are the named nodes of the item's scope top parent, narrowed for this item
      // by TreeItemUSE.filterUsableNames.
      List usableNames = TreeItemUSE.filterUsableNames( fItem, fItem.getScopeTopParent().getNamedNodesList());
      
      for (Iterator i = usableNames.iterator(); i.hasNext();)
      {
          String curName = i.next().toString();
          MJMenuItem curMenuItem = new MJMenuItem(curName);
          curMenuItem.setActionCommand("#USE");
          // Item labels carry the node names while component names are numbered, so three usable
          // names give USEMenu_1, USEMenu_2 and USEMenu_3.
          curMenuItem.setName("USEMenu_" + USEmenuName++);
          curMenuItem.addActionListener(this);          
          use.add(curMenuItem);
      }
            
      // With no usable names, the USE menu is still shown but greyed out.
      if (use.getItemCount() == 0)
          use.setEnabled(false);
      
      // build popup menu contents
      MJMenuItem expandSubTree = PopUpMenuUtils.createExpandSubTreeMenuItem(fTree, fItem);       
      this.add(expandSubTree);
        
      this.addSeparator();
      this.add(addNode);       
      this.addSeparator();
      this.add(use);
      this.addSeparator();
      this.add(insert);
      this.addSeparator();

   }

   public void populateAddNodeMenu()
   {

      //  Populate the node categories and the node types
      //  that can be added.
      MJMenuItem item;
      String itemName;
      String vrmlNode;
      Object submenu = null;
      // Each row of GUI_NODES_STRUCTURE is one category: element 0 is the submenu label, and each
      // later element is a node name, with null meaning a separator.
      for (int i=0; i<fTree.GUI_NODES_STRUCTURE.length; i++)
	  {
    	  // Get node category name of factory list (does not include node themselves)
   		  itemName = fTree.GUI_NODES_STRUCTURE[i][0];
   		  MJMenu nodeSubmenu = new MJMenu(itemName);
   		  nodeSubmenu.setName(itemName + "_Menu");
   		  for (int j=1; j<fTree.GUI_NODES_STRUCTURE[i].length; j++)
   		  {
   		      vrmlNode = fTree.GUI_NODES_STRUCTURE[i][j];
   		      submenu = null;
   		      if (vrmlNode != null) {
   		    	  	item = new MJMenuItem(vrmlNode);
   		    	  	item.setName(vrmlNode + "_MenuItem");
   		    	  	// Spaces are removed for the action command, so a label such as "Foo Bar"
   		    	  	// sends "FooBar" while the item text keeps the space.
   		    	  	item.setActionCommand(vrmlNode.replaceAll(" ",""));
   		    	  	item.addActionListener(this);
   		    	  	nodeSubmenu.add(item);
   		      }
   		      else  // add separator
   		      	nodeSubmenu.addSeparator();
   		  }
   		  addNode.add(nodeSubmenu);
      }

      // find available PROTOs this node can use or be an instance of
      ArrayList protoList = fItem.getScopeTopParent().getAvailableProtos(true);
      MJMenu protoSubMenu = new MJMenu("PROTO/EXTERNPROTO Instance");
      protoSubMenu.setName("PROTOInstance_Menu");
      // Each name from getAvailableProtos(true) becomes an item with the same #ADDPROTOINSTANCE
      // command, so the items differ only in label and component name; an empty list greys out the
      // submenu.
      protoSubMenu.setEnabled((protoList.size()>0)); 	  
 	  for (int k=0;k<protoList.size();k++)
	  {
   			item = new MJMenuItem((String)protoList.get(k));
			item.setName("PROTOInstance_MenuItem_" + (String)protoList.get(k));  
		   	item.setActionCommand("#ADDPROTOINSTANCE");
   		    item.addActionListener(this);
		    protoSubMenu.add(item);
	  }
 	  // now add PROTO pseudo-nodes
 	  addNode.add(protoSubMenu);
 	  item = new MJMenuItem("PROTO Declaration");
 		item.setName("PROTODeclaration_MenuItem");
      item.setActionCommand("#ADDPROTODECLARATION");
      item.addActionListener(this);
      // PROTO and EXTERNPROTO declarations can be added only when the item is a
      // TreeItemMultipleNodesParent.
      item.setEnabled((fItem instanceof TreeItemMultipleNodesParent));
      addNode.add(item);
      item = new MJMenuItem("EXTERNPROTO Declaration");
	  item.setName("EXTERNPROTODeclaration_MenuItem");
	  item.setActionCommand("#ADDEXTERNPROTODECLARATION");
	  item.addActionListener(this);
	  item.setEnabled((fItem instanceof TreeItemMultipleNodesParent));
	  addNode.add(item);

   }

   
}
