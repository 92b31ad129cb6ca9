/*
 * Group box whose size hints come from its insets and label text rather than its children.
 * Preferred size reserves at least 60 px of width and 40 px of height beyond the insets, while
 * minimum size only makes the label fit and is never under 8 by 8.
 */
package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.mwt.MWGroupbox;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;

public class LOGroupbox extends MWGroupbox {

    // Preferred dimension setup
    private static final int kExtraWidth = 60;
    private static final int kExtraHeight = 40;

    private static final int kMinWidth = 8;
    private static final int kMinHeight = 8;

    public LOGroupbox(String label) {
        super(label, 0);
        // With no layout manager, children keep whatever bounds they are given.
        setLayout(null);
    }

    /**
     * Example: insets of 5 on every side and a 100 px label give 10 + max(104, 60) = 114 wide and
     * 10 + 40 = 50 tall.
     */
    public Dimension getPreferredSize() {
        Insets insets = getInsets();
        int labelWidth = 0;

        String label = getLabel();
        if (label != null && label.length() > 0) {
            FontMetrics fm = getFontMetrics(getFont());
            if (fm != null)
                labelWidth = fm.stringWidth(label) + 4;
        }

        return new Dimension(
                          insets.left + insets.right + Math.max(labelWidth, kExtraWidth),
                          insets.top + insets.bottom + kExtraHeight);
    }

    public Dimension getMinimumSize() {
        Insets insets = getInsets();
        int labelWidth = 0;

        String label = getLabel();
        if (label != null && label.length() > 0) {
            FontMetrics fm = getFontMetrics(getFont());
            if (fm != null)
                labelWidth = fm.stringWidth(label) + 4;
        }

        return new Dimension(
                          Math.max(insets.left + insets.right + labelWidth, kMinWidth),
                          Math.max(insets.top + insets.bottom, kMinHeight));
    }
}
