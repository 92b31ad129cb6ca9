/*
 * Paints a small black filled downward triangle centered in a borderless button, over a fill of
 * the host component's background color, and reports a fixed 18 by 9 preferred size. A supplied
 * ReturnRunnable is asked on every paint whether to draw the arrow; when it returns false, only
 * the background fill is painted. The one-argument constructor supplies an approver that always
 * returns true.
 */
package com.mathworks.toolbox.coder.widgets;

import com.mathworks.mwswing.MJButton;
import com.mathworks.util.ReturnRunnable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

/**
 * A borderless button that paints a small drop-down arrow over its host's background.
 */
public class MinimalDropDownButton extends MJButton {

    /**
     * Integer division makes the half-width 4 and the half-height 3, so the arrow spans 8 by 6
     * pixels. For an 18 by 9 button, the vertices are (5,1), (13,1) and (9,7).
     */
    private static final int ARROW_WIDTH = 9;
    private static final int ARROW_HEIGHT = 6;
    private final Component fHost;
    private final ReturnRunnable<Boolean> fPaintApprover;

    public MinimalDropDownButton(final Component host, final ReturnRunnable<Boolean> paintApprover) {
        super();
        fHost = host;
        fPaintApprover = paintApprover;
        // With no border, the background fill in paintComponent covers the button's whole bounds.
        setBorder(null);
    }

    public MinimalDropDownButton(final Component host) {
        this(host, new ReturnRunnable<Boolean>() { public Boolean run() { return Boolean.TRUE; } });
    }

    @Override public void paintComponent(final Graphics graphics) {
        // Painting on a copy keeps the rendering hint and color changes out of the caller's
        // Graphics; the copy is disposed on both exit paths.
        final Graphics2D g2 = (Graphics2D)graphics.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Uses the host's background rather than the button's own, so the button blends into the
        // host.
        g2.setColor(fHost.getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
        // The approver is asked on every paint, so its answer takes effect only when the button is
        // repainted.
        if (!fPaintApprover.run()) {
            g2.dispose();
            return;
        }
        final GeneralPath arrow = new GeneralPath();
        // Three connected segments trace a closed triangle. Filling and then drawing it in the
        // same color extends the antialiased edges by the stroke.
        arrow.append(new Line2D.Double(getWidth()/2 - ARROW_WIDTH/2, getHeight()/2 - ARROW_HEIGHT/2, getWidth()/2 + ARROW_WIDTH/2, getHeight()/2 - ARROW_HEIGHT/2), true);
        arrow.append(new Line2D.Double(getWidth()/2 + ARROW_WIDTH/2, getHeight()/2 - ARROW_HEIGHT/2, getWidth()/2, getHeight()/2 + ARROW_HEIGHT/2), true);
        arrow.append(new Line2D.Double(getWidth()/2, getHeight()/2 + ARROW_HEIGHT/2, getWidth()/2 - ARROW_WIDTH/2, getHeight()/2 - ARROW_HEIGHT/2), true);
        g2.setColor(Color.BLACK);
        g2.fill(arrow);
        g2.draw(arrow);
        g2.dispose();
    }

    /**
     * Fixed size, independent of the button's content or font.
     */
    @Override public Dimension getPreferredSize() {
        return new Dimension(18, 9);
    }
}
