/*
 * Commits the typed text through fireActionPerformed on Enter release or on permanent focus loss
 * after ordinary typing, and restores the last committed text on Escape. oldText is updated by
 * each fire and each setText. Subclasses override fireActionPerformed to validate first and call
 * super only on success, so oldText tracks the last accepted value.
 */
package com.mathworks.toolbox.ecoder.canlib.PropertyEditors;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class FormTextField extends JTextField {
	/**
	 * Starts true, so losing focus before any ordinary key is typed fires nothing.
	 */
	private boolean lastKeyWasSpecial = true;
	
	private boolean enterFiredOnPress = false;
	
	String oldText = "";
	
	protected void processFocusEvent(FocusEvent e) {
	    super.processFocusEvent(e);
	    // Temporary focus losses are ignored.
	    if (!e.isTemporary() && e.getID() == FocusEvent.FOCUS_LOST && lastKeyWasSpecial==false) fireActionPerformed();
	}  
	
	protected void fireActionPerformed() {
		super.fireActionPerformed();
		oldText = getText();
	}
	
	/**
	 * Leaves the rejected text in place, selected for correction, instead of restoring oldText.
	 */
	public void cancelLastChange() {
		this.requestFocus();
		this.selectAll();	    	
	}
	
	public void setText(String newValue) {
		super.setText(newValue);
		oldText = newValue;
	}

    protected void processKeyEvent(KeyEvent e) {
    	super.processKeyEvent(e);
    	
   	    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
    		// Only the release acts (for Enter, unless the press already fired), so one Escape or Enter press acts once.
    		if (e.getID() == KeyEvent.KEY_RELEASED) {
    			lastKeyWasSpecial = true;
    			this.setText(oldText);
    		}
    	} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
    		if (e.getID() == KeyEvent.KEY_PRESSED) {
    			// A consumed press was handled by a key binding, so the release skips firing
    			// again.
    			enterFiredOnPress = e.isConsumed();
    		} else if (e.getID() == KeyEvent.KEY_RELEASED) {
    			lastKeyWasSpecial = true;
    			if (!enterFiredOnPress) fireActionPerformed(); 
    		}
    	} else {
			lastKeyWasSpecial = false;
    	}
    	
    }
}
