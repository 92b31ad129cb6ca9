package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

/**
 * Wrapper for <code>javax.swing.JRadioButton</code>
 *
 * @see javax.swing.JRadioButton
 */

public class MJRadioButton extends JRadioButton {
//---------------------------------------------------------------------------
/**
 * Creates an initially unselected radio button
 * with no text and no icon.
 *
 * @see #setText
 * @see #setSelected
 */
    public MJRadioButton() {
        super();

        // Field initializers run only after super() returns, so this class's text state is only
        // reliable from here on. Setting the text again keeps fOriginalString and the mnemonic in
        // step with the label.
        setText("");
        addSafetyListeners();
    }

//--------------------------------------------------------------------------
/**
 ** Creates a <code>MJRadioButton</code> where properties
 ** are taken from the Action supplied.
 *
 * @param   a the Action used to specify the new button
 */
    public MJRadioButton(Action a) {
        super();
        // The action supplies the text here. Setting it after super() means the field initializers
        // have already run, so the mnemonic handling in setText applies.
        setAction(a);
        addSafetyListeners();
    }

//---------------------------------------------------------------------------
/**
 * Creates an initially unselected radio button
 * with the specified image but no text.
 *
 * @param icon the image that the button should display
 *
 * @see #setSelected
 */
    public MJRadioButton(Icon icon) {
        super(icon);

        setText("");
        addSafetyListeners();
    }

//---------------------------------------------------------------------------
/**
 * Creates a radio button with the specified image
 * and the specified initial selection state, but no text.
 *
 * @param icon the image that the button should display
 * @param selected a boolean indicating the initial selection state
 *                 of the button
 *
 * @see #setSelected
 */
    public MJRadioButton(Icon icon, boolean selected) {
        super(icon, selected);

        setText("");
        addSafetyListeners();
    }

//--------------------------------------------------------------------------
/**
 * Creates an initially unselected radio button
 * with the specified text.
 *
 * @param text the string displayed on the radio button
 *
 * @see #setSelected
 */
    public MJRadioButton(String text) {
        // Text goes through this class's setText after super(), when fAutoMnemonicEnabled and
        // fOriginalString hold their initial values, so ampersand and mnemonic handling apply.
        super();

        setText(text);
        addSafetyListeners();
    }

//---------------------------------------------------------------------------
/**
 * Creates a radio button with the specified text
 * and selection state.
 *
 * @param text the string displayed on the radio button
 * @param selected a boolean indicating the initial selection state
 *                 of the button
 *
 * @see #setSelected
 */
    public MJRadioButton(String text, boolean selected) {
        super(text, selected);

        // The superclass constructor already received the text, but the field initializers then
        // reset fOriginalString and fAutoMnemonicEnabled. Setting the text again re-applies this
        // class's handling.
        setText(text);
        addSafetyListeners();
    }

//--------------------------------------------------------------------------
/**
 * Creates an initially unselected radio button
 * with the specified text and icon.
 *
 * @param text the string displayed on the radio button
 * @param icon the image that the button should display
 *
 * @see #setSelected
 */
    public MJRadioButton(String text, Icon icon) {
        super(icon);

        setText(text);
        addSafetyListeners();
    }

//--------------------------------------------------------------------------
/**
 * Creates a radio button with the specified text and icon,
 * and the specified initial selection state.
 *
 * @param text the string displayed on the radio button
 * @param icon the image that the button should display
 * @param selected a boolean indicating the initial selection state
 *                 of the button
 *
 * @see #setSelected
 */
    public MJRadioButton(String text, Icon icon, boolean selected) {
        super(icon, selected);

        setText(text);
        addSafetyListeners();
    }

//--------------------------------------------------------------------------
/**
 * When disabled under the modern Windows appearance, uses the look and
 * feel's radio button foreground color instead of the component's own.
 *
 * @return Color the foreground color to be used
 *
 */
    public Color getForeground() {
        // Only the disabled state takes the look and feel's colour. Enabled buttons keep whatever
        // foreground was set on them.
        return (PlatformInfo.isWindowsModernAppearance() && !isEnabled()) ?
            UIManager.getColor("RadioButton.foreground") : super.getForeground();
    }

//--------------------------------------------------------------------------
/**
 * Adds the listeners which perform safety checks.  In the event that a problem is
 * detected with the model state, the contextual data in violation is printed.
 *
 **/
    private void addSafetyListeners() {
        // Same scheme as the other wrappers, but the selection listener is an ItemListener on the
        // ButtonModel rather than a ChangeListener.
        if (MJUtilities.threadingChecksEnabled()) {
            fSelectionSafetyListener = new ItemSafetyListener(this);
            getModel().addItemListener(fSelectionSafetyListener);

            addPropertyChangeListener(new PropertySafetyListener(this));
        }
    }

//---------------------------------------------------------------------------
/**
 * Sets the text of the button to the supplied String.
 * When the mnemonic auto-set is enabled, the mnemonic is derived
 * from the supplied String.  The mnemonic can be manually overridden
 * by calling setMnemonic( char );
 *
 * @param newValue the new text for the button
 * @see    #setMnemonic
 */
    public void setText(String newValue) {
        // The raw text, with ampersands, is stored so setAutoMnemonicEnabled can re-apply it
        // later. With auto-mnemonics off, the text is shown exactly as given.
        fOriginalString = newValue;
        if (!fAutoMnemonicEnabled) {
            super.setText(newValue);
        } else if (newValue == null) {
            super.setText(null);
            // A null label also clears the mnemonic; VK_UNDEFINED means none.
            setMnemonic(KeyEvent.VK_UNDEFINED);
        } else {
            // The displayed text goes through exciseAmpersand, while the mnemonic is taken from
            // the unaltered string.
            super.setText(MJUtilities.exciseAmpersand(newValue));
            MJUtilities.setMnemonicFromText(this, newValue);
        }
    } //end of method

//---------------------------------------------------------------------------
/**
 * Turn the Mnemonic auto-set on and off.  Default is on.
 *
 */
    public void setAutoMnemonicEnabled(boolean enable){
        fAutoMnemonicEnabled = enable;
        // Re-applying the stored text makes the toggle take effect at once on the label.
        setText(fOriginalString);
    } //end of method setAutoMnemonicEnabled

//---------------------------------------------------------------------------
/**
 * Is the Mnemonic auto-set turned on or off.  Default is on.
 *
 */
    public boolean isAutoMnemonicEnabled(){
        return fAutoMnemonicEnabled;
    }

//--------------------------------------------------------------------------
/**
 * Sets the button model and moves the safety listener onto it.
 *
 * @param newModel the new model for the button
 */
    public void setModel(ButtonModel newModel) {
        // The listener must be moved before super.setModel, while getModel() still returns the old
        // model.
        if (fSelectionSafetyListener != null) {
            getModel().removeItemListener(fSelectionSafetyListener);
            newModel.addItemListener(fSelectionSafetyListener);
        }

        super.setModel(newModel);
    }

//--------------------------------------------------------------------------
/**
 * Class that responds to changes in the underlying action.
 *
 */
    class ActionPropertyHandler implements PropertyChangeListener {
    //-------------------------------------------------------------------------
        public void propertyChange(PropertyChangeEvent pe) {
            if (pe.getPropertyName().equals("checked")) {
                // The new value must be a non-null Boolean, because it is unboxed for setSelected.
                Boolean selected = (Boolean) pe.getNewValue();
                setSelected(selected);
            }
        } //end of propertyChange
    //-------------------------------------------------------------------------
    } //end of inner class ActionPropertyHandler
//--------------------------------------------------------------------------
/**
 ** Sets the <code>Action</code> for the <code>actionEvent</code>
 * source.  The new <code>Action</code> replaces
 ** any previously set <code>Action</code> but does not
 ** affect <code>ActionListeners</code> independently
 ** added with <code>addActionListener</code>.  If the <code>
 ** Action</code> is already a registered <code>ActionListener</code>
 ** for the <code>actionEvent</code> source, it will not
 *  be added again.
 *  <p>
 *  Setting the <code>Action</code> causes the following
 ** <code>Button</code> properties to be set from the Action's
 ** properties that have non null values:
 *  <ul>
 *  <li><code>Text</code>
 *  <li><code>Icon</code>
 *  <li><code>Tooltip text</code>
 *  <li><code>ActionCommand</code>
 * </ul>
 *  <p>
 * The enabled state of the <code>Button</code> will be reset
 * to match the state of the <code>Action</code>.  If the action is
 * subsequently altered, this property may no longer
 *  match the action state; if the <code>Button</code> text,
 * icon, or tooltip text are altered, these values will not be
 * restored to the state of the <code>Action</code>.
 *
 * @param   a the <code>Action</code> for this <code>Button</code>,
 *          or <code>null</code>
 * @see     Action
 * @see     #getAction
 */
    public void setAction(Action a) {
        // Read before super.setAction replaces it.
        Action oldAction = getAction();

        if (oldAction != null) {
            // A non-null old action means an earlier call created and attached
            // fActionPropertyHandler, so the same instance is detached here.
            WeakPropertyChangeCoupler.detach(oldAction, fActionPropertyHandler);
        }
        if (oldAction instanceof MJAbstractAction) {
            // An MJAbstractAction is also registered as an ItemListener on this button. It is
            // removed so the old action stops hearing selection changes.
            removeItemListener((ItemListener) oldAction);
        }
        super.setAction(a);
        if (a == null) {
            // The name is reset only when the previous action was an MJAbstractAction. For other
            // actions, any name they gave stays.
            if (oldAction instanceof MJAbstractAction) {
                setName("RadioButton");
            }
            return;
        }

        if (fActionPropertyHandler == null) {
            // Created once and reused across actions, so detach always finds the instance that was
            // attached.
            fActionPropertyHandler = this.new ActionPropertyHandler();
        }
        WeakPropertyChangeCoupler.attach(a, fActionPropertyHandler);

        // If present, the value must be an Integer. It picks which character of the text is shown
        // as the mnemonic.
        Integer mnemKey = (Integer)a.getValue("MnemonicIndex");
        if (mnemKey != null) {
            int displayedMnemonicIndex = mnemKey.intValue();
            setDisplayedMnemonicIndex(displayedMnemonicIndex);
        }

        String componentName = (String)a.getValue("ComponentName");
        if (componentName != null) {
            // For example, a ComponentName of "Save" gives the name "SaveRadioButton".
            setName(componentName + BASE_NAME);
        }

        if (a instanceof MJAbstractAction) {
            // Selection is copied from the action before the action is added as a listener, so
            // this initial sync is not reported back to it.
            setSelected(((MJAbstractAction)a).isSelected());
            addItemListener((ItemListener) a);
        }
    } //end of method

// ---------------------------------------------------------------------------
    protected void processMouseEvent(MouseEvent mev) {
        // On the Mac, the button is disabled while a popup trigger
        // is being processed, then enabled again.

        boolean needToReset = (isEnabled())
            && (PlatformInfo.isMacintosh())
            && (mev.isPopupTrigger());

        // Only a button that was enabled is re-enabled, so a disabled button is never switched on
        // here. While the popup trigger is processed the button is disabled, so that press does
        // not act on it.
        if (needToReset) setEnabled(false);
        super.processMouseEvent(mev);
        if (needToReset) setEnabled(true);
    } //end of method processMouseEvent

//--------------------------------------------------------------------------
// VARIABLE DECLARATIONS
//--------------------------------------------------------------------------

    private ItemListener fSelectionSafetyListener;
    private PropertyChangeListener fActionPropertyHandler;
    /**
     * The default is on, as the setAutoMnemonicEnabled docs state.
     */
    protected boolean    fAutoMnemonicEnabled = true;
    protected String     fOriginalString      = "";
    protected static final String BASE_NAME = "RadioButton";
//--------------------------------------------------------------------------
} //end of class
