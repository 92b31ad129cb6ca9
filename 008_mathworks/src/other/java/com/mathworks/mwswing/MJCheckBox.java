package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

/**
 * An implementation of a checkbox -- an item that
 * can be selected or deselected, and which
 * displays its state to the user.
 *
 * @see javax.swing.JCheckBox
 */
public class MJCheckBox extends JCheckBox {
   protected boolean fAutoMnemonicEnabled = true;
   protected String fOriginalString = "";
   private PropertyChangeListener fActionPropertyHandler;
   private ItemListener fSelectionSafetyListener;
   
   protected static final String BASE_NAME = "CheckBox"; //$NON-NLS-1$
   
   /**
    * Mirrors the action's "checked" property onto the selection state.
    */
   class ActionPropertyHandler implements PropertyChangeListener {
      public void propertyChange(PropertyChangeEvent event) {
         if (event.getPropertyName().equals("checked")) { //$NON-NLS-1$
            Boolean newVal = (Boolean) event.getNewValue();
            setSelected(newVal.booleanValue());
         }
      }
   }

   /**
    * Constructs an MJCheckBox with no text and no icon.
    *
    * @see javax.swing.JCheckBox#JCheckBox()
    */
   public MJCheckBox() {
      super();
      // Routes the empty text through this class's setText so the saved string and mnemonic start
      // consistent.
      setText(""); //$NON-NLS-1$
      addSafetyListeners();
   }

   /**
    * Creates a checkbox from an Action.
    *
    * @see javax.swing.JCheckBox#JCheckBox(Action a)
    *
    */
   public MJCheckBox(final Action action) {
      super();
      setAction(action);
      addSafetyListeners();
   }

   /**
    * Creates a checkbox with only an Icon (no text).
    *
    * @see javax.swing.JCheckBox#JCheckBox(Icon)
    */
   public MJCheckBox(final Icon icon) {
      super(icon);
      setText(""); //$NON-NLS-1$
      addSafetyListeners();
   }

   /**
    * Creates a checkbox with only an Icon (no text) and a specified state.
    *
    * @see javax.swing.JCheckBox#JCheckBox(Icon, boolean)
    */
   public MJCheckBox(final Icon icon, final boolean selected) {
      super(icon, selected);
      setText(""); //$NON-NLS-1$
      addSafetyListeners();
   }

   /**
    * Creates a checkbox with a text label, but no icon.
    *
    * @see javax.swing.JCheckBox#JCheckBox(String)
    */
   public MJCheckBox(final String label) {
      super();
      setText(label);
      addSafetyListeners();
   }

   /**
    * Creates a checkbox with a text label and a specified state.
    *
    * @see javax.swing.JCheckBox#JCheckBox(String, boolean)
    */
   public MJCheckBox(final String label, final boolean selected) {
      super(label, selected);
      // The superclass constructor already called setText before field initializers ran, while
      // fAutoMnemonicEnabled was false, and the initializers then reset fOriginalString. Calling
      // again saves the label and applies the mnemonic.
      setText(label);
      addSafetyListeners();
   }

   /**
    * Creates a checkbox with a text label and an icon.
    *
    * @see javax.swing.JCheckBox#JCheckBox(String, Icon)
    */
   public MJCheckBox(final String label, final Icon icon) {
      super(icon);
      setText(label);
      addSafetyListeners();
   }

   /**
    * Creates a checkbox with a text label, an icon, and a specified state.
    *
    * @see javax.swing.JCheckBox#JCheckBox(String, Icon, boolean)
    */
   public MJCheckBox(final String label, final Icon icon, final boolean selected) {
      super(icon, selected);
      setText(label);
      addSafetyListeners();
   }

   /**
    * Returns the foreground color for this component.
    * 
    * @return the foreground color for this component
    * @see Component#getForeground
    */
   @Override
   public Color getForeground() {
      if (PlatformInfo.isWindowsModernAppearance() && !this.isEnabled()) {
         // A disabled box under the Windows modern appearance reports the normal checkbox
         // foreground.
         return UIManager.getColor("CheckBox.foreground");
      } else {
         return super.getForeground();
      }
   }
   
   private void addSafetyListeners() {
      if (MJUtilities.threadingChecksEnabled()) {
         // Kept in a field so setModel can move it to a replacement model.
         fSelectionSafetyListener = new ItemSafetyListener(this);
         getModel().addItemListener(fSelectionSafetyListener);
         addPropertyChangeListener(new PropertySafetyListener(this));
      }
   }
   
