/*
 * A toolbar button whose fixed label sits inside a rounded outline. The label is measured once by
 * ToolbarUtils at construction. Painting goes through ToolbarUtils.paint, with paintContent
 * drawing the outline and the label.
 */
package com.mathworks.toolbox.coder.wfa.synthesis;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.toolbar.ToolbarButton;
import com.mathworks.toolbox.coder.wfa.toolbar.ToolbarUtils;
import org.jetbrains.annotations.NotNull;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

/**
 * The Synthesize button in the toolbar.
 */
public final class SynthesizeButton extends MJButton implements ToolbarButton {

    private final String fText;
    private final double fTextWidth;

    public SynthesizeButton() {
        setName("wfa.button.synthesize");

        fText = CoderResources.getString("wfa.synthesize");
        // The label is final, so this one measurement fixes the preferred width for as long as the
        // button exists.
        fTextWidth = ToolbarUtils.getTextWidth(fText);
    }

    @Override
    public void paintComponent(@NotNull final Graphics g) {
        ToolbarUtils.paint(this, g);
    }

    /**
     * Paint the content of the button.
     */
    @Override
    public void paintContent(@NotNull final Graphics2D g2) {
        // Arcs of half the height round the ends fully, and one pixel is taken off the width and
        // height so the outline's far edges stay inside the component.
        final RoundRectangle2D.Double rr =
                new RoundRectangle2D.Double(0, 0, getWidth() - 1, getHeight() - 1, getHeight() / 2, getHeight() / 2);
        g2.setStroke(new BasicStroke(1.5f));
        g2.draw(rr);

        // The 4-pixel left inset is half of the 8 pixels of padding that getPreferredSize adds to
        // the text width.
        ToolbarUtils.drawString(this, g2, fText, 4.0d);
    }

    @Override
    public Dimension getPreferredSize() {
        // For example, a 70.4-pixel label gives a preferred size of 78 by 24.
        return new Dimension((int) (fTextWidth + 8), 24);
    }
}
