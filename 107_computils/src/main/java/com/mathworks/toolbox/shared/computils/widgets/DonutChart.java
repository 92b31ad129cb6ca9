/*
 * Draws a ring, or a full pie when thickness is not positive, split into coloured segments in
 * proportion to the supplied values, with optional text lines centred inside. Setters replace the
 * shared value map and text list and request a repaint; paintComponent reads that state, clips to
 * the ring, fills one wedge per entry clockwise from the top, draws the outlines, then the text.
 */
package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

//
// DonutChart is an object that will produce a donut like component
//
// Supply it with a list of values and colors. A ring will be drawn according to the relative
// values. You can also give a list of text, which will be centered in the donut.
//
// Example:
//
//         DonutChart chart = new DonutChart(0.25);
//         Map<Paint, Double> values = new HashMap<Paint, Double>();
//         values.put(Color.BLUE, 5.0);
//         values.put(Color.RED, 10.0);
//         values.put(Color.GRAY, 90.0);
//         chart.setValues(values);
//
//         List<String> text = new ArrayList<String>();
//         text.add("Progress : " + 7 + "/" + 9 + " tasks");
//         chart.setDescription(text);
//
//         JDialog dialog = new JDialog();
//         dialog.add(chart.getComponent());
@ThreadCheck(access = OnlyEDT.class)
public class DonutChart implements ComponentBuilder {
    /**
     * Fraction of the size taken by the ring: 0.25 leaves a hole 75% as wide and high as the
     * component.
     */
    private final double fThickness;
    private final JComponent fDonut = new Donut();
    /**
     * Insertion order of this map sets the order of segments around the ring.
     */
    private final Map<Paint, Double> fValues = new LinkedHashMap<Paint, Double>();
    private volatile List<String> fText = new ArrayList<String>();
    private volatile float fFontSize = 16.0F;
    /**
     * Used for both outlines; setBorderColor does not repaint, so a change shows on the next
     * paint.
     */
    private volatile Paint fBorderColor = Color.BLACK;

    /**
     * Creates a donut object with the given thickness
     * @param thickness fraction of the radius covered by the ring, between 0 and 1. 0 draws a solid pie
     */
    public DonutChart(final double thickness) {
        fThickness = thickness;
    }

    /**
     * Sets the preferred size; the one-argument constructor leaves it at JComponent's default.
     */
    public DonutChart(final double thickness, final Dimension preferredSize) {
        fThickness = thickness;
        fDonut.setPreferredSize(preferredSize);
    }

    /**
     * Copies the entries, so later edits to the caller's map do not reach this chart.
     */
    public void setValues(final Map<Paint, Double> values) {
        fValues.clear();
        fValues.putAll(values);
        fDonut.repaint();
    }

    public void setDescription(final List<String> text) {
        fText.clear();
        fText.addAll(text);
        fDonut.repaint();
    }

    /**
     * Stores the size before setDescription, whose repaint then uses it.
     */
    public void setDescription(final List<String> text, final float fontSize) {
        fFontSize = fontSize;
        setDescription(text);
    }

    public void setBorderColor(final Paint borderColor) {
        fBorderColor = borderColor;
    }

    public JComponent getComponent() {
        return fDonut;
    }

