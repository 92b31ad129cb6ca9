/*
 * Extends the node menu for a Script node with an Add Interface Item menu placed above everything
 * the parent populate adds. It offers three interface types (eventIn, field and eventOut), each
 * crossed with every entry of TreeItem.dataTypes. Each leaf item asks the script node to add that
 * interface item.
 */
package com.mathworks.toolbox.sl3d.editor.popup;

import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItem;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemScriptNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ScriptNodePopupMenu extends NodePopupMenu
{
   /**
    * Labels pair with interfaceTypes by index, so both arrays must stay the same length and order.
    */
   private static final String interfaceTypeLabels[] = { "Event In","Field","Event Out" };
   private static final String interfaceTypes[] = { "eventIn","field","eventOut" };

   public ScriptNodePopupMenu(SceneTree tree, TreeItem item)
   {
      super(tree, item);
   }

   protected void setName()
   {
      setName(fItem.getName() + "_ScriptNodePopupMenu");
   }

   protected void populate()
   {
      //  Declare a submenu for adding interface field and event items.
      
      MJMenu scriptAddInterfaceItem = new MJMenu("Add Interface Item");
      scriptAddInterfaceItem.setName("Add_Interface_Menu");   
    
      //  For each field and eventtype declare the sub menus. Also, declare
      //  and add the data types.
      
      for ( int i = 0; i < interfaceTypes.length; i++ )
      {
          final String interfaceType = interfaceTypes[i];
          MJMenu scriptInterfaceType = new MJMenu(interfaceTypeLabels[i]);
          scriptInterfaceType.setName("Interface_" + interfaceType + "_Menu");       
         
          for ( int j = 0; j < TreeItem.dataTypes.size(); j++ )
          {
             final String dataType = TreeItem.dataTypes.get(j);
             MJMenuItem scriptDataTypeType = new MJMenuItem(dataType);
             scriptDataTypeType.setName(interfaceType +"_" + dataType + "_MenuItem");       
             scriptDataTypeType.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                      //  Add the given interface type and data type to the script node.
                      ((TreeItemScriptNode)fItem).matlabAddScriptOrProtoInterfaceItem(fItem.getName(),"Script",interfaceType,dataType);
                }
               });

             scriptInterfaceType.add(scriptDataTypeType);
         }
          
         scriptAddInterfaceItem.add(scriptInterfaceType);
      }
      
      this.add(scriptAddInterfaceItem);
      this.addSeparator();
      
      // Called last so that the interface submenu and its separator come before the inherited
      // entries.
      super.populate();
   }   
}
