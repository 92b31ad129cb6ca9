package com.mathworks.toolbox.sl3d.editor.popup;

import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItem;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemExternProto;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemNode;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemProto;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemRoute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.TreePath;

/****************************************************
 * Implements general-purpose functionality needed by different 
 * kinds of nodes' pop up menus.
 */

public class PopUpMenuUtils
{

/***********************************************************************
 * Method: createExpandSubTreeMenuItem
 * -----------------------------------------------------------------------
 * creates expand subtree  menu item for tree and item
 */
 
 public static MJMenuItem createExpandSubTreeMenuItem(final SceneTree tree, final TreeItem item)
 {
    MJMenuItem expandSubTree = new MJMenuItem("Expand Subtree");
	expandSubTree.setName("ExpandSubTree_MenuItem");
	// Enabled only when the item has children at the moment the menu is built; the state is not
	// refreshed later.
	expandSubTree.setEnabled(item.getChildCount()>0);
	expandSubTree.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
           // The path is rebuilt from the item when clicked, so the expansion uses the item's
           // position at that time.
           tree.expandSubTree(new TreePath(item.getPath()));
        }});
    return expandSubTree;

 }

 /*****************************************************************************
  * Method: countNamedChildNodes
  * --------------------------------------------------------------------------
  * Counts named nodes below item, skipping PROTOs, EXTERNPROTOs and routes,
  * and stops descending once the count reaches breakWhenReached.
  */
 public static int countNamedChildNodes(TreeItem item, int accumulator, int breakWhenReached)
 {
     // Once the bound is reached, no further descent happens. The result can still exceed the
     // bound, because the caller's sibling loop keeps counting its direct named children.
     if ( accumulator >= breakWhenReached ) return(accumulator);
     
     int numChildren = item.getChildCount();
     for ( int i=0; i<numChildren; i++ )
     {
         TreeItem child = (TreeItem) item.getChildAt(i);
         // PROTO, EXTERNPROTO and route subtrees are neither counted nor descended. A TreeItemNode
         // counts only if its name is longer than one character and does not start with a comma.
         // Every other child is still searched.
         if ( (child instanceof TreeItemProto) ||
              (child instanceof TreeItemExternProto)  ||
              (child instanceof TreeItemRoute) )
         {
             continue;
         }
         else if ( (child instanceof TreeItemNode) &&
                   (child.getName().length()>1) &&
                   ! child.getName().substring(0,1).equals(",") )
         {
             // Node with name
             accumulator += 1;
         }
         // Recursively count the named nodes in the child's subtree
         accumulator = countNamedChildNodes(child,accumulator,breakWhenReached);
             
     }
     return(accumulator);
 }

}
