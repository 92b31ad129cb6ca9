/*
 * Draws a ring chart on the event dispatch thread. Each paint fills the component with the border
 * color, draws one wedge per map entry clockwise from twelve o'clock sized by its share of the
 * total, then cuts out the center with a border-colored ellipse and a background-colored one, and
 * finally centers the description lines in the middle. Each setter replaces state and requests a
 * repaint, and paintComponent restores the caller's paint and hints afterwards.
 */
package com.mathworks.toolbox.cmlinkutils.widgets;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

@ThreadCheck(access = OnlyEDT.class)
public class DonutChart extends JComponent {
    private static final double TEXT_SPACING = 1.1;

    // Linked map facilitates in painting the segments in the *same* order as what is provided.
    // There can be multiple segments of the same color. The pie segments need to be painted in the in
    // the order is the given map, otherwise they may be overlapping on one another.
    private final Map<Paint, Double> fValues = new LinkedHashMap<Paint, Double>();
    private final List<String> fText = new CopyOnWriteArrayList<String>();

    private volatile double fThickness = 0.2;        // 1.0=thick, 0.0=pie
    private volatile double fBorderSize = ResolutionUtils.scaleSize(1);
    private volatile Paint fBorderColor = Color.white;

    public DonutChart(final double thickness){
        fThickness = thickness;
    }

    public void setValues(final Map<Paint, Double> values) {
        fValues.clear();
        fValues.putAll(values);
        repaint();
    }

    public void setDescription(final List<String> text) {
        fText.clear();
        fText.addAll(text);
        repaint();
    }

    public void setBorderSize(final double size) {
        fBorderSize = size;
        repaint();
    }

    public void setBorderColor(final Paint color) {
        fBorderColor = color;
        repaint();
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);

        final Graphics2D g2d = (Graphics2D)g;

        // Saved so the shared Graphics is handed back with the paint and hints it came with.
        final Paint lastPaint = g2d.getPaint();
        final RenderingHints lastHints = g2d.getRenderingHints();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        paintOuterBorder(g2d);
        paintSegments(g2d);
        paintInnerBorder(g2d);
        paintDescription(g2d);

        g2d.setPaint(lastPaint);
        g2d.setRenderingHints(lastHints);
    }

    private void paintOuterBorder(final Graphics2D g2d) {
        g2d.setPaint(fBorderColor);
        g2d.fill(new Ellipse2D.Double(0,0,getWidth()-1,getHeight()-1));
    }

    private void paintSegments(final Graphics2D g2d) {
        // Inset by fBorderSize on every side so the border-colored ellipse from paintOuterBorder
        // shows as a ring around the wedges.
        final Rectangle2D.Double bounds = new Rectangle2D.Double(fBorderSize,fBorderSize,getWidth()-2*fBorderSize-1,getHeight()-2*fBorderSize-1);

        final double total = calculateTotal();
        // Arc2D measures angles counterclockwise from three o'clock, so 90 is twelve o'clock.
        double angle = 90;

        for (final Map.Entry<Paint, Double> entry : fValues.entrySet()) {
            g2d.setPaint(entry.getKey());
            // With values 1 and 3 the total is 4: the first wedge sweeps -90 from 90 to 0, the
            // second -270 from 0 back to 90. An empty map draws no wedge.
            final double delta = -entry.getValue()/total * 360;  // negative for clockwise
            g2d.fill(new Arc2D.Double(bounds, angle, delta, Arc2D.PIE));
            angle += delta;
        }
    }

    private void paintInnerBorder(final Graphics2D g2d) {
        // Only a positive thickness cuts a hole; at 0.0 the wedges stay a full pie.
        if (Double.compare(fThickness, 0.0) == 1) {
            // Each side of the ring is half the thickness fraction of the size: 100px wide at 0.2
            // gives an offset of 10 and a center 79px wide, inside which the border ellipse inset
            // by fBorderSize and the background ellipse inset by twice that leave an inner border
            // line fBorderSize wide.
            final double centerXOffset = (getWidth() * fThickness) / 2;
            final double centerYOffset = (getHeight() * fThickness) / 2;

            final double centerWidth = getWidth() - centerXOffset * 2 - 1;
            final double centerHeight = getHeight() - centerYOffset * 2 - 1;

            g2d.setPaint(fBorderColor);
            g2d.fill(new Ellipse2D.Double(centerXOffset + fBorderSize,centerYOffset + fBorderSize,centerWidth - 2*fBorderSize,centerHeight-2*fBorderSize));

            g2d.setPaint(getBackground());
            g2d.fill(new Ellipse2D.Double(centerXOffset + 2*fBorderSize,centerYOffset + 2*fBorderSize,centerWidth-4*fBorderSize,centerHeight-4*fBorderSize));
        }
    }

    private void paintDescription(final Graphics2D g2d) {
        if (!fText.isEmpty()) {
            g2d.setPaint(getForeground());
            final FontMetrics fm = g2d.getFontMetrics();
            final double vSpacing = TEXT_SPACING*fm.getHeight();
            // The text block is lines times 1.1 font heights tall: two lines at height 10 give 22,
            // so the first baseline sits 11 above the center plus the ascent.
            final int vOffset = (int) (vSpacing * (fText.size()));
            final Dimension center = new Dimension((getWidth()-1)/2, (getHeight()-1)/2);
            int y = center.height - vOffset/2 + fm.getAscent();
            for (final String str : fText) {
                final int stringWidth = fm.stringWidth(str);
                // Half the string width left of the center, so each line is centered horizontally.
                g2d.drawString(str, center.width-(stringWidth-1)/2, y);
                // The compound += on an int truncates the fractional spacing on each line.
                y += vSpacing;
            }
        }
    }

    private double calculateTotal() {
        double result = 0;
        for (final double val : fValues.values()) {
            result += val;
        }
        return result;
    }

}
