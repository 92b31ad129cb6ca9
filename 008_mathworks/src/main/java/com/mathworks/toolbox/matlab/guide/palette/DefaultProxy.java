package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.BorderFactory;

/**
 * Provides a default view of the component.
 * It basically provides a component to add to the
 * layout.
 *
 */
public class DefaultProxy extends MJPanel {
    private MObjectProxy fOwningProxy;
    private boolean fDrawDecoration;

    /**
     * Shared instance with no owner and no decoration. Because it is undecorated, paintComponent
     * never touches its null owner.
     */
    private static DefaultProxy sDefaultProxy = new DefaultProxy(null, false);

    /**
     * Construct without decoration.
     *
     * @param owner
     */
    public DefaultProxy(MObjectProxy owner) {
        this(owner, false);
    }

    public DefaultProxy(MObjectProxy owner, boolean drawDec) {
        super();

        // A fixed scaled preferred size of 200 by 150, whatever the owner.
        setPreferredSize(new Dimension(ResolutionUtils.scaleSize(200), ResolutionUtils.scaleSize(150)));
        setOwningProxy(owner);
        setDrawDecoration(drawDec);
    }

    public static DefaultProxy getInstance() {
        return sDefaultProxy;
    }

    /// -------------------------------Accessors---------------------------------------------///

    /**
     * Set flag as to whether the rectangle proxy should be opaque and decorated.
     *
     * @param draw
     */
    void setDrawDecoration(boolean draw) {
        fDrawDecoration = draw;
        // Opacity follows decoration, so an undecorated proxy lets its parent show through.
        setOpaque(fDrawDecoration);

        if (fDrawDecoration)
            this.setBorder(BorderFactory.createLineBorder(Color.black));
        else
            this.setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * The proxy that owns this DefaultProxy object.
     *
     * @param owner
     */
    void setOwningProxy(MObjectProxy owner) {
        fOwningProxy = owner;
    }

    /// -------------------------------Drawing---------------------------------------------///

    /**
     * Paints the decoration and the owner's display strings.
     *
     * @param g
     */
    public void paintComponent(Graphics g) {

        super.paintComponent(g);

        // The owner must be non-null whenever decoration is on, since its font and strings are
        // read here.
        if (fDrawDecoration) {
            Dimension d = this.getSize();
            g.setColor(this.getBackground());
            g.fillRect(0, 0, d.width, d.height);

            g.setColor(Color.black);
            g.drawLine(0, 0, d.width, d.height);
            g.drawLine(0, d.height, d.width, 0);
            g.drawRect(0, 0, d.width - 1, d.height - 1);

            // draw strings
            Font temp = g.getFont();
            // The graphics font is swapped for the owner's font and restored after the strings are
            // drawn.
            g.setFont(fOwningProxy.getFont());

            int widthText;
            ArrayList<String> stringsDisplay = fOwningProxy.getDisplayStrings();

            for (int x = 0; x < stringsDisplay.size(); x++) {
                // Each line is centred. Lines start at a third of the height and are spaced by
                // font height plus 5, so a 150 high panel with 15 high text puts lines at 50, 70
                // and 90.
                widthText = g.getFontMetrics().stringWidth(stringsDisplay.get(x));
                g.drawString(stringsDisplay.get(x),
                  d.width * 1 / 2 - widthText / 2,
                  d.height * 1 / 3 + x * (g.getFontMetrics().getHeight() + 5));
            }
            g.setFont(temp);
        }
    }
} // DefaultProxy