    private class Donut extends JComponent {
        @Override
        protected void paintComponent(final Graphics graphics) {
            super.paintComponent(graphics);
            final Graphics2D g2 = (Graphics2D) graphics;
            final RenderingHints priorHints = g2.getRenderingHints();

            final Shape originalClip = g2.getClip();
            final Paint originalPaint = g2.getPaint();

            // Only a positive thickness cuts the hole and draws the inner outline.
            final Boolean showThickness = Double.compare(fThickness, 0) == 1;

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            Rectangle2D parentBounds = getBounds();
            // Example: 200x100 with thickness 0.25 gives insets 25 and 12.5 and an inner ellipse
            // of 149x74.
            final double inset_x = parentBounds.getWidth() * fThickness / 2;
            final double inset_y = parentBounds.getHeight() * fThickness / 2;

            //remove 1 for anti-aliasing of edge.
            final double ellipseWidth = parentBounds.getWidth() - (2 * inset_x) - 1;
            final double ellipseHeight = parentBounds.getHeight() - (2 * inset_y) - 1;
            final Ellipse2D.Double innerEllipse = new Ellipse2D.Double(inset_x, inset_y, ellipseWidth, ellipseHeight);

            //remove 1 for anti-aliasing of edge.
            parentBounds.setRect(0, 0, parentBounds.getWidth() - 1, parentBounds.getHeight() - 1);

            // Clipping to the rectangle minus the inner ellipse keeps the wedges out of the hole.
            final Area donutArea = new Area(parentBounds);
            if (showThickness) {
                donutArea.subtract(new Area(innerEllipse));
                g2.clip(donutArea);
            }

            //drawArc segments
            final double sum = calculateTotal();

            // 90 degrees is the top; negative extents run each wedge clockwise from the previous
            // end.
            double startAngle = 90.0;
            for (final Map.Entry<Paint, Double> entry : fValues.entrySet()) {

                g2.setPaint(entry.getKey());

                // Example: values 5, 10 and 85 (sum 100) give extents -18, -36 and -306 degrees.
                final double angle = (-entry.getValue() / sum) * 360.0;
                // Each wedge spans the whole bounds; the clip trims it to the ring.
                final Shape segment = new Arc2D.Double(parentBounds, startAngle, angle, Arc2D.PIE);
                g2.fill(segment);

                startAngle += angle;
            }

            //draw the border lines
            g2.setClip(originalClip);
            // Runs after the clip is restored, so the outlines are not cut at the ring edges.
            g2.setPaint(fBorderColor);
            if (showThickness) {
                g2.draw(innerEllipse);
            }
            g2.draw(new Ellipse2D.Double(parentBounds.getX(), parentBounds.getY(), parentBounds.getWidth() - 1,
                    parentBounds.getHeight() - 1));

            //draw text
            g2.setPaint(Color.BLACK);
            // Centre uses the already shrunk bounds: a 200x100 component gives (99, 49).
            drawString(graphics, new Dimension((int) (parentBounds.getWidth() - 1) / 2,
                    (int) (parentBounds.getHeight() - 1) / 2));

            // Restores paint and hints so the caller's Graphics is left as found.
            g2.setPaint(originalPaint);
            g2.setRenderingHints(priorHints);
        }

        private void drawString(final Graphics graphics, final Dimension center) {
            if (!fText.isEmpty()) {
                final Graphics2D g2 = (Graphics2D) graphics;

                // Derived from the current font, keeping its family and style, at fFontSize.
                final Font newFont = graphics.getFont().deriveFont(fFontSize);
                final Font originalFont = g2.getFont();

                g2.setFont(newFont);

                final FontMetrics fontMetrics = g2.getFontMetrics();

                //line spacing factor of the text
                final double dVerticalLineSpace = 1.1;

                final int textHeight = getTextHeight(g2, fontMetrics, dVerticalLineSpace);
                // First baseline centres the block: centre 49, block height 40 and ascent 15 give
                // 44.
                int verticalSpace = center.height - textHeight / 2 + fontMetrics.getAscent();

                for (final String textItem : fText) {

                    final Rectangle2D textBounds = fontMetrics.getStringBounds(textItem, g2);

                    // Starting half the width left of centre centres each line horizontally.
                    final int halfTextWidth = (int) (textBounds.getWidth() - 1) / 2;
                    g2.drawString(textItem, center.width - halfTextWidth, verticalSpace);

                    //move down one line of text.
                    verticalSpace += (int) (textBounds.getHeight() * dVerticalLineSpace);
                }
                g2.setFont(originalFont);
            }
        }

        private double calculateTotal() {
            // Sum of all values, used as the denominator for every wedge's share.
            double sum = 0;
            for (final Double value : fValues.values()) {
                sum += value;
            }
            return sum;
        }

        //height of text block
        private int getTextHeight(final Graphics2D g2, final FontMetrics fontMetrics, final double dVerticalLineSpace) {
            int textHeight = 0;
            for (final String textItem : fText) {
                final Rectangle2D textBounds = fontMetrics.getStringBounds(textItem, g2);
                // Truncates each line the same way drawString steps the baseline, so the computed
                // height matches the lines drawn.
                final int lineHeight = (int) (textBounds.getHeight() * dVerticalLineSpace);
                textHeight += lineHeight; 
            }
            return textHeight;
        }
    }
}
