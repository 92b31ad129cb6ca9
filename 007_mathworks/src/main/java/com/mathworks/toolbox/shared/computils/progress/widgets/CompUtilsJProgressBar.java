package com.mathworks.toolbox.shared.computils.progress.widgets;

import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BoundedRangeModel;
import com.mathworks.mwswing.MJProgressBar;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.basic.BasicProgressBarUI;

/**
 * A {@link JProgressBar} using the basic progress bar UI with fixed colors and a slim,
 * shadowed border.
 */
public class CompUtilsJProgressBar extends MJProgressBar
{

    /**
     * Creates a progress bar with all default values.
     */
    public CompUtilsJProgressBar()
    {
        super();
        setupUI();
    }
    
    /**
     * Creates a progress bar with the specified orientation and minimum and maximum
     * values.
     * 
     * @param orientation    one of {@link JProgressBar#VERTICAL} or
     *                       {@link JProgressBar#HORIZONTAL}
     * @param min            the minimum value of the progress bar
     * @param max            the maximum value of the progress bar
     */
    public CompUtilsJProgressBar(final int orientation, final int min, final int max)
    {
        super(orientation, min, max);
        setupUI();
    }

    /**
     * Creates a progress bar with the specified minimum and maximum values.
     * 
     * @param min    the minimum value of the progress bar
     * @param max    the maximum value of the progress bar
     */
    public CompUtilsJProgressBar(final int min, final int max)
    {
        super(min,  max);
        setupUI();
    }

    /**
     * Creates a progress bar with specified data model for its value.
     * 
     * @param model    the data model this progress bar uses
     */
    public CompUtilsJProgressBar(final BoundedRangeModel model)
    {
        super(model);
        setupUI();
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
    }

    private void setupUI() {
        // The basic UI is installed in every constructor so that the fixed colours and border
        // apply whatever look and feel is active. A later updateUI, for example on a look-and-feel
        // change, installs the look-and-feel UI again.
        setUI(new BasicProgressBarUI());
        setBackground(new Color(0xd5d5d5));
        setForeground(new Color(0x00, 0x99, 0xff));
        setBorder(new SlimBorder());
        // Only the height is scaled for resolution. The 315-pixel width is unscaled, and a layout
        // with fixed sizes overrides it.
        setPreferredSize(new Dimension(315, ResolutionUtils.scaleSize(7)));
        setOpaque(true);
    }

    /**
     * A progress bar border.  The color is darker on the top and left and lighter on
     * the bottom and right; that should give it a sunken shadow look.
     */
    public class SlimBorder extends AbstractBorder
    {
        public Insets getBorderInsets(final Component c)
        {
            // A one-pixel inset on every side reserves room for the border lines.
            return new Insets(1, 1, 1, 1);
        }

        public void paintBorder(final Component c, final Graphics g, final int x,
                                final int y, final int width, final int height)
        {
            // Grab the current color
            final Color oldColor = g.getColor();

            // Translate the origin to (x, y) for the purpose of painting the border
            g.translate(x, y);

            // Semi-transparent darker and lighter colors give a shadow rather than
            // embossing the display.
            final Color darkerAlpha = new Color(0, 0, 0, 25);
            // The int arguments widen to floats, so this is white (1.0 per channel) at 35%
            // opacity. The darker colour is black at 25 of 255 alpha, about 10%.
            final Color lighterAlpha = new Color(1, 1, 1, 0.35f);

            // Paint the left and top lines first
            g.setColor(darkerAlpha);
            // The top line starts at x = 1 so the corner pixel is not painted twice. A second
            // translucent pass would darken it.
            g.drawLine(0, 0, 0, height - 2);
            g.drawLine(1, 0, width - 2, 0);

            // Now the right and bottom lines (lighter color)
            g.setColor(lighterAlpha);
            // The bottom line spans the full width, so the right line stops at height - 2 to avoid
            // overlapping it at the corner.
            g.drawLine(0, height - 1, width - 1, height - 1);
            g.drawLine(width - 1, 0, width - 1, height - 2);

            // Put the translation back and return everything to original
            g.translate(-x, -y);
            g.setColor( oldColor );
        }
    }
}
