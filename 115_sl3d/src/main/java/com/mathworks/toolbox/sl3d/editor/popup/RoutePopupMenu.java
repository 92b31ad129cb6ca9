/*
 * Shows a menu with a single Delete item for a route in the scene tree; choosing it calls
 * matlabDeleteRoute on the TreeItemRoute.
 */
package com.mathworks.toolbox.sl3d.editor.popup;

import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItem;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemRoute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/****************************************************
 * Route pop up menu with options to: 
 * -delete
 */

public class RoutePopupMenu extends MJPopupMenu
{
   private SceneTree fTree;
   private TreeItemRoute fItem;

   public RoutePopupMenu(SceneTree tree, TreeItem item)	
   {
      this.setName(item.getName() + "_RoutePopupMenu");
      fTree = tree;
      // The menu is named from the plain item before this cast, so a non-route item is named first
      // and then fails here with ClassCastException.
      fItem = (TreeItemRoute)item;
      
      MJMenuItem deleteItem = new MJMenuItem("Delete");
      deleteItem.setName("DeleteRoute_MenuItem");
      deleteItem.addActionListener(new ActionListener()	{
         public void actionPerformed(ActionEvent e) {
        	 fItem.matlabDeleteRoute();
        	 
         }
      });

      this.add(deleteItem);
   }
}
