/*
 * A toolbar button with a fixed label, drawn as a rounded outline around its text. Measuring the
 * text and placing the baseline are left to ToolbarUtils. The width is measured once at
 * construction, so the preferred size stays constant.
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
 * The Place And Route button in the toolbar.
 */
public final class PlaceAndRouteButton extends MJButton implements ToolbarButton {

    private final String fText;
    private final double fTextWidth;

    public PlaceAndRouteButton() {
        setName("wfa.button.placeAndRoute");

        fText = CoderResources.getString("wfa.placeAndRoute");
        // The label is final, so this single measurement keeps getPreferredSize valid for the
        // button's whole life.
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
        // Corner arcs of half the height give rounded ends, and the size is reduced by one so the
        // right and bottom stroke stays inside the component.
        final RoundRectangle2D.Double rr =
                new RoundRectangle2D.Double(0, 0, getWidth() - 1, getHeight() - 1, getHeight() / 2, getHeight() / 2);
        g2.setStroke(new BasicStroke(1.5f));
        g2.draw(rr);

        // Text starts 4 pixels in, matching half of the 8 pixels of horizontal padding added in
        // getPreferredSize.
        ToolbarUtils.drawString(this, g2, fText, 4.0d);
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension((int) (fTextWidth + 8), 24);
    }
}
