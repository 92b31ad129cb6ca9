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
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Wrapper for <code>javax.swing.JRadioButtonMenuItem</code>
 *
 * @see javax.swing.JRadioButtonMenuItem
 */

public class MJRadioButtonMenuItem extends JRadioButtonMenuItem {
//--------------------------------------------------------------------------
/**
 * Creates an initially unselected radio button menu item
 * with no text and no icon.
 *
 * @see #setText
 * @see #setIcon
 * @see #setSelected
 */
    public MJRadioButtonMenuItem() {
        super();
    }

//--------------------------------------------------------------------------
/**
 * Creates a <code>JRadioButtonMenuItem</code> where
 * properties are taken from the <code>Action</code> supplied.
 *
 * @param a an <code>Action</code>
 */
    public MJRadioButtonMenuItem(Action a) {
        super();

        setAction(a);
    }

//--------------------------------------------------------------------------
/**
 * Creates an initially unselected radio button menu item
 * with the specified image but no text.
 * The menu item talks to the button model
 * using the default selection state.
 *
 * @param icon  the icon displayed on this radio button menu item
 * @see #setHorizontalTextPosition
 * @see #setVerticalTextPosition
 */
    public MJRadioButtonMenuItem(Icon icon) {
        super(icon);
    }

//--------------------------------------------------------------------------
/**
 * Creates an initially unselected radio button menu item
 * with the specified text and no set icon.
 *
 * @param text  the text of the radio button menu item
 * @see #setHorizontalTextPosition
 * @see #setVerticalTextPosition
 */
    public MJRadioButtonMenuItem(String text) {
        // The text goes through this class's setText, so the ampersand is removed from the display
        // and the mnemonic is derived.
        super();

        setText(text);
    }

//--------------------------------------------------------------------------
/**
 * Creates a radio button menu item with the specified text
 * and selection state.
 *
 * @param text  the string displayed on the radio button menu item
 * @param selected true if the item is initially selected; false otherwise
 * @see #setHorizontalTextPosition
 * @see #setVerticalTextPosition
 */
    public MJRadioButtonMenuItem(String text, boolean selected) {
        super(text, selected);

        setText(text);
    }

//--------------------------------------------------------------------------
/**
 * Creates an initially unselected radio button menu item
 * with the specified text and icon.
 *
 * @param text  the string displayed on the radio button menu item
 * @param icon  the icon displayed on this radio button menu item
 */
    public MJRadioButtonMenuItem(String text, Icon icon) {
        // super(icon) carries no text, so the text is applied here.
        super(icon);

        setText(text);
    }

//--------------------------------------------------------------------------
/**
 * Creates a radio button menu item with the specified text, icon,
 * and selection state.
 *
 * @param text  the string displayed on the radio button menu item
 * @param icon  the icon displayed on this radio button menu item
 * @param selected true if the item is initially selected; false otherwise
 */
    public MJRadioButtonMenuItem(String text, Icon icon, boolean selected) {
        super(text, icon, selected);

        setText(text);
    }

//--------------------------------------------------------------------------
/**
 * When disabled under the Vista appearance, uses the look and feel's
 * radio button menu item foreground color instead of the component's own.
 *
 * @return Color the foreground color to be used
 *
 */
    public Color getForeground() {
        return (PlatformInfo.isWindowsVistaAppearance() && !isEnabled()) ?
            UIManager.getColor("RadioButtonMenuItem.foreground") : super.getForeground();
    }

//---------------------------------------------------------------------------
/**
 * Sets the text of the button to the supplied String.
 * The mnemonic is derived from the supplied String.
 * The mnemonic can be manually overridden
 * by calling setMnemonic( char );
 *
 * @param newValue the new text for the button
 * @see    #setMnemonic
 */
    public void setText(String newValue) {
        // Unlike MJRadioButton, there is no switch: ampersand handling and mnemonic derivation
        // always apply. A null text clears the mnemonic.
        if (newValue == null) {
            super.setText(null);
            setMnemonic(KeyEvent.VK_UNDEFINED);
        } else {
            super.setText(MJUtilities.exciseAmpersand(newValue));
            MJUtilities.setMnemonicFromText(this, newValue); }
    }//end setText

//--------------------------------------------------------------------------
/**
 * Class that responds to changes in the underlying action.
 *
 */
    class ActionPropertyHandler implements PropertyChangeListener {
    //------------------------------------------------------------------------
        public void propertyChange(PropertyChangeEvent pe) {
            // Mirrors four action properties: "checked" sets the selection, "AcceleratorKey" the
            // accelerator, "ShortDescription" clears the tooltip, and "ComponentName" the name.
            if (pe.getPropertyName().equals("checked")) {
                Boolean selected = (Boolean) pe.getNewValue();
                setSelected(selected);
            } else if (pe.getPropertyName().equals("AcceleratorKey")) {
                // The new value must be a KeyStroke or null. Repainting redraws the accelerator
                // text shown in the item.
                MJRadioButtonMenuItem.this.setAccelerator((KeyStroke)pe.getNewValue());
                MJRadioButtonMenuItem.this.repaint();
            } else if (pe.getPropertyName().equals("ShortDescription")) {
                // Whenever the action's ShortDescription changes, the tooltip is cleared again,
                // matching setAction.
                setToolTipText(null);
            } else if (pe.getPropertyName().equals("ComponentName")) {
                String componentName = (String) pe.getNewValue();
                // A null ComponentName leaves the current name unchanged.
                if (componentName != null)
                    setName(componentName + BASE_NAME);
            }
        }//end propertyChange
    //------------------------------------------------------------------------
    } //end ActionPropertyHandler class

//--------------------------------------------------------------------------
/**
 ** Sets the <code>Action</code>
 *
 * @param   a the <code>Action</code> for this <code>MenuItem</code>,
 *          or <code>null</code>
 * @see     Action
 * @see     #getAction
 */
    public void setAction(Action a) {
        Action oldAction = getAction();

        if (oldAction != null) {
            WeakPropertyChangeCoupler.detach(oldAction, fActionPropertyHandler);

            // The accelerator is cleared only if the old action supplied one. An accelerator set
            // directly on the item survives replacing an action that had none.
            if (oldAction.getValue("AcceleratorKey") != null) {
                this.setAccelerator(null);
            }

            if (oldAction instanceof MJAbstractAction) {
                removeItemListener((ItemListener) oldAction);
            }
        }
        super.setAction(a);

        if (a == null) {
            if (oldAction instanceof MJAbstractAction) {
                setName("RadioButton");
            }
            return;
        }

        // super.setAction has just copied the action's properties. Any tooltip coming from its
        // ShortDescription is cleared.
        if (a.getValue("ShortDescription") != null) {
            setToolTipText(null);
        }

        if (fActionPropertyHandler == null) {
            fActionPropertyHandler = this.new ActionPropertyHandler();
        }
        WeakPropertyChangeCoupler.attach(a, fActionPropertyHandler);

        // The value must be a KeyStroke. An action without one leaves the accelerator as it is.
        KeyStroke accel = (KeyStroke)a.getValue("AcceleratorKey");
        if (accel != null)
            this.setAccelerator(accel);

        Integer mnemKey = (Integer)a.getValue("MnemonicIndex");
        if (mnemKey != null) {
            int displayedMnemonicIndex = mnemKey.intValue();
            setDisplayedMnemonicIndex(displayedMnemonicIndex);
        }

        String componentName = (String)a.getValue("ComponentName");
        if (componentName != null) {
            setName(componentName + BASE_NAME);
        }

        if (a instanceof MJAbstractAction) {
            setSelected(((MJAbstractAction)a).isSelected());
            addItemListener((ItemListener) a);
        }
    }//end setAction

//---------------------------------------------------------------------------

