/*
 * Extends the Swing combo box with look-and-feel-specific UI delegates, a padded renderer and
 * editor, and optional thread checks. Each constructor ends in doDefaultSetup, directly or through
 * the array constructor. It adds safety listeners when MJUtilities enables them, installs the
 * padded renderer except on Macintosh, and installs a nine-column editor. setPopupVisible records
 * the UI's popup so getPopupScrollPane can return its scroll pane while the popup is shown. Steps
 * that install UI pieces are bracketed by BareSwingDetector.exempt and reinstate.
 */
package com.mathworks.mwswing;

import com.mathworks.mwswing.plaf.MMetalComboBoxUI;
import com.mathworks.mwswing.plaf.MMotifComboBoxUI;
import com.mathworks.mwswing.plaf.MWindowsComboBoxUI;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Combo box with some improved default rendering.
 */

public class MJComboBox extends JComboBox
{
 /**
  * Stays null unless threading checks were enabled; setModel uses that null test.
  */
 private ListDataListener fModelSafetyListener;
 private boolean fConstrainPopupWidth;
 /**
  * Set by setPopupVisible and read only by getPopupScrollPane.
  */
 private BasicComboPopup fPopup;
 /**
  * One shared 1-4-1-4 empty border, used both as the renderer's unfocused border and as the editor
  * field's border.
  */
 private static Border sWiderBorder = new EmptyBorder(1, 4, 1, 4);

 public MJComboBox()
 {
  super();
  doDefaultSetup();
 }

 public MJComboBox(ComboBoxModel aModel)
 {
  super(aModel);
  doDefaultSetup();
 }

 public MJComboBox(Object[] items)
 {
  super(items);
  doDefaultSetup();
 }

 public MJComboBox(Vector items)
 {
  super(items);
  doDefaultSetup();
 }

 public MJComboBox(java.util.List items)
 {
  // The list is copied to an array so that the array constructor, and so doDefaultSetup, handles
  // it.
  this(items.toArray());
 }

 public void updateUI()
 {
  BareSwingDetector.exempt();
  Object UIClass = UIManager.get("ComboBoxUI");
  // The UI delegate is chosen by matching the class name registered for "ComboBoxUI"; any other
  // look and feel falls back to the default delegate.
  if (UIClass.equals("com.sun.java.swing.plaf.windows.WindowsComboBoxUI"))
  {
   setUI(new MWindowsComboBoxUI());
  }  
  else if (UIClass.equals("com.sun.java.swing.plaf.motif.MotifComboBoxUI"))
  {
   setUI(new MMotifComboBoxUI());
  }
  else if (UIClass.equals("javax.swing.plaf.metal.MetalComboBoxUI"))
  {
   setUI(new MMetalComboBoxUI());
  }
  else
  {
   super.updateUI();
  }
  // Must follow every exempt call, so the detector is active again after the UI is installed.
  BareSwingDetector.reinstate();
 }
 
  public void setPopupVisible(boolean v)
 {
  // Remember the popup so its scroll pane can be reached later.
   
  Accessible acc = getUI().getAccessibleChild(this, 0);
  // Only a BasicComboPopup child is kept; otherwise the previously recorded popup stays.
  if (acc != null && acc instanceof BasicComboPopup)
  {
   fPopup = (BasicComboPopup)acc;
  }
  super.setPopupVisible(v);
 }

 private void doDefaultSetup()
 {
  addSafetyListeners();
  if (!PlatformInfo.isMacintosh())
  {
   // On Macintosh the look and feel's own renderer is kept.
   setRenderer(new DefaultBorderRenderer());
  }
  BareSwingDetector.exempt();
  setEditor(new DefaultEditor());
  BareSwingDetector.reinstate();
 }

  public void setConstrainPopupWidth(boolean popupConstrained)
  {
    fConstrainPopupWidth = popupConstrained;
  }
  
  public boolean isPopupWidthConstrained()
  {
    return fConstrainPopupWidth;
  }

  /**
  * Replaces the editor with one that is the given number of columns wide.
  *
  * @param columnCount The number of columns of the editor's text field.
  */
  
 public void setEditorColumnCount(int columnCount)
 {
    BareSwingDetector.exempt();
    setEditor(new DefaultEditor(columnCount));
    BareSwingDetector.reinstate();
 }

 public Dimension getMinimumSize()
 {
    Dimension min = super.getMinimumSize();
    // Only the width is overridden; for example, a base minimum of 150x22 becomes 20x22.
    min.width = 20;
    return min;
 }
 
