/*
 * Static helpers for the gallery popup: one creates a flat, non-focusable move button from an
 * action, and the other renders a component into a semi-transparent image for drag feedback.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJButton;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

class Utilities {
    static MJButton createMoveButton(final Action action, final boolean light) {
        final MJButton button = new MJButton(action);
        // The rollover icon comes from the action's "lightRollOverIcon" or "darkRollOverIcon"
        // value, depending on light; ItemPanel passes false.
        button.setRolloverIcon((Icon) (light ? action.getValue("lightRollOverIcon") : action.getValue("darkRollOverIcon")));
        button.setFocusable(false);
        button.setFocusTraversable(false);
        button.setFocusPainted(false);
        button.setOpaque(false);
        button.setFlyOverAppearance(true);
        button.setMargin(new Insets(3, 2, 3, 2));
        // The button is made visible only if the action leaves it enabled at creation time.
        button.setVisible(button.isEnabled());
        return button;
    }

    static BufferedImage createDragImage(final JComponent dragPanel) {
        final int width = dragPanel.getWidth();
        final int height = dragPanel.getHeight();
        final BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = bufferedImage.createGraphics();
        final Composite saveComposite = g.getComposite();
        // The image is first filled with white at 0.42 alpha, then the saved composite is restored
        // so the component paints normally over that wash.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.42f));
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        g.setComposite(saveComposite);
        dragPanel.paint(g);
        g.dispose();
        return bufferedImage;
    }
}
