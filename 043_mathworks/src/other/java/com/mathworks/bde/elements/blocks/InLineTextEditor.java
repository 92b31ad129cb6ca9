package com.mathworks.bde.elements.blocks;

import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.elements.EditableText;
import com.mathworks.bde.elements.ElementStyle;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * In-line editor for editing text in a diagram. 
 */
public class InLineTextEditor extends JTextField implements FocusListener, DocumentListener
{
  private DiagramView view;
  private EditableText editable;
  private boolean truncateName;
  private ElementStyle originalStyle;
  
  
  public InLineTextEditor(DiagramView view)
  {
    this.view = view;
    addFocusListener(this);
    getDocument().addDocumentListener(this);
    setBorder(null);
  }
  
  
  /**
   * Assigns editable first, because any document change fires updateText, which writes back to it.
   */
  public void editText(EditableText editable, MouseEvent event)
  {
    this.editable = editable;
    
    // Turn off name truncation while editing.
    truncateName = this.editable.isTruncateName();
    this.editable.setTruncateName(false);
    
    // Before we can play with the style of the editor, we have to set it up first.
    this.editable.setupTextArea(this);
         
    // Place the editor component over the text's location.
    Point location = positionEditor();
        
    // Resize the font's editor based on the current scale.
    Font font = getFont();
    // Example: a 12 point font at scale 1.5 becomes 18 point.
    setFont(new Font(font.getName(), font.getStyle(), (int)Math.round(view.getScale() * font.getSize())));
    
    // Position the mouse click properly on the editor.
    Point mouse = event.getPoint();
    mouse.x = (int)Math.round(mouse.x *view.getScale()) - location.x;
    mouse.y = (int)Math.round(mouse.y *view.getScale()) - location.y;
    event.translatePoint(mouse.x - event.getX(), mouse.y - event.getY());
    // Re-sourced and dispatched so this editor receives the click.
    event.setSource(this);
    dispatchEvent(event);

    // Set the editor's style.
    originalStyle = this.editable.getStyle();
    this.editable.configureStyleForEditing(originalStyle);
    view.add(this);
    setOpaque(false);

    // Grab focus.
    requestFocus();
  }
  
  
  /**
   * Example at scale 1.5: text at (10,20) sized 40x10 gives bounds (15,30,60,15).
   */
  private Point positionEditor()
  {
    Point location = editable.getTextLocation();
    // Set the editor's size and position based on the editable text size/location and the current scale.
    location.x = (int)Math.round(location.x * view.getScale());
    location.y = (int)Math.round(location.y * view.getScale());
    Dimension dimension = editable.getTextDimension();
    dimension.width = (int)Math.round(dimension.width * view.getScale());
    dimension.height = (int)Math.round(dimension.height * view.getScale());
    setBounds(location.x, location.y, dimension.width, dimension.height);
    return location;
  }
  
  
  /**
   * Runs on every insert and remove, so the editor is re-bounded as the text grows or shrinks.
   */
  private void updateText()
  {
    editable.setText(getText());
    positionEditor();
  }
  
      
  //------------------------------------ DocumentListener Methods --------------------------------------

  public void changedUpdate(DocumentEvent event)
  {
    // We don't care about this one.
  }
  
  
  public void insertUpdate(DocumentEvent event)
  {
    updateText();
  }
  

  public void removeUpdate(DocumentEvent event)
  {
    updateText();
  }
  
  
  //------------------------------------ FocusListener Methods --------------------------------------
  
  public void focusGained(FocusEvent event)
  {
    // We don't care about this one.
  }
  

  /**
   * Editable is null if focus is lost before editText or after a previous loss. The editor is
   * still removed from the view in that case.
   */
  public void focusLost(FocusEvent event)
  {
    // Return the text to it's original style.
    if (editable != null)
    {
      // The original style is restored before the editor leaves the view. Finishing and the
      // truncation reset follow.
      editable.cancelTextEditing(originalStyle);
    }
    // Remove the editor from the diagram.
    view.remove(this);
    // Reset the name truncation flag to what it was before we started editing.
    if (editable != null)
    {
      editable.finished();
      editable.setTruncateName(truncateName);
    }
    // Release reference to the editable object.
    editable = null;
  }
  
}
