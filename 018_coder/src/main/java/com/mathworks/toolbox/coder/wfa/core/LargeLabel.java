/*
 * A label whose font is always plain 18-point Segoe UI.
 */
package com.mathworks.toolbox.coder.wfa.core;

import com.mathworks.mwswing.MJLabel;

import java.awt.Font;

public class LargeLabel extends MJLabel {
    public LargeLabel(String text) {
        super(text);
        setFont(new Font("Segoe UI", Font.PLAIN, 18));
    }
}
