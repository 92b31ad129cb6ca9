/*
 * A toolbar button with a fixed label, drawn as a rounded outline with the text inset from the
 * left. The constructor measures the label once, using an offscreen graphics context, so
 * getPreferredSize can size the button without a live Graphics. paintComponent hands off to
 * ToolbarUtils.paint, and paintContent supplies the outline and the label in the font captured at
 * construction.
 */
package com.mathworks.toolbox.coder.wfa.synthesis;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.toolbar.ToolbarButton;
import com.mathworks.toolbox.coder.wfa.toolbar.ToolbarUtils;
import org.jetbrains.annotations.NotNull;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

/**
 * The Create Project button in the toolbar.
 */
public final class CreateProjectButton extends MJButton implements ToolbarButton {

    private final String fText;
    private final double fTextWidth;
    private final Font fFont;

    public CreateProjectButton() {
        setName("wfa.button.createProject");
        fFont = CoderApp.getFont();

        // fTextWidth is a function of fFont so we need to set fFont first.
        final Graphics2D g2 = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        g2.setFont(CoderApp.getFont());
        fText = CoderResources.getString("wfa.createProject");
        fTextWidth = g2.getFontMetrics().getStringBounds(fText, g2).getWidth();
        g2.dispose();
    }

    @Override
    public void paintComponent(@NotNull final Graphics g) {
        ToolbarUtils.paint(this, g);
    }

    @Override
    public void paintContent(@NotNull final Graphics2D g2) {
        g2.setFont(fFont);
        final RoundRectangle2D.Double rr =
                new RoundRectangle2D.Double(0, 0, getWidth() - 1, getHeight() - 1, getHeight() / 2, getHeight() / 2);
        g2.setStroke(new BasicStroke(1.5f));
        g2.draw(rr);

        final FontMetrics fontMetrics = g2.getFontMetrics();
        // The baseline is half the height minus half the line height plus the ascent, which
        // centres the text's line box vertically; x = 4 is half of the 8 pixels of padding in
        // getPreferredSize.
        g2.drawString(fText, 4.0f, getHeight() / 2 - fontMetrics.getHeight() / 2 + fontMetrics.getAscent());
    }

    @Override
    public Dimension getPreferredSize() {
        // The width is the measured text width plus 4 pixels on each side, truncated to int, so a
        // 61.7-pixel label gives 69; the height is fixed at 24.
        return new Dimension((int) (fTextWidth + 8), 24);
    }
}
