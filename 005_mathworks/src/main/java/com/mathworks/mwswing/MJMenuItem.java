package com.mathworks.mwswing;

import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Extends <code>JMenuItem</code> to add support for automatically configuring 
 * menu items when added from <code>Action</code>s.
 * 
 */
public class MJMenuItem extends JMenuItem {

  private PropertyChangeListener fActionPropertyHandler;

  protected static final String BASE_NAME = "MenuItem"; //$NON-NLS-1$

  public MJMenuItem() {
    super();
  }

  public MJMenuItem(Action action) {
    super();
    setAction(action);
  }

  public MJMenuItem(Icon icon) {
    super(icon);
  }

  public MJMenuItem(String text) {
    super();
    setText(text);
  }

  public MJMenuItem(String text, Icon icon) {
    super(icon);
    setText(text);
  }

  public MJMenuItem(String text, int mnemonic) {
    super(MJUtilities.exciseAmpersand(text), mnemonic);
  }

  /**
   * Exact class names are compared, so subclasses of these look and feels get the default
   * delegate.
   */
  public void updateUI() {
    if (UIManager.getLookAndFeel().getClass().getName()
        .equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel")) { //$NON-NLS-1$
      setUI(new MMotifMenuItemUI());
    } else if (UIManager.getLookAndFeel().getClass().getName().equals(
        "com.sun.java.swing.plaf.windows.WindowsLookAndFeel")) { //$NON-NLS-1$
      setUI(new MWindowsMenuItemUI());
    } else {
      super.updateUI();
    }
  }

  /**
   * Overrides parent to check for the ampersand (&) and automatically set the mnemonic to
   * the character following it (which is denoted by underlining).
   * 
   * @param text
   */
  public void setText(String text) {
    if (text == null) {
      super.setText(null);
      // Null text also clears the mnemonic.
      setMnemonic('\0');
    } else {
      super.setText(MJUtilities.exciseAmpersand(text));
      MJUtilities.setMnemonicFromText(this, text);
    }
  }

  public void setAction(Action action) {
    // Detach the listener from the previous action so that action stops updating this item.
    Action oldAction = getAction();
    if (oldAction != null) {
      oldAction.removePropertyChangeListener(fActionPropertyHandler);

      // Clear the accelerator that came from the old action
      if (oldAction.getValue(Action.ACCELERATOR_KEY) != null) {
        setAccelerator(null);
      }
    }
    super.setAction(action);
    if (action == null) {
      // The default name is restored only when the previous action was an MJAbstractAction.
      if (oldAction instanceof MJAbstractAction) {
        setName(BASE_NAME);
      }
      return;
    }

    if (action.getValue(Action.SHORT_DESCRIPTION) != null) {
      // Menu items show no tool tip even when the action has a short description.
      setToolTipText(null);
    }

    if (fActionPropertyHandler == null) {
      // One handler per item, created on first use and reused for later actions.
      fActionPropertyHandler = new ActionPropertyHandler();
    }
    action.addPropertyChangeListener(fActionPropertyHandler);

    KeyStroke keyStroke = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
    if (keyStroke != null) {
      setAccelerator(keyStroke);
    }

    Integer index = (Integer) action.getValue("MnemonicIndex"); //$NON-NLS-1$
    if (index != null) {
      // "MnemonicIndex" picks which character of the text is underlined for the mnemonic.
      setDisplayedMnemonicIndex(index.intValue());
    }

    String name = (String) action.getValue("ComponentName"); //$NON-NLS-1$
    if (name != null) {
      // For example a component name "Save" gives the item name "SaveMenuItem".
      setName(name + BASE_NAME);
    }
  }

  protected void configurePropertiesFromAction(Action action) {
    super.configurePropertiesFromAction(action);

    Integer mnemonic = action == null ? null : (Integer) action
        .getValue(Action.MNEMONIC_KEY);
    // A missing action or mnemonic key sets 0, clearing any earlier mnemonic.
    setMnemonic(mnemonic == null ? 0 : mnemonic.intValue());
  }

  /**
   * Listens for property changed events from the action when it is attached.
   */
  class ActionPropertyHandler implements PropertyChangeListener {
    /**
     * Keeps accelerator, tool tip and mnemonic in step with later changes to the attached action.
     */
    public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getPropertyName().equals(Action.ACCELERATOR_KEY)) {
        MJMenuItem.this.setAccelerator((KeyStroke) evt.getNewValue());
        repaint();
      } else if (evt.getPropertyName().equals("AcceleratorSequence")) { //$NON-NLS-1$
        // A non-null key sequence replaces the single-key accelerator.
        if (evt.getNewValue() != null) {
          MJMenuItem.this.setAccelerator(null);
        }
        repaint();
      } else if (evt.getPropertyName().equals(Action.SHORT_DESCRIPTION)) {
        setToolTipText(null);
      } else if (evt.getPropertyName().equals(Action.MNEMONIC_KEY) 
          && getMnemonic() != 0 && MJPopupMenu.isInContextMenu(MJMenuItem.this)) {
        // Runs only when the action's mnemonic changes while this item has a mnemonic and sits in
        // a context menu.
        MJPopupMenu.removeMnemonic(MJMenuItem.this);  
      }
    }
  }
  
  /**
   * Overridden to report the key binding as not processed if any parent
   * JMenuItem is disabled.
   * 
   * @param ks
   *        KeyStroke
   * @param e
   *        KeyEvent
   * @param condition
   *        int
   * @param pressed
   *        boolean
   * @return boolean
   */
  protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition,
      boolean pressed) {
    InputMap tempInputMap = getInputMap(condition);
    ActionMap tempActionMap = getActionMap();

    // Only a keystroke that this enabled item maps to an action is checked against its ancestors.
    if ((tempInputMap != null) && (tempActionMap != null) && isEnabled()) {
      Object binding = tempInputMap.get(ks);
      Action action = (binding == null) ? null : tempActionMap.get(binding);
      if (action != null) {
        if (isInDisabledParent(this)) {
          // False leaves the keystroke unconsumed, so it does not fire through a hidden or
          // disabled menu and can reach other bindings.
          return false;
        } else {
          return super.processKeyBinding(ks, e, condition, pressed);
        }
      }
    }
    // didn't find anything
    return super.processKeyBinding(ks, e, condition, pressed);
  }//processKeyBinding
  
  /**
   * Utility method for when processKeyBinding is overridden to allow key events to fall through
   * to disabled parent menu items.
   * 
   * @param component
   * @return whether component is buried in a disabled menu item chain
   */
  static boolean isInDisabledParent(JComponent component) {
    // A popup's parent is not the menu that opened it, so the walk continues through its invoker.
    if (component instanceof JPopupMenu) {
      if (((JPopupMenu)component).getInvoker() instanceof JMenuItem
          || ((JPopupMenu)component).getInvoker() instanceof JPopupMenu) {
        return isInDisabledParent((JComponent)(((JPopupMenu)component).getInvoker()));
      } else {
        return false;
      }
    }
    
    if (component == null) {
      return false;
    } else {
      
      // The starting component counts too; one hidden or disabled level anywhere in the chain is
      // enough.
      if (!component.isVisible() || !component.isEnabled()) {
        return true;
      } else {
        // The walk ends with false at the first ancestor that is neither a menu item nor a popup.
        if (component.getParent() instanceof JMenuItem
            || component.getParent() instanceof JPopupMenu) {
          return isInDisabledParent((JComponent)(component.getParent()));
        } else {
          return false;
        }
      }
    }
  }

}
