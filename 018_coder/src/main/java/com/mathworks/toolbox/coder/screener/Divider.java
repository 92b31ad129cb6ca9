package com.mathworks.toolbox.coder.screener;

import com.mathworks.mwswing.MJPanel;

import java.awt.Color;
import java.awt.Dimension;

/**
 * The line that separates the sections of the screener's report: one pixel high, as wide as its
 * row.
 */
final class Divider extends MJPanel {
    private static final Color LINE_COLOR = new Color(0xcccccc);

    Divider() {
        setOpaque(true);
        setBackground(LINE_COLOR);
        setPreferredSize(new Dimension(1, 1));
        setMinimumSize(new Dimension(1, 1));
    }
}
