/*
 * Builds the radio button component for this toggle-button peer, routing its events through normal
 * Swing handling or through doProcessEvent depending on fEnable, and rejecting image data.
 */
package com.mathworks.hg.peer;

import com.mathworks.mwswing.MJRadioButton;

import java.awt.AWTEvent;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

public class RadioButtonPeer extends ToggleButtonPeer {
    public RadioButtonPeer() {
        fType = 2;
    }

    protected void createComponent() {
        assert(SwingUtilities.isEventDispatchThread());

        fComponent = fAbstractButton = new MJRadioButton() {
            public Insets getInsets() {
                Insets i = super.getInsets();
        	    // When bit 4 of the compatibility mode is set, the right inset becomes -1 instead
        	    // of 1.
        	    if ((getR13CompatMode() & 4) == 4) {
        	        return new Insets(i.top, 1, i.bottom, -1);
        	    }
                return new Insets(i.top, 1, i.bottom, 1);
            }
            
            public void processEvent(AWTEvent e) {
                // Only fEnable == 1 lets Swing process the event normally.
                if (fEnable == 1) {
                    super.processEvent(e);
                }
                else {
                	doProcessEvent(e);
                }
            }
        };
        fAbstractButton.setFocusable(true);
        // Disable automatic mnemonics
    	((MJRadioButton)fAbstractButton).setAutoMnemonicEnabled(false);
    }

    /**
     * Logs message 4 and returns false for every image, null included.
     */
    protected boolean doPreSetCData(BufferedImage anImage) {
        addLogMessage(4);
        return false;
    }
}
