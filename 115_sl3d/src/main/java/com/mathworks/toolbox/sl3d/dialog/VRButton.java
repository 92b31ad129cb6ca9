package com.mathworks.toolbox.sl3d.dialog;

import com.mathworks.mwswing.MJButton;

import java.awt.event.ActionListener;

/**
 * Standardized buttons for use in dialogs.
 * Provides common mechanisms for identifying and functionalizing these buttons.
 */
public class VRButton extends MJButton {
    
    /**
     * buttonName gives both the component name with a "_Button" suffix and the action command; for
     * example "OK" gives "OK_Button" and "OK".
     */
    public VRButton(String buttonName, String buttonLabel, ActionListener listener) {
        super(buttonLabel);
        setName(buttonName + "_Button");
        setActionCommand(buttonName);
        addActionListener(listener);
    }

    public VRButton(String buttonName, ActionListener listener) {
        // The label is the same as buttonName.
        this(buttonName, buttonName, listener);
    }
}
