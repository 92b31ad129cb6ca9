package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.Icon;
import javax.swing.JLabel;

/** 
 * A MATLAB specific component similar to JLabel
 * except that it takes its mnemonic from the & mnemonic
 * notation in the text.
 */

public class MJLabel extends JLabel {

    /*
     *  Text as last passed to setText with the & mnemonic notation.
     *  The mnemonic is set from fTextWithMnemonic 
     *  while the label is armed.
     */

	private boolean fIsArmed;

	protected boolean fTipWhenTruncatedEnabled;

    /**
     * These fields have no initializers. JLabel's constructors call the overridden setText before
     * this class's fields are initialized, and an initializer would overwrite what that call
     * stored.
     */
    private String fTextWithMnemonic;

 	public MJLabel() {
 		super();
		addSafetyListener();
 	}
	
 	public MJLabel(Icon image) {
		super(image);
		addSafetyListener();
 	}

 	public MJLabel(Icon image, int horizontalAlignment) {
		super(image, horizontalAlignment);
		addSafetyListener();
 	}

 	public MJLabel(String text) {
		this(text, true);
	}
	
 	public MJLabel(String text, boolean mnemonicIfSet) {
 		super();
 		// setText must run before setArmed, because setArmed reads fTextWithMnemonic.
 		setText(text, mnemonicIfSet);
        setArmed(mnemonicIfSet);
		addSafetyListener();
 	}

	public MJLabel(String text, Icon image, int horizontalAlignment) {
		super(text, image, horizontalAlignment);
		// super(...) already stored the text through setText(text, true) while fIsArmed was still
		// false; this call applies the mnemonic.
		setArmed(true);
		addSafetyListener();
	}

	public MJLabel(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
		setArmed(true);
		addSafetyListener();
	}
	
	private void addSafetyListener() {
		// The listener is only added while threading checks are on.
		if (MJUtilities.threadingChecksEnabled() ) {
			addPropertyChangeListener(new PropertySafetyListener(this));
		}
	}

    /*
	 * If the tooltip text of the MJLabel object is enabled, then that tool tip
	 * text is set to be the same as the label text.
	 */
	public void setTipWhenTruncatedEnabled(boolean enabled) {
		if (enabled != fTipWhenTruncatedEnabled) {
			fTipWhenTruncatedEnabled = enabled;
			if (enabled) {
				setToolTipText(getText());
			} else if (super.getToolTipText() == getText()) {
				setToolTipText(null);
			}
		}
	}

	/**
	 * Returns the state of the setTipWhenTruncatedEnabled switch.
	 * 
	 * @return true if the label text is shown as tool tip when truncated;
	 * 		   false otherwise (the default) 
	 */

	public boolean isTipWhenTruncatedEnabled() {
		return fTipWhenTruncatedEnabled;
	}


    /**
     * Sets the text of the component and set the mnemonic accordingly.
     * 
     * @param text the text to display.
     */
    public void setText(String text) {
        setText(text, true);
    }

    /**
     * Sets the text of the component and set the mnemonic accordingly.
     * 
     * @param text the text to display.
     * @param mnemonicIfSet if true, the mnemonic is extracted from the & mnemonic notation.
     */
    public void setText(String text, boolean mnemonicIfSet) {
        if(mnemonicIfSet){
            fTextWithMnemonic = text;
            String excisedText = MJUtilities.exciseAmpersand(text);
            super.setText(excisedText);
            // Reapplies the current armed state so the mnemonic follows the new text.
            setArmed(fIsArmed);
            if (fTipWhenTruncatedEnabled) {
				setToolTipText(excisedText);
			}
        }
        else{
            super.setText(text);
            if (fTipWhenTruncatedEnabled) {
				setToolTipText(text);
			}
        }
    }


    /** When set to false, it will remove the mnemonic.
     * Otherwise, it will reset
     * the mnemonic (from the last text with a & mnemonic notation that was passed to setText())
     */
    public void setArmed(boolean armed) {
        fIsArmed = armed;
        // When unarmed, the mnemonic is taken from the excised text instead of the & notation.
        String armedText = fIsArmed ? fTextWithMnemonic : MJUtilities.exciseAmpersand(fTextWithMnemonic);
        MJUtilities.setMnemonicFromText(this, armedText);
    }	

    /**
     * Sets the component that this MJLabel is describing.
     * When the label gains focus from that component, focus
     * is given back to the component that had it before.
     * 
     * @param forComponent the component this label describes.
     */
    public void setLabelForWithoutGrabbingFocus(final Component forComponent) {
        setLabelFor(forComponent);
        
        // Each call adds another listener, and earlier ones stay.
        addFocusListener(new FocusAdapter() {
            private Component iPreviousFocusOwner; 
            
            public void focusGained(FocusEvent ev) {
                // Focus arriving from forComponent goes back to the component that had it before;
                // any other arrival only records where focus came from.
                if(ev.getOppositeComponent() == forComponent && iPreviousFocusOwner != null){
                    iPreviousFocusOwner.requestFocus();
                    iPreviousFocusOwner = null;
                }
                else
                    iPreviousFocusOwner = ev.getOppositeComponent();
            }
        });
    }
    
    public String getToolTipText() {
        // With the switch on, no tip shows while the text fits at its preferred width; this also
        // hides a tip set explicitly.
        if (fTipWhenTruncatedEnabled && (getPreferredSize().width <= getWidth())) {
            return null;
        }
        return super.getToolTipText();
    }   
}
