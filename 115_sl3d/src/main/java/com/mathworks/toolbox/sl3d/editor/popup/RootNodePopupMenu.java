package com.mathworks.toolbox.sl3d.editor.popup;

import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemField;

/****************************************************
 * Root Node Popup Menu. Same as MFNodePopupMenu plus 
 * options to associate Routes
 */

 public class RootNodePopupMenu extends MFNodePopupMenu
 {

	 /**
	  * The item must be a TreeItemField, as required by the MFNodePopupMenu constructor.
	  */
	 public RootNodePopupMenu(SceneTree tree, TreeItemField item)
	 {
		 super(tree, item);
	 }

     protected void populate()
     {
 		// component name
 		setName(fItem.getName() + "_RootPopupMenu");
  
        // Populate as a non-leaf
 		super.populate();
 		

 		// Now add Routes options
 		MJMenuItem addRoute = new MJMenuItem("Add Route");
 		addRoute.setName("AddRoute_MenuItem");
 		// disable menu item if world has not named nodes
 		int CANFLAG = 1; // counting stops once this many named nodes are found
 		// A bound of 1 means the walk stops at the first named node, so the check only asks
 		// whether any named node exists.
 		int numNodes = PopUpMenuUtils.countNamedChildNodes(fItem,0,CANFLAG);
 		if (numNodes < CANFLAG)
 		    addRoute.setEnabled(false);
 	    // Handled by this menu's own actionPerformed, keyed on "#ADDROUTE".
 	    addRoute.addActionListener(this);
 	    addRoute.setActionCommand("#ADDROUTE");
 	    
     	// Appended after every entry that super.populate added.
     	addSeparator();
     	add(addRoute);

     }
 }
