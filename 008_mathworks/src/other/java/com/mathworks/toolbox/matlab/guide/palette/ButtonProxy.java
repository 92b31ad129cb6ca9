package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.mwswing.MJButton;
import com.mathworks.util.ResolutionUtils;

import java.awt.Dimension;
import java.awt.FontMetrics;

/**
 * Generic button proxy that far as button size is concerned can contain text and extra margins for things like text and other
 * minor modifications.
 */
public class ButtonProxy extends MJButton {
    /**
     * Create a default button.
     */
    public ButtonProxy(String text) {
        super(text);

        // The button never takes keyboard focus.
        setFocusable(false);
        this.setEnabled(true);
    }

    /**
     * Preferred size becomes the size of the text plus the insets and margins.
     */
    public Dimension getPreferredSize() {
        // Scaled padding of 12 by 8 plus the text size. Text 40 wide and 15 high gives 52 by 23 at
        // unit scale. getMinimumSize computes the same value.
        Dimension d = new Dimension(ResolutionUtils.scaleSize(12), ResolutionUtils.scaleSize(8));
        FontMetrics fm = getFontMetrics(this.getFont());

        d.width += fm.stringWidth(this.getText());
        d.height += fm.getHeight();

        return d;
    }

    /**
     * Minimum size becomes the size of the text plus the insets and margins.
     */
    public Dimension getMinimumSize() {
        Dimension d = new Dimension(ResolutionUtils.scaleSize(12), ResolutionUtils.scaleSize(8));
        FontMetrics fm = getFontMetrics(this.getFont());

        d.width += fm.stringWidth(this.getText());
        d.height += fm.getHeight();

        return d;
    }
}
