/*
 * Paints each scene tree row by refilling this one label on every call with the item's display
 * label, its icon, the tree's enabled state and orientation, and the selection flag. Since
 * getBackground returns null, unselected rows get no background of their own. The preferred width
 * is capped at the screen width.
 */
package com.mathworks.toolbox.sl3d.editor.tree;

import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class TreeCellRenderer extends DefaultTreeCellRenderer 
{
   public TreeCellRenderer()
   {
     // Remove unselected background color
     setBackgroundNonSelectionColor(null);    
   }
  
   /**
    * Expects a SceneTree and TreeItem values, as the casts below require. It returns this same
    * label for every row, so every property is reset on each call.
    */
   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean isExpanded, boolean isLeaf, int row, boolean focused)
   {
     TreeItem treeItem = (TreeItem) value;
     SceneTree sceneTree = (SceneTree)tree;
     
     // Update node icon, text and selection location
     setText(treeItem.getTreeLabel(true));
     setForeground((isSelected)? getTextSelectionColor():getTextNonSelectionColor());
     // getBackground always returns null, so this keeps the unselected background empty, as the
     // constructor set it.
     setBackgroundNonSelectionColor(getBackground());
             
     boolean enabled = sceneTree.isEnabled();    
     ImageIcon icon = treeItem.getIcon(enabled);
     // A disabled label paints its disabled icon, so the icon goes into that slot when the tree is
     // disabled.
     if (enabled)
       setIcon(icon);
     else 
       setDisabledIcon(icon);
     setEnabled(enabled);
        
     // Match current component orientation
     setComponentOrientation(sceneTree.getComponentOrientation());
     // DefaultTreeCellRenderer reads this protected field when it paints the selection background.
     selected = isSelected;
    
     return this;
   }
   
   /**
    * For example, a preferred size of 2500 by 18 on a 1920-wide screen becomes 1920 by 18.
    */
   public Dimension getPreferredSize() 
   {
    Dimension dim = super.getPreferredSize();
   
    // Adjust tree cell size, set maximum size to screen width
    if (dim.width > Toolkit.getDefaultToolkit().getScreenSize().width)
      return new Dimension(Toolkit.getDefaultToolkit().getScreenSize().width, dim.height);
    else
      return dim;
  }
  
  // Renderer has no background color
  public Color getBackground() 
  {
    return null;
  }
}
