/*
 * Extends the Swing check box so that an ampersand in its text sets the mnemonic, and so that an
 * attached Action can drive its checked state. setText keeps the raw string so that
 * setAutoMnemonicEnabled can apply it again. setAction moves a shared property listener, and for
 * an MJAbstractAction an item listener, from the old action to the new one. When MJUtilities
 * enables threading checks, each constructor ends by adding safety listeners, and setModel moves
 * the item listener to any new model.
 */
package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 * Checkbox which supplies automatic mnemonic setting and other minor features.
 *
 * @see MJCheckBoxMenuItem
 */
public class MJCheckBox extends JCheckBox
{
 /** Set to true if mnemonic setting should be determined automatically from the button text. */
 protected boolean fAutoMnemonicEnabled = true;
 /**
  * Raw text as passed to setText, ampersand included, kept so that toggling auto mnemonics can
  * redo the split.
  */
 private String fOriginalString;
 /**
  * Created on first use and then reused, so the instance removed from an old action is the one
  * that was added to it.
  */
 private PropertyChangeListener fActionPropertyHandler;
 /**
  * Stays null unless threading checks were enabled at construction; setModel relies on that null
  * test.
  */
 private ItemListener fSelectionSafetyListener;

 public MJCheckBox()
 {
  super();
  addSafetyListeners();
 }

 public MJCheckBox(javax.swing.Action action)
 {
  setAction(action);
  addSafetyListeners();
 }

 public MJCheckBox(javax.swing.Icon icon)
 {
  super(icon);
  addSafetyListeners();
 }

 public MJCheckBox(javax.swing.Icon icon, boolean flag)
 {
  super(icon, flag);
  addSafetyListeners();
 }

 public MJCheckBox(String s)
 {
  // Field initializers run only after the superclass constructor, so text set there took the
  // non-automatic branch; calling setText here applies the mnemonic.
  setText(s);
  addSafetyListeners();
 }

 public MJCheckBox(String s, boolean flag)
 {
  super(s, flag);
  // The base constructor's setText ran while fAutoMnemonicEnabled was still false, so the raw text
  // with its ampersand is set again here to strip it and set the mnemonic.
  setText(s);
  addSafetyListeners();
 }

 public MJCheckBox(String s, javax.swing.Icon icon)
 {
  super(icon);
  setText(s);
  addSafetyListeners();
 }

 public MJCheckBox(String s, javax.swing.Icon icon, boolean flag)
 {
  super(icon, flag);
  setText(s);
  addSafetyListeners();
 }

 /**
  * Add the listeners that detect illegal access from the wrong thread(s).
  */

 private void addSafetyListeners()
 {
  if (MJUtilities.threadingChecksEnabled())
  {
   fSelectionSafetyListener = new ItemSafetyListener(this);
   getModel().addItemListener(fSelectionSafetyListener);

   addPropertyChangeListener(new PropertySafetyListener(this));
  }
 }

 public void setText(String s)
 {
  fOriginalString = s;
  if (!fAutoMnemonicEnabled)
  {
   super.setText(s);
   return;
  }
  if (s == null)
  {
   super.setText(null);
   // A null text also clears any mnemonic left from earlier text.
   setMnemonic('\0');
  }
  else
  {
   super.setText(MJUtilities.exciseAmpersand(s));
   MJUtilities.setMnemonicFromText(this, s);
  }
 }

 /**
  * Enable or disable automatic mnemonic setup.
  *
  * @param enabled If true, then the mnemonic will always be derived from
  * the button text.
  */

 public void setAutoMnemonicEnabled(boolean enabled)
 {
  fAutoMnemonicEnabled = enabled;
  setText(fOriginalString);
 }

 public boolean isAutoMnemonicEnabled()
 {
  return fAutoMnemonicEnabled;
 }

 public void setAction(Action action)
 {
  Action oldAction = getAction();
  if (oldAction != null)
  {
   oldAction.removePropertyChangeListener(fActionPropertyHandler);
  }
  if (oldAction instanceof MJAbstractAction)
  {
   // An MJAbstractAction also acts as an ItemListener and is detached, so it stops hearing this
   // box's selection changes.
   removeItemListener((ItemListener) oldAction);
  }
  super.setAction(action);
  if (action == null)
  {
   if (oldAction instanceof MJAbstractAction)
   {
    // The name is reset only when the old action was an MJAbstractAction.
    setName(BASE_NAME);
   }
   return;
  }

  if (fActionPropertyHandler == null)
  {
   fActionPropertyHandler = new ActionPropertyHandler();
  }

  action.addPropertyChangeListener(fActionPropertyHandler);

  Integer keyCode = (Integer) action.getValue("MnemonicIndex");
  if (keyCode != null)
  {
   setDisplayedMnemonicIndex(keyCode.intValue());
  }

  String componentName = (String) action.getValue("ComponentName");
  if (componentName != null)
  {
   // For example, a ComponentName of "Save" gives the name "SaveCheckBox".
   setName(componentName + BASE_NAME);
  }

  if (action instanceof MJAbstractAction)
  {
   MJAbstractAction mjAction = (MJAbstractAction) action;

   // Selection is synced before the action is added as a listener, so this first setSelected does
   // not notify the action.
   setSelected(mjAction.isSelected());
   addItemListener((ItemListener) mjAction);
  }
 }

 public void setModel(ButtonModel model)
 {
  if (fSelectionSafetyListener != null)
  {
   getModel().removeItemListener(fSelectionSafetyListener);
   model.addItemListener(fSelectionSafetyListener);
  }
  super.setModel(model);
 }

 protected void processMouseEvent(MouseEvent e)
 {
  boolean disabled = false;
  // A popup-trigger press on Macintosh is passed on while the box is briefly disabled, so it is
  // handled as on a disabled button; it is re-enabled only if this method disabled it.
  if (isEnabled() && PlatformInfo.isMacintosh())
  {
   if (e.isPopupTrigger())
   {
    setEnabled(false);
    disabled = true;
   }
  }
  super.processMouseEvent(e);
  if (disabled)
  {
   setEnabled(true);
  }
 }

  class ActionPropertyHandler implements PropertyChangeListener
  {
   public void propertyChange(PropertyChangeEvent e)
   {
    // Only the "checked" property is mirrored, into the box's selection.
    if (e.getPropertyName().equals("checked"))
    {
     Boolean b = (Boolean) e.getNewValue();
     MJCheckBox.this.setSelected(b.booleanValue());
    }
   }
  }

 protected static final String BASE_NAME = "CheckBox";
}
