/*
 * Paints a small rounded indicator with three dots in a table cell, and on hover it grows a pale
 * box showing fText. Hovering starts a Swing timer that moves fExpansionRatio between 0 and 1 with
 * accelerating steps, repainting the table at each tick. paint scales the box's width, or its
 * height when it drops below the cell, by that ratio. On unhover the hovered flag stays set until
 * the collapse finishes, so the shrinking box is still drawn.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.proj.table.CellPaintContext;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.VirtualComponent;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.Timer;

/**
 * Small rounded indicator in a table cell that expands to show its full text when hovered.
 */
public class CellExpansionPopup extends VirtualComponent {

    private final String fText;
    private final PropertyTable<Variable> fTable;
    private final CellPaintContext<Variable> fContext;
    private final boolean fExpandLeftward;

    private double fExpansionRatio;
    private double fIncrement;
    private Timer fTimer;
    private boolean fCollapsing;

    /**
     * The indicator is WIDTH wide and 10 high with 8-pixel corner arcs. Its top is 5 pixels above
     * the cell's vertical center.
     */
    public static final int WIDTH = 14;

    public CellExpansionPopup(PropertyTable<Variable> table, CellPaintContext<Variable> context,
                              double x, boolean expandLeftward, String text) {
        super(context.getRowIndex(), context.getColumnIndex(),
              new RoundRectangle2D.Double(x, context.getCellRect().getY() + context.getCellRect().getHeight() / 2 - 5, WIDTH, 10, 8, 8));
        fContext = context;
        fText = text;
        fTable = table;
        fExpandLeftward = expandLeftward;
    }

    @Override
    public void setHovered(boolean hovered) {
        // Repeated calls with the same value are ignored, so an animation is not restarted.
        if (hovered == isHovered()) {
            return;
        }

        if (hovered) {
            super.setHovered(hovered);
            animate(true);
        } else if (!fCollapsing) {
            animate(false);
        }
    }

    private void animate(final boolean expand) {
        // A new animation replaces any running one and starts from the current ratio, so reversing
        // direction midway does not jump.
        if (fTimer != null) {
            fTimer.stop();
        }

        fIncrement = 0.08;
        fCollapsing = !expand;
        fTimer = new Timer(8, new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                fExpansionRatio += (expand ? fIncrement : -fIncrement);
                // The steps grow by 1.3 each tick: 0.08, 0.104, 0.1352 and so on. From 0, the
                // sixth tick reaches about 1.02 and is clamped to 1, roughly 48 ms at 8 ms per
                // tick.
                fIncrement *= 1.3;

                if (expand && fExpansionRatio > 1 ||
                    !expand && fExpansionRatio < 0) {
                    fExpansionRatio = expand ? 1 : 0;
                    fTimer.stop();
                    fTimer = null;

                    // Don't unhover until after we finish collapsing.
                    if (fCollapsing) {
                        // The qualified super call reaches the base setHovered from inside the
                        // anonymous listener, bypassing the override that would ignore it.
                        CellExpansionPopup.super.setHovered(false);
                        fCollapsing = false;
                    }
                }

                if (fTable != null) {
                    fTable.repaint();
                }
            }
        });
        fTimer.setRepeats(true);
        fTimer.start();
    }

    public double getExpansionRatio() {
        return fExpansionRatio;
    }

    @Override
    public void paint(Graphics2D g2d) {
        RoundRectangle2D rr = (RoundRectangle2D) getShape();

        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Rectangle2D clip = fContext.getCellRect();

        if (isHovered()) {
            // Fill the indicator.
            g2d.setColor(Color.DARK_GRAY);
            g2d.fill(rr);

            g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN));
            FontMetrics metrics = g2d.getFontMetrics();
            Rectangle2D bounds = metrics.getStringBounds(fText, g2d);
            int textWidth = (int) bounds.getWidth();
            // The visible width scales with the ratio. For example, 100-pixel text at ratio 0.5
            // gives a 50-pixel box.
            int width = (int) (getExpansionRatio() * textWidth);

            // Create a rectangle image.
            int height = (int) clip.getHeight();
            // By default the box sits left of the indicator. It is width+4 wide, so its right edge
            // falls 2 pixels short of the indicator.
            int toffsetx = (int) (rr.getX() - width - 6);
            int toffsety = (int) clip.getY();
            if (!fExpandLeftward) {
                // Expand to the right.
                toffsetx = (int) (rr.getX() + rr.getWidth() + 1);

                // If we're going off the right, place it below the cell,
                // or to the left on the last row.
                if (toffsetx + textWidth > clip.getX() + clip.getWidth()) {
                    if (fContext.getRowIndex() == fTable.getModel().getRowCount() - 1) {
                        // It's the last row.  Expand to the left to not go off the bottom.
                        toffsetx = (int) (rr.getX() - width - 6);
                    } else {
                        // Expand down.
                        toffsetx = (int) (rr.getX() + rr.getWidth() - textWidth);
                        // Dropped below the cell, the box ends near the indicator's right edge and
                        // grows downward as its height scales with the ratio.
                        toffsety = (int) (clip.getY() + clip.getHeight() + 1);
                        height = (int) (getExpansionRatio() * clip.getHeight());
                    }
                }
            }

            // Image dimensions must be positive. The height is kept at 1 or more, since it can be
            // 0 at ratio 0 when expanding downward.
            BufferedImage image = new BufferedImage(width + 4, Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
            Graphics2D gr = image.createGraphics();
            gr.setColor(new Color(0xfe, 0xfe, 0xd8));
            gr.fillRect(0, 0, image.getWidth() - 1, image.getHeight() - 1);
            gr.setColor(new Color(0xf2, 0xf2, 0xf2));
            gr.drawRect(0, 0, image.getWidth() - 1, image.getHeight() - 1);
            gr.setFont(g2d.getFont());
            gr.setColor(Color.BLACK);
            metrics = gr.getFontMetrics();

            // Center vertically.
            int margin = fContext.getLineHeight() - (metrics.getAscent() + metrics.getDescent());
            int y = (int) (metrics.getAscent() + margin / 2.0);
            gr.drawString(fText, 2, y);
            gr.dispose();
            g2d.drawImage(image, toffsetx, toffsety, null);
        }

        // The outline and three 2-pixel dots at the indicator's left, middle and right are drawn
        // in every state, over the dark fill when hovered.
        g2d.setColor(Color.LIGHT_GRAY);
        g2d.draw(rr);
        g2d.fill(new RoundRectangle2D.Double(rr.getX() + 2, clip.getY() + clip.getHeight() / 2 - 1, 2, 2, 2, 2));
        g2d.fill(new RoundRectangle2D.Double(rr.getX() + rr.getWidth() / 2 - 1, clip.getY() + clip.getHeight() / 2 - 1, 2, 2, 2, 2));
        g2d.fill(new RoundRectangle2D.Double(rr.getX() + rr.getWidth() - 4, clip.getY() + clip.getHeight() / 2 - 1, 2, 2, 2, 2));

        // The antialiasing hint saved at the start is put back so later painting is unaffected.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }
}