   /**
    * Sets the checkbox text. This method also automatically sets <CODE>
    * Mnemonics</CODE> from the text.
    * <p>
    * The automatic mnemonic generation can be toggled using
    * <code>setAutoMnemonicEnabled(boolean)</code>.
    * 
    * @param str the new button text
    * @see #setMnemonic(char)
    * @see #setAutoMnemonicEnabled(boolean)
    */
   @Override
   public void setText(String str) {
      // Always saved, even when null, so setAutoMnemonicEnabled can reapply it.
      fOriginalString = str;

      if (!fAutoMnemonicEnabled) {
         super.setText(str);
         return;
      }

      if (str == null) {
         super.setText(null);
         setMnemonic((char) 0);
      } else {
         super.setText(MJUtilities.exciseAmpersand(str));
         MJUtilities.setMnemonicFromText(this, str);
      }
   }

   /**
    * Sets the automatic mnemonic generation. When enabled, the mnemonic is
    * automatically set based on the text value, and any preset mnemonic is
    * ignored.
    * 
    * @param b flag to turn on or off the automatic mnemonic generation based on
    *           text
    * @see #setText(String)
    * @see #isAutoMnemonicEnabled()
    */
   public void setAutoMnemonicEnabled(boolean b) {
      fAutoMnemonicEnabled = b;
      setText(fOriginalString);
   }

   /**
    * Returns the state of the automatic mnemonic generation. See
    * <code>setAutoMnemonicEnabled(boolean)</code> for more details
    * 
    * @return boolean flag of whether the mnemonic is automatically set based on
    *         the text
    * @see #setText(String)
    * @see #setAutoMnemonicEnabled(boolean)
    */
   public boolean isAutoMnemonicEnabled() {
      return fAutoMnemonicEnabled;
   }

   /**
    * Sets the <code>Action</code> for the <code>ActionEvent</code> source. The
    * button's properties are mirrored from the action. An
    * <code>ActionPropertyChangeListener</code> is added to the action's
    * listener list. Thereafter, changes in the action are mirrored to the
    * button. The <code>ActionPropertyChangeListener</code> calls the
    * <code>configurePropertiesFromAction</code> method which sets the button's
    * properties from those of the action. To disconnect the button from the
    * action, use <code>setAction(null)</code>.
    * 
    * @param action the action for this button to perform
    */
   @Override
   public void setAction(Action action) {
      Action oldAction = this.getAction();
      if (oldAction != null) {
         WeakPropertyChangeCoupler.detach(oldAction, fActionPropertyHandler);
      }
      // remove the listener if its a MJAbstractAction
      if (oldAction instanceof MJAbstractAction) {
         // An MJAbstractAction is also registered as an item listener below. Removing it stops the
         // old action from hearing this box's selection changes.
         removeItemListener((ItemListener) oldAction);
      }

      super.setAction(action);

      // remove MJAbstractAction name since its now null.
      if (action == null) {
         if (oldAction instanceof MJAbstractAction) {
            this.setName(BASE_NAME);
         }
         return;
      } else {
         if (fActionPropertyHandler == null) {
            fActionPropertyHandler = new ActionPropertyHandler();
         }
         WeakPropertyChangeCoupler.attach(action, fActionPropertyHandler);
      }

      // mnemonic index
      Integer mnemonicIndex = (Integer) action.getValue("MnemonicIndex");
      if (mnemonicIndex != null) {
         this.setDisplayedMnemonicIndex(mnemonicIndex.intValue());
      }

      // name
      String componentName = (String) action.getValue("ComponentName");
      if (componentName != null) {
         // The component name "Wrap" gives "WrapCheckBox".
         setName(componentName + BASE_NAME);
      }

      // checked
      if (action instanceof MJAbstractAction) {
         // The box takes the action's state before the action is added as a listener, so this
         // initial sync is not reported back to it.
         this.setSelected(((MJAbstractAction) action).isSelected());
         addItemListener((ItemListener) action);
      }
   }

   /**
    * Moves the selection safety listener, if any, to the new model.
    */
   @Override
   public void setModel(ButtonModel model) {
      // Must run before super.setModel, while getModel still returns the old model. During the
      // superclass constructor the field is still null, so nothing moves.
      if (fSelectionSafetyListener != null) {
         getModel().removeItemListener(fSelectionSafetyListener);
         model.addItemListener(fSelectionSafetyListener);
      }
      super.setModel(model);
   }
   
   @Override
   protected void processMouseEvent(MouseEvent e) {
      // Same popup-trigger handling as MJButton: the box is briefly disabled so a popup click does
      // not toggle it.
      boolean handleMouseMac = isEnabled() && PlatformInfo.isMacintosh() && e.isPopupTrigger();
      if (handleMouseMac) {
         setEnabled(false);
      }
      super.processMouseEvent(e);
      if (handleMouseMac) {
         setEnabled(true);
      }
   }
}
