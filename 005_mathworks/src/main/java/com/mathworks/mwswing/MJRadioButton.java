/*
 * Radio button that takes its mnemonic from the marker in its text, showing the text without that
 * marker, and keeps the raw text so turning the auto-mnemonic switch off or on can redo the split.
 * When threading checks are on, safety listeners watch its model and property changes. Setting an
 * Action links selection both ways: the action's "checked" property drives the selected state, and
 * an MJAbstractAction is also added as an item listener. Each constructor calls addSafetyListeners
 * last.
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
import javax.swing.JRadioButton;

/**
 * A JRadioButton whose mnemonic is taken from an ampersand in its text.
 */
public class MJRadioButton extends JRadioButton {
    /**
     * Stays null unless threading checks are on; setModel uses that null check to decide whether
     * to move it to a new model.
     */
    private ItemListener fSelectionSafetyListener;
    protected boolean fAutoMnemonicEnabled = true;

    /**
     * Raw text with its marker kept, so setAutoMnemonicEnabled can rebuild the displayed text and
     * mnemonic.
     */
    private String fOriginalString;
    protected static final String BASE_NAME = "RadioButton";
    /**
     * Created on the first non-null action and reused for every later one.
     */
    private PropertyChangeListener fActionPropertyHandler;    

    public MJRadioButton() {
        super();
        addSafetyListeners();
    }

    public MJRadioButton(Action a) {
        super();
        setAction(a);
        addSafetyListeners();
    }

    public MJRadioButton(Icon icon) {
        super(icon);
        addSafetyListeners();
    }

    public MJRadioButton(Icon icon, boolean selected) {
        super(icon, selected);
        addSafetyListeners();
    }

    public MJRadioButton(String text) {
        super();
        setText(text);  // Route through setText() to extract the mnemonic
        addSafetyListeners();
    }

    public MJRadioButton(String text, boolean selected) {
        // A setText call made inside the superclass constructor runs before fAutoMnemonicEnabled
        // is initialised to true, so the text is set unchanged then; the explicit call below
        // strips the marker.
        super(text, selected);
        setText(text);  // Route through setText() to extract the mnemonic
        addSafetyListeners();
    }

    public MJRadioButton(String text, Icon icon) {
        super(icon);
        setText(text);  // Route through setText() to extract the mnemonic
        addSafetyListeners();
    }

    public MJRadioButton(String text, Icon icon, boolean selected) {
        super(icon, selected);
        setText(text);  // Route through setText() to extract the mnemonic
        addSafetyListeners();
    }

    private void addSafetyListeners() {
	if (MJUtilities.threadingChecksEnabled()) {
	    fSelectionSafetyListener = new ItemSafetyListener(this);
	    getModel().addItemListener(fSelectionSafetyListener);
	    this.addPropertyChangeListener(new PropertySafetyListener(this));
	}
    }

    public void setText(String text) {
        fOriginalString = text;
        if(!fAutoMnemonicEnabled) {
            super.setText(text);
        } else {
            if(text == null) {
                super.setText(null);
                // Null text also clears any earlier mnemonic.
                setMnemonic('\0');
            } else {
                super.setText(MJUtilities.exciseAmpersand(text));
                MJUtilities.setMnemonicFromText(this, text);
            }
        }
    }

    public void setAutoMnemonicEnabled(boolean b) {
        this.fAutoMnemonicEnabled = b;
        // Reapplies the stored text so the switch takes effect at once; after disabling, "&Open"
        // shows with its ampersand.
        setText(fOriginalString);
    }

    public boolean isAutoMnemonicEnabled() {
        return fAutoMnemonicEnabled;
    }

    public void setModel(ButtonModel model) {
        if (fSelectionSafetyListener != null) {
            // getModel() still returns the old model here because super.setModel has not run yet.
            getModel().removeItemListener(fSelectionSafetyListener);
            model.addItemListener(fSelectionSafetyListener);
        }
        super.setModel(model);
    }

    public void setAction(Action a) {
	Action oldAction = getAction();
        if (oldAction != null){
	    // Detaches from the old action so its "checked" changes no longer reach this button.
	    oldAction.removePropertyChangeListener(fActionPropertyHandler);
        }
	if (oldAction instanceof MJAbstractAction) {
            removeItemListener( (ItemListener) oldAction);
        }
	super.setAction(a);
	if (a == null) {
	    // Only remove the Name property if an action with a name was set previously.
	    if (oldAction instanceof MJAbstractAction){
		// Resets the name that an earlier action gave the button.
		setName(BASE_NAME);
	    }
	    return;
	}
	if (fActionPropertyHandler == null) {
	    fActionPropertyHandler = new ActionPropertyHandler();
	}
        a.addPropertyChangeListener(fActionPropertyHandler);

        // The "MnemonicIndex" value must be an Integer, or the cast fails.
        Integer i = (Integer) a.getValue("MnemonicIndex");
        if (i != null) {
            setDisplayedMnemonicIndex(i.intValue());
        }

        // Name the button after the action's component name
        String name = (String) a.getValue("ComponentName");
        if (name != null) {
            // For example, a component name "Save" gives the button the name "SaveRadioButton".
            setName(name + BASE_NAME);
        }
	if (a instanceof MJAbstractAction) {
	    // Syncs selection before listening, so the button starts in the action's state.
	    setSelected(((MJAbstractAction) a).isSelected());
            // ensure that we get state change event when the model decides to
            // change just the selection state
            addItemListener( (ItemListener) a);
        }
    }

    class ActionPropertyHandler implements PropertyChangeListener{
	public void propertyChange(PropertyChangeEvent pce) {
	    if (pce.getPropertyName().equals("checked")) {
		// The new value must be a non-null Boolean, or unboxing fails.
		Boolean state = (Boolean) pce.getNewValue();
		setSelected(state.booleanValue());
	    }
	}
    }

    protected void processMouseEvent(MouseEvent e) {
	// On Macintosh the button is disabled while the superclass handles a popup-trigger event, so
	// that event sees a disabled button; the enabled state is restored afterwards.
	boolean disabledDuringPopup = isEnabled()
	    && PlatformInfo.isMacintosh()
	    && e.isPopupTrigger();
	if (disabledDuringPopup) {
	    setEnabled(false);
	}
	super.processMouseEvent(e);
	if (disabledDuringPopup) {
	    setEnabled(true);
	}
    }
}
