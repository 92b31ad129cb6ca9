package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.Color;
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
import javax.swing.UIManager;

/**
 * An implementation of a checkbox menu item -- a menu item that
 * can be selected or deselected.
 *
 * @see javax.swing.JCheckBoxMenuItem
 */
public class MJCheckBoxMenuItem extends JCheckBoxMenuItem {

   private PropertyChangeListener fActionPropertyHandler;

   protected static final String BASE_NAME = "CheckBoxMenuItem"; //$NON-NLS-1$

   /**
    * Mirrors action changes this menu item handles itself, beyond what the superclass listener
    * applies.
    */
   class ActionPropertyHandler implements PropertyChangeListener {
      public void propertyChange(PropertyChangeEvent event) {
         if (event.getPropertyName().equals("checked")) { //$NON-NLS-1$
            final Boolean newVal = (Boolean) event.getNewValue();
            setSelected(newVal.booleanValue());
         } else if (event.getPropertyName().equals("AcceleratorKey")) {
            // Repainted so the shown shortcut matches the new accelerator.
            setAccelerator((KeyStroke) event.getNewValue());
            repaint();
         } else if (event.getPropertyName().equals("ShortDescription")) {
            // An action's short description is never kept as a tooltip on this item.
            setToolTipText(null);
         } else if (event.getPropertyName().equals("MnemonicKey")) {
            // Inside a context menu, a mnemonic that the action just set is removed again.
            if (MJCheckBoxMenuItem.this.getMnemonic() != 0 && MJPopupMenu.isInContextMenu(MJCheckBoxMenuItem.this)) {
               MJPopupMenu.removeMnemonic(MJCheckBoxMenuItem.this);
            }
         } else if (event.getPropertyName().equals("ComponentName")) {
            String componentName = (String) event.getNewValue();
            if (componentName != null) {
               MJCheckBoxMenuItem.this.setName(componentName + BASE_NAME);
            }
         }
      }
   }

   /**
    * Construct a MJCheckBoxMenuItem with no text and no icon.
    *
    * @see javax.swing.JCheckBoxMenuItem#JCheckBoxMenuItem()
    */
   public MJCheckBoxMenuItem() {
      super();
   }

   /**
    * Creates a menu item from a specified Action.
    *
    * @see javax.swing.JCheckBoxMenuItem#JCheckBoxMenuItem(Action a)
    *
    */
   public MJCheckBoxMenuItem(final Action action) {
      super();
      setAction(action);
   }

   /**
    * Construct a MJCheckBoxMenuItem with only an icon (no text).
    *
    * @see javax.swing.JCheckBoxMenuItem#JCheckBoxMenuItem(Icon)
    */
   public MJCheckBoxMenuItem(final Icon icon) {
      super(icon);
   }

   /**
    * Construct a MJCheckBoxMenuItem with a text label only.
    *
    * @see javax.swing.JCheckBoxMenuItem#JCheckBoxMenuItem(String)
    */
   public MJCheckBoxMenuItem(final String text) {
      super();
      setText(text);
   }

   /**
    * Construct a MJCheckBoxMenuItem with a text label and specified state only.
    *
    * @see javax.swing.JCheckBoxMenuItem#JCheckBoxMenuItem(String, boolean)
    */
   public MJCheckBoxMenuItem(final String text, final boolean selected) {
      super(text, selected);
      setText(text);
   }

   /**
    * Construct a MJCheckBoxMenuItem with a text label and icon.
    *
    * @see javax.swing.JCheckBoxMenuItem#JCheckBoxMenuItem(String, Icon)
    */
   public MJCheckBoxMenuItem(final String text, final Icon icon) {
      super(icon);
      setText(text);
   }

   /**
    * Construct a MJCheckBoxMenuItem with a text label, icon, and specified state
    * only.
    *
    * @see javax.swing.JCheckBoxMenuItem#JCheckBoxMenuItem(String, Icon, boolean)
    */
   public MJCheckBoxMenuItem(final String text, final Icon icon, final boolean selected) {
      super(text, icon, selected);
      setText(text);
   }

   /**
    * Returns the foreground color for this component.
    * 
    * @return the foreground color for this component
    * @see Component#getForeground
    */
   @Override
   public Color getForeground() {
      // A disabled item under the Windows Vista appearance reports the normal menu item
      // foreground.
      if (PlatformInfo.isWindowsVistaAppearance() && !this.isEnabled()) {
         return UIManager.getColor("CheckBoxMenuItem.foreground");
      } else {
         return super.getForeground();
      }
   }