    protected void configurePropertiesFromAction(Action a) {
        // The superclass copies the action's properties first; the mnemonic is then decided by the
        // action alone.
        super.configurePropertiesFromAction(a);
        // With no action, or no MNEMONIC_KEY, the mnemonic becomes 0 (KeyEvent.VK_UNDEFINED). This
        // replaces any mnemonic derived from ampersands in the text.
        Integer mnem = a==null ? null : (Integer)a.getValue(Action.MNEMONIC_KEY);
        int m = mnem==null ? 0 : mnem.intValue();
        setMnemonic(m);
    }//end configurePropertiesFromAction

//--------------------------------------------------------------------------
/**
 ** Determines if the component should process accelerators with the
 ** current keyEvent. If the key stroke is bound to an action, the
 ** binding is ignored while this RadioButtonMenuItem sits in a
 ** disabled parent menu.
 *
 * @param ks             The <code>KeyStroke</code> of the current event
 * @param e              The current event
 * @param condition      The input map condition
 * @param pressed        True if the current event is a <code>KeyPressed</code>
 * @return a boolean indicating if the event is processed
 * @see MJMenuItem#isInDisabledParent
 */
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        InputMap map = getInputMap(condition);
        ActionMap am = getActionMap();

        // The disabled-parent check applies only when both maps exist, the item is enabled, and
        // the keystroke is bound to an action. Every other case goes straight to the superclass.
        if (map != null && am != null && isEnabled()) {
            Object binding = map.get(ks);

            final Action action = (binding == null ? null : am.get(binding));
            if (action != null) {
                // Returning false leaves the key event unconsumed.
                if (MJMenuItem.isInDisabledParent(this))
                    return false;
                return super.processKeyBinding(ks, e, condition, pressed);
            }
        }

        return super.processKeyBinding(ks, e, condition, pressed);
    }//end processKeyBinding

//--------------------------------------------------------------------------
// VARIABLE DECLARATIONS
//--------------------------------------------------------------------------
    private PropertyChangeListener fActionPropertyHandler;
    /**
     * Appended to an action's ComponentName to form the component name.
     */
    protected static final String BASE_NAME = "RadioButton";

//--------------------------------------------------------------------------
} //end class
