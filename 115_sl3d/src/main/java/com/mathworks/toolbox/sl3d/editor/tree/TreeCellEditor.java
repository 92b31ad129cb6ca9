package com.mathworks.toolbox.sl3d.editor.tree;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.EventObject;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultTreeCellEditor;

/**
 * Editor for scene tree nodes that shows icon, editable name and type in one panel. It reuses a
 * single shared text field for every edit.
 */
public class TreeCellEditor extends DefaultTreeCellEditor 
{
  TreeItemEditorTextField field = null;
  
  public TreeCellEditor(SceneTree tree, TreeCellRenderer renderer, TreeItemEditorTextField field)
  {
    super(tree, renderer);
    this.field = field;
  }
  
  /**
   * A null event means editing was started from code rather than by a mouse or key event. Only
   * that case starts editing; clicks on a node never do.
   */
  @Override
  protected boolean canEditImmediately(EventObject event) 
  {
    // Override to disable mouse listener for editing (do not initiate editing on mouse click over node)
    if (event == null)
      return true;
    else
      return false;
  }

  @Override
  protected boolean shouldStartEditingTimer(EventObject event) 
  {
    // Override to disable automatic editing start timer on node selection
    return false;
  }
  
  @Override
  public Component getTreeCellEditorComponent(final JTree tree, Object value, boolean isEditing, boolean isExpanded, boolean isLeaf, int row) 
  {
    TreeItem treeItem = (TreeItem)value;
    // The casts require tree nodes to be TreeItems and the tree to be a SceneTree; anything else
    // throws ClassCastException.
    SceneTree sceneTree = (SceneTree)tree;
    
    // Store tree item in text field, store field cell editor
    field.setTreeItem(treeItem);
    // This must be set before the field is added to the panel, because the field's addNotify
    // registers itself on this editor.
    field.setTreeItemCellEditor(this);
    
    // Retrieve item's name to edit
    String treeItemLabel = treeItem.getLabel(false);            
    // The field shows the plain name (getLabel(false)), not the decorated tree label.
    TreeItemCellLineBorder border = new TreeItemCellLineBorder(Color.BLACK);
    field.setBorder(border);
    field.setText(treeItemLabel);
        
    // Get tree item icon and adapt editing pane to selected icon    
    boolean enabled = sceneTree.isEnabled();    
    ImageIcon icon = treeItem.getIcon(enabled);        
    MJLabel treeItemLabelField = new MJLabel();
    // A disabled label paints its disabled icon, so the icon is put in the slot that will actually
    // be drawn.
    if (enabled)
      treeItemLabelField.setIcon(icon);        
    else
      treeItemLabelField.setDisabledIcon(icon);
    treeItemLabelField.setEnabled(enabled);
    field.setEnabled(enabled);

    // Create editing panel containing icon, item's name and item's type
    MJPanel panel = new MJPanel();    
    panel.setBackground(Color.WHITE);
    FlowLayout layout = new FlowLayout(FlowLayout.LEFT,0,0);
    panel.setLayout(layout);
    panel.add(treeItemLabelField);
    panel.add(field);
    panel.add(new JLabel(" (" + treeItem.getType() + ")"));
            
    // Initiate text field focus later on the event dispatch thread
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        field.requestFocus();
      }
    });
    
    return panel;
  }
  
  private class TreeItemCellLineBorder extends LineBorder
  {
    public TreeItemCellLineBorder(Color color) 
    {
      super(color);        
    }
    
    /**
     * Fixed insets that ignore the line thickness: 4 px left, 2 px right, none above or below.
     * Both overloads must return the same values.
     */
    public Insets getBorderInsets(Component c)       
    {
      return new Insets(0, 4, 0, 2);
    }
    
    public Insets getBorderInsets(Component c, Insets insets)       
    {
      insets.bottom = 0;
      insets.top    = 0;
      insets.left   = 4;
      insets.right  = 2;
      
      return insets;
    }    
  }
}
