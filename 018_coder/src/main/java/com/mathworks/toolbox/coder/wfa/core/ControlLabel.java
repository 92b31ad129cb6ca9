/*
 * Creates a label whose font is always set to plain 12-point Segoe UI, replacing any default font.
 */
package com.mathworks.toolbox.coder.wfa.core;

import com.mathworks.mwswing.MJLabel;

import java.awt.Font;

public class ControlLabel extends MJLabel {
    public ControlLabel(final String text) {
        super(text);
        setFont(new Font("Segoe UI", Font.PLAIN, 12));
    }
}
