package com.mathworks.mwswing;

import com.mathworks.mwswing.binding.ActionCategory;
import com.mathworks.mwswing.binding.ActionRegistry;
import com.mathworks.mwswing.binding.ExtendedActionBridge;
import com.mathworks.mwswing.binding.KeyBinding;
import com.mathworks.mwswing.binding.KeyBindingListener;
import com.mathworks.mwswing.binding.KeyBindingRegistry;
import com.mathworks.mwswing.binding.KeyStrokeList;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * <p>Base class for actions, providing convenient additional functionality.
 *
 * <p>Naming - A name is set on an action using setName().  The component
 * name (see setComponentName()) is used by MJButton to name the embedded
 * button.</p>
 *
 * <p>Set the accelerator keystroke (or keystroke sequence) with method
 *  {@link #setAccelerator} or {@link #setAcceleratorSequence}.  The
 * accelerators are registered in the KeyBindingRegistry by
 * {@link #registerAccelerator}, and are updated when the key binding
 * changes.</p>
 *
 * <p>Button-only icon - an icon may be set that is only used when the action
 * is rendered as a button.</p>
 *
 * <p>Selected property support - you may declare an MJAbstractAction to be 'selected'
 * if it is to be rendered as a check box or radio button</p>
 *
 * <p>Long description and action category - if set, the action is also
 * registered in the ActionRegistry.</p>
 */

public abstract class MJAbstractAction extends AbstractAction
  implements KeyBindingListener, ItemListener, ExtendedAction {

  private final ExtendedActionBridge fExtendedActionBridge = new ExtendedActionBridge(this);

  /**
   * Property name fired by setSelected. Listeners must watch "checked", not "selected".
   */
  static final String sSelectedProperty = "checked";

  protected boolean fSelected;
  protected Icon fButtonOnlyIcon;

  /**
   * The platform's menu shortcut key mask, as returned by
   * java.awt.Toolkit.getMenuShortcutKeyMask().
   */
  public static final int MENU_SHORTCUT_KEY_MASK = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

  public static final String COMPONENT_NAME = "ComponentName";
  public static final String MNEMONIC_INDEX = "MnemonicIndex";
  public static final String ACCELERATOR_SEQUENCE = "AcceleratorSequence";
  public static final String ACTION_CONTEXT_KEY = "ActionContext";
  public static final String ACTION_CATEGORY_KEY = "ActionCategory";

  public MJAbstractAction() {
  }

  public MJAbstractAction(String baseName) {
    setName(baseName);
  }

  public MJAbstractAction(String baseName, Icon defaultIcon) {
    super(baseName, defaultIcon);
    setName(baseName);
  }

  public MJAbstractAction(boolean selected) {
    super();
    fSelected = selected;
  }

  public MJAbstractAction(String baseName, boolean selected) {
    this();
    setName(baseName);
    fSelected = selected;
  }

  /**
   * If <code>isBtnOnly</code> is true, the icon is used only when the action
   * is rendered as a button; otherwise it is set as the action's small icon.
   */
  public MJAbstractAction(String baseName, Icon icon, boolean isBtnOnly) {
    // The icon becomes either the small icon or the button-only icon, never both.
    this(baseName);
    if ( !isBtnOnly )
      putValue(SMALL_ICON, icon);
    else
      fButtonOnlyIcon = icon;
  }

  public void setName(String baseName) {
    ActionUtils.setName(this, baseName);
  }

  public void setName(String name, boolean addAccel) {
    setName(name);
  }

  public String getName() {
    return (String)getValue(NAME);
  }

  /**
   * Used as the name on a button or menu item.
   */
  public void setComponentName(String compName) {
    putValue(COMPONENT_NAME, compName);
  }

  public String getComponentName() {
    return (String)getValue(COMPONENT_NAME);
  }

  /**
   * Tips are by definition short descriptions
   */
  public void setTip(String tip) {
    putValue(SHORT_DESCRIPTION, tip);
  }

  public String getTip() {
    return (String)getValue(SHORT_DESCRIPTION);
  }

  public void setSelected(boolean selected) {
    Boolean oldVal = new Boolean(fSelected);
    Boolean newVal = new Boolean(selected);
    fSelected = selected;
    // Passing "" as the old value means listeners are notified on every call, even when the state
    // is unchanged.
    firePropertyChange(sSelectedProperty, "", newVal);
  }

  public boolean isSelected() {
    return fSelected;
  }

  public void setButtonOnlyIcon(Icon icon) {
    Icon oldVal = fButtonOnlyIcon;
    fButtonOnlyIcon = icon;
    // MJButton's action listener watches "buttonIcon" to swap its icon.
    firePropertyChange("buttonIcon", oldVal, icon);
  }

  public Icon getButtonOnlyIcon() {
    return fButtonOnlyIcon;
  }

  // returns the current frame, or null (used in action handlers)
  public static Frame getFrame(ActionEvent evt) {
    Object source = evt.getSource();
    if ( source instanceof Component ) {
      Component theComp = (Component)source;
      // Walks up the parents and jumps from a popup menu to its invoker, so items in a popup find
      // the frame of the component that opened it. Non-component sources and detached components
      // give null.
      while ( theComp != null ) {
        if ( theComp instanceof Frame )
          return (Frame)theComp;
        if ( theComp instanceof JPopupMenu ) {
          theComp = ((JPopupMenu)theComp).getInvoker();
        } else {
          theComp = theComp.getParent();
        }
      }
    }
    // no frame found
    return null;
  }

  /**
   * Keeps the selected state in sync with a check box item this action
   * is registered on as an item listener.
   *  @param e - item indicating state of checkbox
   */
  public void itemStateChanged(ItemEvent e) {
    // The comparison below matters because setSelected notifies listeners even when the value is
    // unchanged.
    boolean nowOn = e.getStateChange() == ItemEvent.SELECTED;

    // apply the state change only if it is a different state from before
    if ( nowOn != isSelected() )
      setSelected( nowOn );
  }


  /**
   * Sets the accelerator keystroke.
   */
  public void setAccelerator(KeyStroke acceleratorKey) {
    putValue(ACCELERATOR_KEY, acceleratorKey);
  }

  public KeyStroke getAccelerator() {
    return (KeyStroke)getValue(ACCELERATOR_KEY);
  }

  /**
   * Sets the accelerator keystroke sequence.
   */
  public void setAcceleratorSequence(KeyStroke[] acceleratorSequence) {
    putValue(ACCELERATOR_SEQUENCE, acceleratorSequence);
  }

  public KeyStroke[] getAcceleratorSequence() {
    return (KeyStroke[])getValue(ACCELERATOR_SEQUENCE);
  }

  /**
   * Registers the action's accelerator under its action command (or its
   * name, if there is none) and its action context.
   */
  public void registerAccelerator() {

    // The context is cast to String when registering, so it must be a String or null.
    Object id = getValue(ACTION_COMMAND_KEY),
           context = getValue(ACTION_CONTEXT_KEY);
    // Without an action command, the name identifies the binding.
    if ( id == null )
      id = getValue(NAME);

    // if the action specifies key sequences, register them as sequences, else
    // register the single key.
    //
    if ( getAcceleratorSequence() != null )
      KeyBindingRegistry.getInstance().register(id, (String)context, 
                                                getAcceleratorSequence(),
                                                this);
    else
      KeyBindingRegistry.getInstance().register(id, (String)context,
                                                getAccelerator(),
                                                this);

    // also register in the ActionRegistry if specified
    String desc = (String)getValue(LONG_DESCRIPTION);
    // The ActionRegistry entry is made only if a long description or a category is set. Either may
    // still be null.
    ActionCategory cat = (ActionCategory)getValue(ACTION_CATEGORY_KEY);
    if (desc != null || cat != null) {
      ActionRegistry.getInstance().register(id, cat, desc);
    }
      
  }

	/**
	 * Method from KeyBindingListener.
	 */
	public void keyBindingChanged(KeyBinding newBinding, KeyBinding oldBinding) {
    
    // is this a key unbinding?
    if (newBinding.fStrokeList.size() == 0) {
      // An empty stroke list clears both accelerator forms. newBinding must be non-null.
      setAccelerator(null);
      setAcceleratorSequence(null);
      return; 
    }
    
    // don't bother updating accelerator/sequence if already matching
    KeyStroke stroke = getAccelerator();
    // If the binding still contains the current accelerator, that one is kept rather than
    // switching to the binding's first entry.
    if (stroke != null && newBinding.contains(stroke)) {
			return;
    }
    KeyStroke[] strokeSeq = getAcceleratorSequence();
    if (strokeSeq != null && newBinding.contains(strokeSeq)) {
			return;
    }

    // use only first item in stroke list
    Object item = newBinding.fStrokeList.get(0);
    if (item instanceof KeyStroke) {
      // Exactly one of the two accelerator forms is left set.
      setAccelerator((KeyStroke)item);
      setAcceleratorSequence(null);
    }
    else if (item instanceof List) {
      List sequence = (List)item;
      // Every list element must be a KeyStroke, or toArray throws.
      KeyStroke[] strokeSeq2 = (KeyStroke[])sequence.toArray(new KeyStroke[sequence.size()]);
      setAcceleratorSequence(strokeSeq2);
      setAccelerator(null);
    }
  }

  public void setAccelerators(List<KeyStrokeList> keyStrokeList) {
    fExtendedActionBridge.setAccelerators(keyStrokeList);
  }

  public List<KeyStrokeList> getAccelerators() {
    return fExtendedActionBridge.getAccelerators();
  }

  public void addActionInfo(String actionID, String contextID, String categoryID, String description, Icon icon) {
    fExtendedActionBridge.addActionInfo(actionID, contextID, categoryID, description, icon);
  }

  public String getActionID() {
    return fExtendedActionBridge.getActionID();
  }

  public String getContextID() {
    return fExtendedActionBridge.getContextID();
  }

  public void keyBindingChanged(String actionID, String contextID, List<KeyStrokeList> oldAccelerators, List<KeyStrokeList> newAccelerators) {
    setAccelerators(newAccelerators);
  }
}
