/*
 * A read-only JTextArea that looks like a label, taking the Label background, foreground, font and
 * border from the look and feel, with optional word wrap, a fixed preferred width and optional
 * antialiased text. The convenience constructors all end in the two-argument one, setMaxWidth
 * feeds getPreferredSize, and setAntialiased changes how paint draws.
 */
package com.mathworks.mwswing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTextArea;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

public class MJMultilineLabel extends JTextArea {
    /**
     * -1 means no fixed width, so getPreferredSize falls back to the text area's own computed
     * width.
     */
    private int fMaxWidth = -1;
    private boolean fAntialiased = false;

    public MJMultilineLabel(String text, boolean isWordWrap) {
        super(text);
        this.setLineWrap(isWordWrap);
        this.setWrapStyleWord(isWordWrap);
        this.setHighlighter(null);
        this.setEditable(false);
        this.setBackground(UIManager.getColor("Label.background"));
    }

    public MJMultilineLabel(String text) {
        this(text, false);
    }

    public MJMultilineLabel(boolean wordWrap) {
        this("", wordWrap);
    }

    public MJMultilineLabel() {
        this("", false);
    }

    public void setMaxWidth(int maxWidth) {
        this.fMaxWidth = maxWidth;
    }

    /**
     * Only the width can be fixed; the height always comes from the text area, so with fMaxWidth
     * 200 the preferred width is 200 however long the text is.
     */
    public Dimension getPreferredSize() {
        int width = this.fMaxWidth;
        if (width == -1) {
            width = super.getPreferredSize().width;
        }

        return new Dimension(width, super.getPreferredSize().height);
    }

    public void updateUI() {
        super.updateUI();
        // Installing the Label defaults after super.updateUI replaces the text area look with the
        // label look again whenever the look and feel changes.
        LookAndFeel.installBorder(this, "Label.border");
        LookAndFeel.installColorsAndFont(this, "Label.background", "Label.foreground", "Label.font");
    }

    public boolean isFocusTraversable() {
        return false;
    }

    public void setAntialiased(boolean b) {
        if (this.fAntialiased != b) {
            this.fAntialiased = b;
            this.repaint();
        }

    }

    public boolean isAntialiased() {
        return this.fAntialiased;
    }

    public void paint(Graphics g) {
        if (this.fAntialiased) {
            Object value;
            try {
                // The LCD hint is read by reflection; if that lookup throws, any exception falls
                // back to plain antialiasing.
                value = RenderingHints.class.getDeclaredField("VALUE_TEXT_ANTIALIAS_LCD_HRGB").get((Object)null);
            } catch (Exception e) {
                value = RenderingHints.VALUE_TEXT_ANTIALIAS_ON;
            }

            Graphics2D g2 = (Graphics2D)g;
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, value);
            super.paint(g);
            // The hint is set to off afterwards rather than restored to its earlier value.
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        } else {
            super.paint(g);
        }

    }
}