 /**
  * Add the listeners that detect illegal access from the wrong thread(s).
  */

 private void addSafetyListeners()
 {
  if (MJUtilities.threadingChecksEnabled())
  {
   fModelSafetyListener = new ModelSafetyListener();
   getModel().addListDataListener(fModelSafetyListener);

   // These listeners are added only when checks are enabled at construction and are never removed
   // here.
   addItemListener(new ItemSafetyListener(this));
   addPropertyChangeListener(new PropertySafetyListener(this));
  }
 }
 
 // Transfer the accessible name to the editor.

 public void setEditable(boolean editable)
 {
  super.setEditable(editable);

  if (editable)
  {
   // The editor component is given the combo box's accessible name only if it has none of its own.
   AccessibleContext ac = getEditor().getEditorComponent().getAccessibleContext();
  
   if (ac.getAccessibleName() == null)
   {
    ac.setAccessibleName(getAccessibleContext().getAccessibleName());
   }
  }
 }
 
 public void setModel(ComboBoxModel model)
 {
  // During the superclass constructor this field is still null, so the first model is passed on
  // without moving a listener.
  if (fModelSafetyListener != null)
  {
   getModel().removeListDataListener(fModelSafetyListener);
   model.addListDataListener(fModelSafetyListener);
  }
  super.setModel(model);
 }

 private class ModelSafetyListener implements ListDataListener
 {
  public void intervalAdded(ListDataEvent e)
  {
   // Changes to a combo box that is not showing are not checked, so it may be filled off the event
   // thread before display.
   if (MJComboBox.this.isShowing())
   {
    MJUtilities.assertIsEventThread();
   }
  }

  public void intervalRemoved(ListDataEvent e)
  {
   if (MJComboBox.this.isShowing())
   {
    MJUtilities.assertIsEventThread();
   }
  }

  public void contentsChanged(ListDataEvent e)
  {
   if (MJComboBox.this.isShowing())
   {
    MJUtilities.assertIsEventThread();
   }
  }
 }

 public class DefaultBorderRenderer extends BasicComboBoxRenderer
 {
  public DefaultBorderRenderer()
  {
   super();
   // noFocusBorder is a static field of BasicComboBoxRenderer, so this assignment also affects
   // other renderers of that class that read it later.
   BasicComboBoxRenderer.noFocusBorder = sWiderBorder;
   setBorder(BasicComboBoxRenderer.noFocusBorder);
  }

  public Component getListCellRendererComponent(JList list,
                                                Object value,
                                                int index,
                                                boolean isSelected,
                                                boolean cellHasFocus)
  {
   Component renderer = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

   // On Motif, non selected items of an editable combo box are rendered over
   // a background that is the same as that of the text fields.

   if (!isSelected && isEditable() && UIManager.getLookAndFeel().getClass().getName().equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel"))
   {
    renderer.setBackground(UIManager.getColor("TextField.background"));
   }

   return renderer;
  }
 }

 private static class DefaultEditor extends BasicComboBoxEditor
 {
 public DefaultEditor(int columnCount)
 {
    super();

    // Replaces the text field made by the base editor with one that skips redundant setText calls
    // and uses the given column count.
    editor = new BorderTextField("", columnCount);

    editor.setBorder(sWiderBorder);
 }
 
 public DefaultEditor()
 {
    // The default editor is nine columns wide.
    this(9);
 }

  public void selectAll() 
  {
    // When PlatformInfo reports version 6, selection goes straight to the text field rather than
    // through the base editor.
    if(PlatformInfo.getVersion() == 6)
    {
      editor.selectAll();
    }
    else
    {
      super.selectAll();
    }
   }

    // Skips setting the text when it is unchanged.
    
    static class BorderTextField extends MJTextField
    {
     public BorderTextField(String s, int width)
     {
      super(s, width);
     }
    
     public void setText(String t)
     {
      // getText never returns null for a text field, so a null t fails the equality test and is
      // passed on.
      if (getText().equals(t))
      {
       return;
      }
      super.setText(t);
     }
    }
 } // Default editor

 /**
  * Returns the scroll pane of the visible popup, or null.
  */
 JScrollPane getPopupScrollPane()
 {
   if (fPopup != null && isPopupVisible())
   {
     // Expects the popup's first child to be its scroll pane and returns null when it is not.
     Component component = fPopup.getComponent(0);
     if (component instanceof JScrollPane)
     {
       return (JScrollPane) component;
     }
   }
   return null;
 }
}
