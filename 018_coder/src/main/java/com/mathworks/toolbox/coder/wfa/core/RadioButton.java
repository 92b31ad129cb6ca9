/*
 * Radio button with a fixed 14-point plain font and a transparent background; the no-argument form
 * has an empty label.
 */
package com.mathworks.toolbox.coder.wfa.core;

import com.mathworks.mwswing.MJRadioButton;

import java.awt.Font;

public class RadioButton extends MJRadioButton {

    public RadioButton() {
        this("");
    }

    public RadioButton(String text) {
        super(text);
        setFont(new Font("Segoe UI", Font.PLAIN, 14));
        setOpaque(false);
    }
}
