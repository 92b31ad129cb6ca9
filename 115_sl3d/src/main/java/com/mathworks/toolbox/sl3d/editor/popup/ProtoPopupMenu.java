/*
 * Builds the right-click menu for a PROTO declaration in the scene tree. The constructor stores
 * the tree and item and then calls populate, which lays out, from top to bottom, Expand Subtree, a
 * nested Add Interface Item menu, Update Instances, and then Edit Name with Delete. Each action
 * forwards to the tree or to a matlab-prefixed method of the TreeItemProto, and enabled states
 * reflect the item as it is when the menu is built.
 */
package com.mathworks.toolbox.sl3d.editor.popup;

import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItem;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemProto;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.TreePath;

public class ProtoPopupMenu extends MJPopupMenu
{
   /**
    * Entry i is the visible label for interfaceTypes[i], so both arrays must keep the same length
    * and order.
    */
   private static final String interfaceTypeLabels[] = { "Exposed Field","Field","Event Out","Event In" };
   private static final String interfaceTypes[] = { "exposedField","field","eventOut","eventIn" };
   SceneTree fTree;
   TreeItem fItem;

   public ProtoPopupMenu(SceneTree tree, TreeItem item)
   {
      fTree = tree;
      fItem = item;

      // populate runs only after both fields are set, because its listeners and enabled checks
      // read fTree and fItem.
      populate();
   }

   protected void setName()
   {
      setName(fItem.getName() + "_ProtoPopupMenu");
   }

   protected void populate()
   {
	   final TreeItemProto fProtoItem;
	  

      MJMenuItem expandSubTree = PopUpMenuUtils.createExpandSubTreeMenuItem(fTree, fItem);
      this.add(expandSubTree);
      this.addSeparator();
            
      // The item must be a TreeItemProto; any other item throws ClassCastException here, after the
      // Expand Subtree item has already been added.
      fProtoItem = (TreeItemProto)fItem;

      //  Declare a submenu for adding interface field and event items.
      
      MJMenu scriptAddInterfaceItem = new MJMenu("Add Interface Item");
      scriptAddInterfaceItem.setName("Add_Interface_Menu");   
    
      //  For each field and event type declare the sub menus. Also, declare
      //  and add the data types.
      
      for ( int i = 0; i < interfaceTypes.length; i++ )
      {
          final String interfaceType = interfaceTypes[i];
          MJMenu scriptInterfaceType = new MJMenu(interfaceTypeLabels[i]);
          scriptInterfaceType.setName("Interface_" + interfaceType + "_Menu");       
         
          // Adds one item for each entry of TreeItem.dataTypes under each interface type, so 4
          // interface types and 5 data types give 20 items, each named
          // interfaceType_dataType_MenuItem.
          for ( int j = 0; j < TreeItem.dataTypes.size(); j++ )
          {
             final String dataType = TreeItem.dataTypes.get(j);
             MJMenuItem scriptDataTypeType = new MJMenuItem(dataType);
             scriptDataTypeType.setName(interfaceType +"_" + dataType + "_MenuItem");       
             scriptDataTypeType.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                      //  Add the given interface type and data type to the PROTO.
                      fProtoItem.matlabAddScriptOrProtoInterfaceItem(fItem.getName(),"Script",interfaceType,dataType);
                }
               });

             scriptInterfaceType.add(scriptDataTypeType);
         }
          
         scriptAddInterfaceItem.add(scriptInterfaceType);
      }
      
      this.add(scriptAddInterfaceItem);
      this.addSeparator();
      
      MJMenuItem updateItem = new MJMenuItem("Update Instances");
      updateItem.setName("UpdateInstances_MenuItem");
      // Enabled only if the PROTO reports itself modified when the menu is built; the state is not
      // checked again while the menu is open.
      updateItem.setEnabled((fProtoItem.isModified()));
      updateItem.addActionListener( new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                  fProtoItem.matlabReinstantiatePROTOInstances();
              }});
      this.add(updateItem);
      this.addSeparator();

      MJMenuItem editName = new MJMenuItem("Edit Name");
      editName.setName("EditName_MenuItem");
      editName.addActionListener(new ActionListener()
      {

         public void actionPerformed(ActionEvent e)
         {
        	 // Puts the tree into in-place editing of this item's label.
        	 fTree.startEditingAtPath(new TreePath(fItem.getPath()));
         }

      });
      MJMenuItem delete = new MJMenuItem("Delete");
      delete.setName("DeleteNodeType_MenmuItem");
      delete.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
        	 fProtoItem.matlabDelete();
         }
      });
      this.add(editName);
      this.add(delete);
   }
   
}
