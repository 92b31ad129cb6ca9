/*
 * Extends the Swing check-box menu item so that an ampersand in its text sets the mnemonic, and an
 * attached Action drives its checked state, accelerator, tooltip and mnemonic. setAction detaches
 * the old action's property listener, accelerator and item listener, then attaches the new
 * action's; the inner handler keeps later action changes in step. configurePropertiesFromAction
 * resets the mnemonic from the action's MNEMONIC_KEY. processKeyBinding refuses a binding when the
 * item sits under a disabled parent menu.
 */
package com.mathworks.mwswing;

import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.KeyStroke;

/**
 * Checkbox menu item that works with "checked" properties.
 *
 * @see MJCheckBox
 */
public class MJCheckBoxMenuItem extends JCheckBoxMenuItem
{
 /**
  * Created on first use and reused across actions, so removal from the old action finds the same
  * instance.
  */
 private PropertyChangeListener fActionPropertyHandler;

 public MJCheckBoxMenuItem()
 {
  super();
 }

 public MJCheckBoxMenuItem(Action action)
 {
  setAction(action);
 }

 public MJCheckBoxMenuItem(Icon icon)
 {
  super(icon);
 }

 public MJCheckBoxMenuItem(String s)
 {
  setText(s);
 }

 public MJCheckBoxMenuItem(String s, boolean flag)
 {
  super(s, flag);
  setText(s);
 }

 public MJCheckBoxMenuItem(String s, Icon icon)
 {
  super(icon);
  setText(s);
 }

 public MJCheckBoxMenuItem(String s, Icon icon, boolean flag)
 {
  super(s, icon, flag);
  setText(s);
 }

 public void setAction(Action action)
 {
  Action oldAction = getAction();
  if (oldAction != null)
  {
   oldAction.removePropertyChangeListener(fActionPropertyHandler);
   // The accelerator is cleared only when the old action supplied one, so an accelerator set
   // directly on the item survives.
   if (oldAction.getValue(Action.ACCELERATOR_KEY) != null)
   {
    setAccelerator(null);
   }
   if (oldAction instanceof MJAbstractAction)
   {
    // The old MJAbstractAction, registered as an ItemListener, stops receiving check changes.
    removeItemListener((ItemListener)oldAction);
   }
  }

  super.setAction(action);

  if (action == null)
  {// set back to default method described values
   if (oldAction instanceof MJAbstractAction)
   {
    // The name is reset only when the old action was an MJAbstractAction.
    setName(BASE_NAME);   
   }
   return;
  }

  // Offer descriptor set by Action property.
  if (action.getValue(Action.SHORT_DESCRIPTION) != null)
  {
   setToolTipText(null); // lose descriptor set by method
  }    

  if (fActionPropertyHandler == null)
  {
   fActionPropertyHandler = new ActionPropertyHandler();
  }

  // Receive notification of changes in the state reflected by the Action.
  action.addPropertyChangeListener(fActionPropertyHandler);

  KeyStroke accelerator = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
  if (accelerator != null)
  {
   // A missing accelerator leaves the current one, possibly cleared above, unchanged.
   setAccelerator(accelerator);
  }

  Integer keyCode = (Integer) action.getValue("MnemonicIndex");
  if (keyCode != null)
  {
   setDisplayedMnemonicIndex(keyCode.intValue());
  }

  String componentName = (String) action.getValue("ComponentName");
  if (componentName != null)
  {
    // For example, a ComponentName of "Save" gives the name "SaveCheckBoxMenuItem".
    setName(componentName + BASE_NAME);
  }

  if (action instanceof MJAbstractAction)
  {
   MJAbstractAction mjAction = (MJAbstractAction) action;

   // Selection is synced before the action is added as a listener, so the action does not hear
   // this first change.
   setSelected(mjAction.isSelected());
   addItemListener((ItemListener) mjAction);
  }
 }

 /**
  * Used by base constructors and the setAction() methods to obtain
  * Action property values.
  */

 protected void configurePropertiesFromAction(Action a)
 {
  super.configurePropertiesFromAction(a);

  Integer mnemonicKey = (a == null) ? null : (Integer) a.getValue(Action.MNEMONIC_KEY);
  // Runs during super.setAction, so an action with no MNEMONIC_KEY, or a null action, sets the
  // mnemonic to 0 and drops one taken from the text.
  setMnemonic((mnemonicKey == null) ? 0 : mnemonicKey.intValue());
 }

 public void setText(String s)
 {
  if (s == null)
  {
   super.setText(null);
   // A null text also clears any mnemonic.
   setMnemonic('\0');
  }
  else
  {
   super.setText(MJUtilities.exciseAmpersand(s));
   MJUtilities.setMnemonicFromText(this, s);
  }
 }

 protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
 {
  InputMap inputMap = getInputMap(condition);
  ActionMap actionMap = getActionMap();
  // A bound action found while the item is enabled is refused, returning false, when
  // MJMenuItem.isInDisabledParent reports a disabled parent; for example, an accelerator on an
  // item inside a disabled menu is not consumed. Every other case goes to the base handling.
  if (inputMap != null && actionMap != null && isEnabled())
  {
   Object binding = inputMap.get(ks);
   Action action = (binding == null) ? null : actionMap.get(binding);
   if (action != null)
   {
    if (MJMenuItem.isInDisabledParent(this))
    {
     return false;
    }
    return super.processKeyBinding(ks, e, condition, pressed);
   }
  }
  return super.processKeyBinding(ks, e, condition, pressed);
 }

 class ActionPropertyHandler implements PropertyChangeListener
 {
  public void propertyChange(PropertyChangeEvent ev)
  {
   if (ev.getPropertyName().equals("checked"))
   {
    Boolean b = (Boolean) ev.getNewValue();
    MJCheckBoxMenuItem.this.setSelected(b.booleanValue());
   }
   else if (ev.getPropertyName().equals(Action.ACCELERATOR_KEY))
   {
    MJCheckBoxMenuItem.this.setAccelerator((KeyStroke) ev.getNewValue());
    // Repaint so the newly shown accelerator text is drawn.
    MJCheckBoxMenuItem.this.repaint();
   }
   else if (ev.getPropertyName().equals(Action.SHORT_DESCRIPTION))
   {
    // A changed description clears the item's tooltip text.
    MJCheckBoxMenuItem.this.setToolTipText(null);
   }
   else if (ev.getPropertyName().equals(Action.MNEMONIC_KEY))
   {
    // When the mnemonic changes, a nonzero mnemonic on an item inside a context menu is handed to
    // MJPopupMenu.removeMnemonic.
    if (getMnemonic() != 0 && MJPopupMenu.isInContextMenu(MJCheckBoxMenuItem.this))
    {
     MJPopupMenu.removeMnemonic(MJCheckBoxMenuItem.this);
    }
   }
  }
 }

 protected static final String BASE_NAME = "CheckBoxMenuItem";
}
