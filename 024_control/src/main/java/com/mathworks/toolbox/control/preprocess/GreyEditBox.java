package com.mathworks.toolbox.control.preprocess;

import java.awt.Color;

import javax.swing.UIManager;

import com.mathworks.mwswing.MJTextField;

/**
 * A text field that greys its background while it is disabled, so a field that does not apply
 * (the new node name while results go to an existing node) reads as off.
 */
public class GreyEditBox extends MJTextField {

    public GreyEditBox() {
        super();
    }

    public GreyEditBox(int columns) {
        super(columns);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setBackground(enabled ? UIManager.getColor("TextField.background") : Color.lightGray);
    }
}
