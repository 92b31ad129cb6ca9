package com.mathworks.toolbox.sl3d.editor.tree;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItem;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Shared name editor for tree items. A rename is sent only when the text changed and Escape was
 * not pressed.
 */
public class TreeItemEditorTextField extends MJTextField implements CellEditorListener, DocumentListener, ActionListener, FocusListener, KeyListener
{
  TreeItem item          = null;
  TreeCellEditor editor  = null;
  String initialText     = "";
  boolean doNotSave      = false; 
  
  public TreeItemEditorTextField()
  {   
    // Listen for focus gain to select the edited text
    addFocusListener(this);  
  }
  
  public void actionPerformed(ActionEvent event)
  {    
    // No need to check event origin since only one event source available (the TextField which the eventlistener is attached to)
    editor.stopCellEditing();
  }
 
  /**
   * A cancel is handled like a stop, so it still saves unless doNotSave was raised by Escape.
   */
  public void editingCanceled(ChangeEvent e) 
  {
    editingStopped(e);
  }

  public void editingStopped(ChangeEvent event) 
  {   
    // Call editor callback only if text was modified
    String newName = getText();
    // initialText is recorded on focus gain, so unchanged text sends nothing. In TreeItem,
    // matlabSetName does nothing unless a subclass overrides it.
    if (!doNotSave && !newName.equals(initialText))
      item.matlabSetName(newName);
    
    // Reinit do not save flag
    doNotSave = false;
  }

  public void keyPressed(KeyEvent event)
  {
    // Escape is pressed before the cancel arrives, so the flag is already set when editingStopped
    // runs.
    if(event.getKeyCode() == KeyEvent.VK_ESCAPE)
      doNotSave = true;
  }
  
  public void keyReleased(KeyEvent event) {};

  public void keyTyped(KeyEvent event) {};
  
  public void setTreeItem(TreeItem currentTreeItem)
  {
    item = currentTreeItem;
  }

  public void setTreeItemCellEditor(TreeCellEditor currentEditor)
  {
    editor = currentEditor;
  }
  
  /**
   * The field is added and removed once per edit. Registering here and unregistering in
   * removeNotify keeps listeners from piling up across edits. The editor must already be set, or
   * this throws NullPointerException.
   */
  public void addNotify()
  {
    // Whenever text field is added to hierarchy, listen for changes on text
    addActionListener(this);
    editor.addCellEditorListener(this);
    getDocument().addDocumentListener(this);
    addFocusListener(this);
    addKeyListener(this);
    super.addNotify();
  }
  
  public void removeNotify()
  {
    // Whenever text field is removed from the hierarchy, disable listeners for changes on text
    removeActionListener(this);
    editor.removeCellEditorListener(this);
    getDocument().removeDocumentListener(this);
    removeFocusListener(this);
    removeKeyListener(this);
    super.removeNotify();
  }
  
  public Dimension getPreferredSize() 
  {
    // Add three pixels to disable undesired wrapping when content length greater than field length. The size of ancestors of the
    // field is enlarged when text changes by the document listener callbacks
    
    Dimension dim = super.getPreferredSize();
    // For example, a preferred width of 120 becomes 123.
    dim.width += 3;
    
    return dim;
  }
  
  /**
   * Runs on every insert and remove so that the editor grows as text is typed.
   */
  public void resetSize()
  {
    // Callback used to reset tree node size and label width
    
    // Extend panel size
    Dimension dim;
    dim = getParent().getPreferredSize();
    // The panel is widened 10 px beyond its preferred size.
    dim.width += 10;
    getParent().setSize(dim);
   
    // Extend parent textEditor, JPanel and Scrollpane sizes so that all the edited text will be visible
    getParent().getParent().getParent().getParent().validate();        
  }

  public void changedUpdate(DocumentEvent e) {};

  public void insertUpdate(DocumentEvent e)
  {
    this.resetSize();
  }

  public void removeUpdate(DocumentEvent e)
  {
    this.resetSize();
  }
  
  public void focusGained(FocusEvent e)
  {  
    // Highlight text on focus gain
    initialText = getText();
    selectAll();
  }
  
  public void focusLost(FocusEvent event) {};

}