   /**
    * Sets the <code>Action</code> for the <code>ActionEvent</code> source. The
    * menu item's properties are mirrored from the action. An
    * <code>ActionPropertyChangeListener</code> is added to the action's
    * listener list. Thereafter, changes in the action are mirrored to the menu
    * item. The <code>ActionPropertyChangeListener</code> calls the
    * <code>configurePropertiesFromAction</code> method which sets the menu
    * item's properties from those of the action. To disconnect the menu item
    * from the action, use <code>setAction(null)</code>.
    * <p>
    * 
    * @param action the action for this menu item to perform
    */
   @Override
   public void setAction(Action action) {
      final Action oldAction = this.getAction();
      if (oldAction != null) {
         WeakPropertyChangeCoupler.detach(oldAction, fActionPropertyHandler);

         // Remove the accelerator taken from the old action
         if (oldAction.getValue("AcceleratorKey") != null) {
            this.setAccelerator(null);
         }

         // remove the listener if its a MJAbstractAction
         if (oldAction instanceof MJAbstractAction) {
            // Undoes the item listener added when that action was set.
            removeItemListener((ItemListener) oldAction);
         }
      }

      super.setAction(action);

      // remove MJAbstractAction name since its now null.
      if (action == null) {
         if (oldAction instanceof MJAbstractAction) {
            this.setName(BASE_NAME);
         }
         return;
      } else {
         // Clears the tooltip that super.setAction took from the short description.
         if (action.getValue("ShortDescription") != null) this
               .setToolTipText(null);

         if (fActionPropertyHandler == null) {
            fActionPropertyHandler = new ActionPropertyHandler();
         }
         WeakPropertyChangeCoupler.attach(action, fActionPropertyHandler);
      }

      // accelerator
      KeyStroke ks = (KeyStroke) action.getValue("AcceleratorKey");
      if (ks != null) {
         this.setAccelerator(ks);
      }

      // mnemonic index
      Integer mnemonicIndex = (Integer) action.getValue("MnemonicIndex");
      if (mnemonicIndex != null) {
         this.setDisplayedMnemonicIndex(mnemonicIndex.intValue());
      }

      // name
      String componentName = (String) action.getValue("ComponentName");
      if (componentName != null) {
         setName(componentName + BASE_NAME);
      }

      // checked
      if (action instanceof MJAbstractAction) {
         // The state is copied before the action becomes a listener, so the initial sync is not
         // reported back to it.
         this.setSelected(((MJAbstractAction) action).isSelected());
         addItemListener((ItemListener) action);
      }
   }

   /**
    * Sets the properties on this menu item to match those in the Action.
    */
   @Override
   protected void configurePropertiesFromAction(Action a) {
      super.configurePropertiesFromAction(a);

      final Integer mnemonic = a == null ? null : (Integer) a
            .getValue("MnemonicKey");
      // A null action or a missing key resets the mnemonic to 0, so a previous action's mnemonic
      // does not remain.
      this.setMnemonic(mnemonic == null ? 0 : mnemonic.intValue());
   }

   /**
    * Sets the text of the JMenuItem and its mnemonic from the text.
    */
   @Override
   public void setText(String text) {
      // Unlike MJCheckBox, no original string is saved. Null text also clears the mnemonic.
      if (text == null) {
         super.setText(null);
         setMnemonic((char) 0);
      } else {
         super.setText(MJUtilities.exciseAmpersand(text));
         MJUtilities.setMnemonicFromText(this, text);
      }
   }

   /**
    * Overrides default behavior so that the key bindings of an enabled menu item
    * are not processed while it is inside a disabled parent.
    */
   @Override
   protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition,
                                       boolean pressed) {
      final InputMap map = this.getInputMap(condition);
      final ActionMap am = this.getActionMap();

      // only an enabled item with a bound action is checked for a disabled parent
      if (map != null && am != null && isEnabled()) {
         final Object binding = map.get(ks);
         final Action action = (binding == null) ? null : am.get(binding);
         if (action != null) {
            // Returning false leaves the keystroke unconsumed, so another component may still
            // handle it.
            if (MJMenuItem.isInDisabledParent(this)) {
               return false; // the shortcut is ignored inside a disabled parent
            } else {
               return super.processKeyBinding(ks, e, condition, pressed);
            }
         }
      }
      // Disabled items and keystrokes with no bound action follow the normal processing.
      return super.processKeyBinding(ks, e, condition, pressed);
   }
}
